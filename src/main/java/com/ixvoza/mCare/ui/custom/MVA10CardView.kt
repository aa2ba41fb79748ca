/*
 * Wraps a MaterialCardView in a FrameLayout and can attach an optional coloured label tab above
 * it. Attributes set at inflation give the background, stroke, corner radius, elevation, text
 * colour and label title. Child views declared in XML are sent into the inner card. Showing the
 * label squares the card's top-left corner so the tab joins it. Hiding the label brings back
 * uniform rounded corners.
 */
package com.ixvoza.mCare.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.google.android.material.card.MaterialCardView
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.ShapeAppearanceModel
import com.ixvoza.mCare.R
import com.ixvoza.mCare.model.GenericText
import com.ixvoza.mCare.ui.base.MCareTextView

class MVA10CardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    private var card: MaterialCardView? = null
    private var topLabelCard: MaterialCardView? = null
    private var topLabelTextView: MCareTextView? = null

    /**
     * Pixel sizes and colours read from attributes. They stay at these defaults when the view is
     * created without attributes.
     */
    private var elevation: Int = 0
    private var cornerRadius: Int = 0
    private var strokeWidth: Int = 0
    private var strokeColor: Int = -1
    private var textColor: Int = -1

    init {
        with(LayoutInflater.from(context)) {
            // Inflation happens while card is still null, so addView places the inflated layout in
            // this FrameLayout itself. Later children go into the card.
            inflate(R.layout.mva10_view_cardview, this@MVA10CardView, true).let {
                topLabelCard = it.findViewById(R.id.cardTopLabelView)
                card = it.findViewById(R.id.cardView)
                topLabelTextView = it.findViewById(R.id.cardTopLabelTextView)
            }
        }

        attrs?.let {
            // Attributes are read by index, so the order of the MVA10CardView styleable must
            // match: 0 background, 1 stroke colour, 2 corner radius, 3 stroke width, 4 elevation,
            // 5 text colour, 6 label title.
            val typedArray = context.obtainStyledAttributes(it, R.styleable.MVA10CardView, 0, 0)
            elevation = typedArray.getDimensionPixelSize(4, 0)
            val defaultColor = ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Neutral_White)
            card?.setCardBackgroundColor(typedArray.getColor(0, defaultColor))
            strokeColor = typedArray.getColor(1, defaultColor)
            // Corner radius and stroke width must be read before the label branch below, because
            // setTopLabel and hideTopLabel use them.
            cornerRadius = typedArray.getDimensionPixelSize(2, 0)
            strokeWidth = typedArray.getDimensionPixelSize(3, 0)
            textColor = typedArray.getColor(5, defaultColor)

            // A non-blank title shows the label in the stroke colour. Otherwise the label is
            // removed and the card gets its plain rounded stroke.
            typedArray.getString(6).let { labelTitle ->
                if (!labelTitle.isNullOrBlank()) {
                    setTopLabel(strokeColor, GenericText(labelTitle), textColor)
                } else {
                    hideTopLabel()
                }
            }
            typedArray.recycle()
        }

        applyElevation()
    }

    private fun applyElevation() {
        card?.cardElevation = elevation.toFloat()
        topLabelCard?.cardElevation = elevation.toFloat()
    }

    private fun applyStroke() {
        card?.apply {
            setStrokeWidth(this@MVA10CardView.strokeWidth)
            setStrokeColor(this@MVA10CardView.strokeColor)
            shapeAppearanceModel = ShapeAppearanceModel.builder()
                .setAllCorners(CornerFamily.ROUNDED, cornerRadius.toFloat())
                .build()
        }
    }

    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        // Sends children into the inner card once it exists, and to this layout only before that.
        card?.addView(child, index, params) ?: super.addView(child, index, params)
    }

    /**
     * Keeps the label's space in the layout while hiding it, unlike hideTopLabel, which removes
     * the space.
     */
    fun makeTopLabelInvisible() {
        topLabelCard?.visibility = View.INVISIBLE
        applyStroke()
    }

    fun hideTopLabel() {
        topLabelCard?.visibility = View.GONE
        applyStroke()
    }

    fun setTopLabel(
        @ColorInt
        bgColor: Int?,
        text: GenericText,
        @ColorInt
        textColor: Int?
    ) {
        topLabelCard?.apply {
            visibility = View.VISIBLE
            // A null colour falls back to the stroke colour read from attributes, and the card
            // stroke below does the same so tab and border match.
            setCardBackgroundColor(bgColor ?: this@MVA10CardView.strokeColor)
            shapeAppearanceModel = ShapeAppearanceModel.builder()
                .setTopLeftCorner(CornerFamily.ROUNDED, cornerRadius.toFloat())
                .setTopRightCorner(CornerFamily.ROUNDED, cornerRadius.toFloat())
                .setBottomLeftCorner(CornerFamily.ROUNDED, 0f)
                .setBottomRightCorner(CornerFamily.ROUNDED, 0f)
                .build()
        }
        topLabelTextView?.apply {
            setTextColor(textColor ?: this@MVA10CardView.textColor)
            setModelText(text)
        }

        card?.apply {
            // A stroke width of zero is replaced by dimen_2dp so the border around the labelled
            // card stays visible.
            setStrokeWidth(this@MVA10CardView.strokeWidth.takeIf { it > 0 } ?: resources.getDimensionPixelSize(R.dimen.dimen_2dp))
            setStrokeColor(bgColor ?: this@MVA10CardView.strokeColor)
            // The top-left corner is square where the tab sits over the card, and the other three
            // keep the configured radius.
            shapeAppearanceModel = ShapeAppearanceModel.builder()
                .setTopLeftCorner(CornerFamily.ROUNDED, 0f)
                .setTopRightCorner(CornerFamily.ROUNDED, cornerRadius.toFloat())
                .setBottomLeftCorner(CornerFamily.ROUNDED, cornerRadius.toFloat())
                .setBottomRightCorner(CornerFamily.ROUNDED, cornerRadius.toFloat())
                .build()
        }
    }
}
