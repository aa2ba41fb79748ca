/*
 * Builds a bordered card with a coloured label. The constructor inflates a layout holding a
 * background card, a label text view and a stroke card, then styles them from XML attributes. The
 * label colour feeds both the background fill and the stroke, and setLabelColor() keeps them
 * matched afterwards. Children added once the layout is in place are redirected into the stroke
 * card, so the card wraps whatever content the caller supplies.
 */
package com.lorrania.purchase.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.google.android.material.card.MaterialCardView
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.textview.MaterialTextView
import com.lorrania.purchase.PurchaseIds
import com.lorrania.purchase.PurchaseLayouts
import com.lorrania.purchase.StringIds
import com.lorrania.purchase.StyleableRes
import com.lorrania.purchase.extensions.dpToPx

class PlanCardView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttrs) {
    /**
     * Corner radius shared by both cards.
     */
    private val borderRadius by lazy { dpToPx(6F).toFloat() }
    private val borderWidth by lazy { dpToPx(1F) }

    /**
     * Set in init from the attribute or else the fallback resource; the !! makes a missing
     * fallback throw during construction.
     */
    internal lateinit var labelColor: ColorStateList
        private set

    private var labelTextColor = Color.WHITE
    private var minimumWidth: Int = 0
    private var contentPadding: Int = 0

    internal var labelText: String? = null
        private set

    init {
        // Inflation goes through the overridden addView; until cardStroke is attached,
        // findViewById returns null and the inflated views attach to this layout directly.
        inflate(context, PurchaseLayouts.planCardView, this)
        context.obtainStyledAttributes(
            attributeSet, 
            StyleableRes.PlanCardView
        ).apply {
            // A colour list from the attribute wins; otherwise the resource is loaded, and the !!
            // throws if it cannot be.
            labelColor = getColorStateList(StyleableRes.PlanCardViewLabelColor)
                ?: ContextCompat.getColorStateList(
                    context, 
                    StringIds.secondStringResId
                )!!
            
            labelTextColor = getColor(
                StyleableRes.PlanCardViewLabelTextColor,
                ContextCompat.getColor(context, StringIds.secondStringResId)
            )
            
            // Both default to 0, meaning no minimum width and no inner padding.
            minimumWidth = getDimensionPixelSize(StyleableRes.PlanCardViewMinimumWidth, 0)
            contentPadding = getDimensionPixelSize(StyleableRes.PlanCardViewContentPadding, 0)
            labelText = getString(StyleableRes.PlanCardViewLabelText)
        }.recycle()
        
        findViewById<MaterialCardView>(PurchaseIds.cardBackground)!!.run {
            visibility = View.VISIBLE
            setCardBackgroundColor(labelColor)
            setMinimumWidth(this@PlanCardView.minimumWidth)
            
            // Only the top corners are rounded, so the bottom edge stays square.
            shapeAppearanceModel = ShapeAppearanceModel.builder()
                .setTopLeftCorner(CornerFamily.ROUNDED, borderRadius)
                .setTopRightCorner(CornerFamily.ROUNDED, borderRadius)
                .setBottomLeftCorner(CornerFamily.ROUNDED, 0F)
                .setBottomRightCorner(CornerFamily.ROUNDED, 0F)
                .build()
        }

        findViewById<MaterialTextView>(PurchaseIds.labelText)!!.run {
            setTextColor(labelTextColor)
            text = labelText
        }

        findViewById<MaterialCardView>(PurchaseIds.cardStroke)!!.run {
            val width = if (borderWidth > 0) borderWidth else null
            setStrokeWidth(width ?: dpToPx(1F))
            setStrokeColor(labelColor)
            
            // Square top-left corner, with the other three rounded.
            shapeAppearanceModel = ShapeAppearanceModel.builder()
                .setTopLeftCorner(CornerFamily.ROUNDED, 0F)
                .setTopRightCorner(CornerFamily.ROUNDED, borderRadius)
                .setBottomLeftCorner(CornerFamily.ROUNDED, borderRadius)
                .setBottomRightCorner(CornerFamily.ROUNDED, borderRadius)
                .build()
            
            setContentPadding(contentPadding, contentPadding, contentPadding, contentPadding)
        }
    }

    /**
     * Replaces the whole colour list with a single colour and reapplies it to both cards so fill
     * and border stay matched.
     */
    fun setLabelColor(color: Int) {
        labelColor = ColorStateList.valueOf(color)
        findViewById<MaterialCardView>(PurchaseIds.cardBackground)!!.setCardBackgroundColor(labelColor)
        findViewById<MaterialCardView>(PurchaseIds.cardStroke)!!.setStrokeColor(labelColor)
    }

    /**
     * Children go into the stroke card once it is inflated.
     */
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        // Before the stroke card is attached, as during inflate() in init, findViewById returns
        // null and the child is added to this FrameLayout instead.
        findViewById<MaterialCardView>(PurchaseIds.cardStroke)?.let {
            it.addView(child, index, params)
        } ?: super.addView(child, index, params)
    }

    /**
     * Keeps labelText in step with the displayed text.
     */
    fun setLabelText(text: String) {
        labelText = text
        findViewById<MaterialTextView>(PurchaseIds.labelText)!!.text = text
    }
}
