/*
 * A vertical container whose top button toggles an animated reveal of the content below it.
 * Children added from XML or code are redirected by addView into an inner container, and this
 * layout's own padding and orientation are moved onto that container. toggle drives a
 * ValueAnimator. Its update listener feeds each fraction into setExpandPercentage, which turns it
 * into a negative margin on the container and a rotation of the button's right-hand arrow. The end
 * listener then settles the container's visibility and reports completion, while onMeasure keeps
 * contentHeight current so the margins can be scaled.
 */
package com.ixvoza.mCare.ui.custom;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.FloatRange;
import androidx.core.widget.NestedScrollView;

import com.ixvoza.lib.seclibng.MetricsAspect;
import com.ixvoza.mCare.Defaults;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.StyleableAttrIds;
import com.ixvoza.mCare.analytics.AnalyticsTracker;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.rows.RecyclerScrollView;
import com.ixvoza.mCare.utils.DimensionUtils;
import com.ixvoza.mCare.utils.InsetRotateDrawable;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.ArrayList;
import java.util.List;

public class ExpandableLinearLayout extends LinearLayout {

    protected MCareButton         topButton;
    protected LinearLayout        contentContainer;
    /**
     * Wraps the button's right compound drawable so it can be rotated; null when there is no
     * button or no right drawable.
     */
    protected InsetRotateDrawable arrowDrawable;

    protected ValueAnimator expandAnimator;
    /**
     * Selects the margin setExpandPercentage moves: VERTICAL uses the bottom margin, any other
     * value the top margin.
     */
    protected int           expandDirection;
    /**
     * State the running or last animation heads for; toggle reads it to reverse a collapse in
     * progress, and the end listener uses it to pick the final visibility.
     */
    protected boolean       expandTarget;
    /**
     * Set as soon as toggle is called, not when the animation ends, so expand and collapse act on
     * the requested state.
     */
    protected boolean       expanded;
    /**
     * Last animated fraction, 0 collapsed to 1 expanded; toggle starts the next animation from it
     * so a reversal continues from where the previous one stopped.
     */
    protected float         expandPercentage;
    /**
     * Measured height of the content container, refreshed on every measure pass; the margin
     * offsets are scaled from it.
     */
    protected int           contentHeight;

    /**
     * When true, each animation frame while expanding scrolls the nearest scrolling ancestor
     * towards this layout.
     */
    protected boolean adjustScrollOnExpand;

    protected OnToggleListener onToggleListener;
    protected View.OnClickListener     toggleClickListener    = new ToggleClickListener();
    protected ValueAnimator.AnimatorUpdateListener animationUpdateListener = new ExpandUpdateListener();
    protected Animator.AnimatorListener            animationListener       = new ExpandAnimatorListener();

    public ExpandableLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    @SuppressWarnings("ResourceType")
    private void init(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        adjustScrollOnExpand = false;
        int topButtonResId = 0;
        expanded = false;
        expandTarget = true;
        expandDirection = LinearLayout.VERTICAL;
        String topButtonText = null;
        onToggleListener = null;

        // Default extra bottom margin for the button, taken from a negative dimension so the
        // container is pulled up by that amount; the attribute read below can replace it.
        int topButtonSpacing = getResources().getDimensionPixelSize(R.dimen.view_clickable_border_width_negative);

        // Attributes are read whenever an attribute set, a style attribute or a style resource is
        // present.
        if (attrs != null || defStyleAttr > 0 || defStyleRes > 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrIds.attrSetE, defStyleAttr, defStyleRes);

            expandDirection = a.getInteger(5, expandDirection);
            adjustScrollOnExpand = a.getBoolean(0, adjustScrollOnExpand);
            topButtonResId  = a.getResourceId(1, 0);

            final String topButtonTextKey    = a.getString(3);
            final String topButtonDefaultKey = a.getString(4);
            final String topButtonSampleKey  = a.getString(6);

            // Button text is resolved in priority order: in the layout editor the sample key, then
            // the default key; at runtime the language entry for the text key; then the default
            // key and finally the raw text key itself. A null language entry therefore falls back
            // to the default key.
            if (isInEditMode() && !StringUtils.isEmpty(topButtonSampleKey)) {
                topButtonText = topButtonSampleKey;
            }

            if (isInEditMode() && topButtonText == null) {
                if (!StringUtils.isEmpty(topButtonDefaultKey)) {
                    topButtonText = topButtonDefaultKey;
                }
            }

            if (topButtonText == null && !isInEditMode() && !StringUtils.isEmpty(topButtonTextKey)) {
                topButtonText = Session.getInstance().getLanguageEntry(topButtonTextKey);
            }

            if (topButtonText == null && !StringUtils.isEmpty(topButtonDefaultKey)) {
                topButtonText = topButtonDefaultKey;
            }

            if (topButtonText == null && !StringUtils.isEmpty(topButtonTextKey)) {
                topButtonText = topButtonTextKey;
            }

            topButtonSpacing = a.getDimensionPixelSize(2, topButtonSpacing);

            a.recycle();
        }

        // Inflated with attachToRoot, so the container passes through the addView override and,
        // carrying the container id, becomes a direct child.
        LayoutInflater.from(context).inflate(R.layout.view_expandable_linear_layout, this, true);

        contentContainer = (LinearLayout)findViewById(R.id.view_expandable_linear_layout_container);

        // A button layout resource is optional; without one topButton stays null and no arrow,
        // text or click handling is set up.
        if (topButtonResId > 0) {
            LinearLayout.inflate(getContext(), topButtonResId, this);

            // The inflated button is taken as the last child, then removed and re-added at index 0
            // with its enlarged bottom margin, and only afterwards given the button id that
            // addView checks for.
            topButton = (MCareButton) getChildAt(getChildCount() - 1);

            // adjusting button layout
            LayoutParams buttonParams = (LayoutParams)topButton.getLayoutParams();
            buttonParams.bottomMargin += topButtonSpacing;
            removeView(topButton);
            addView(topButton, 0, topButton.getLayoutParams());
            topButton.setId(R.id.view_expandable_linear_layout_button);
        }

        if (topButton != null) {
            Drawable[] topDrawables = topButton.getCompoundDrawables();

            // the right compound drawable is rotated along with the expand percentage
            if (topDrawables[2] != null) {
                arrowDrawable = new InsetRotateDrawable(topDrawables[2]);
                topButton.setCompoundDrawables(topDrawables[0], topDrawables[1], arrowDrawable, topDrawables[3]);
                topButton.requestLayout();
            }

            topButton.setSelected(false);
            topButton.setText(topButtonText);
            topButton.setOnClickListener(toggleClickListener);
        }

        // Padding set on this layout in XML belongs to the content, so it is copied to the
        // container and cleared here; orientation moves the same way, while the outer layout stays
        // vertical to stack the button above the content.
        contentContainer.setPadding(
            getPaddingLeft(), getPaddingTop(),
            getPaddingRight(), getPaddingBottom()
        );
        contentContainer.setOrientation(getOrientation());
        // Content starts collapsed; toggle treats a GONE container as closed.
        contentContainer.setVisibility(GONE);

        setPadding(0, 0, 0, 0);
        setOrientation(LinearLayout.VERTICAL);
        // Clipping together with the reversed drawing order lets the content slide under the
        // button while collapsing without showing beyond this layout's bounds.
        setClipChildren(true);
        setChildrenDrawingOrderEnabled(true);

        // The initial 1-to-0 values are replaced by toggle before every start.
        expandAnimator = ValueAnimator.ofFloat(1, 0);
        expandAnimator.setDuration(
            getResources().getInteger(R.integer.tm_default_interactive_transition_time_exponential_ms)
        );
        expandAnimator.setInterpolator(AnimationUtils.loadInterpolator(context, R.interpolator.decelerate_factor_3));

        expandAnimator.addUpdateListener(animationUpdateListener);
        expandAnimator.addListener(animationListener);
    }

    /**
     * Does nothing when already collapsed or collapsing, because expanded holds the requested
     * state.
     */
    public void collapse() {
        if (expanded) {
            toggle();
        }
    }

    /**
     * Only the button and the container, recognised by id, become direct children; every other
     * view, including those declared inside this layout in XML, goes to the content container with
     * the given index and params.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child.getId() == R.id.view_expandable_linear_layout_button ||
            child.getId() == R.id.view_expandable_linear_layout_container) {
            super.addView(child, index, params);
        }
        else {
            contentContainer.addView(child, index, params);
        }
    }

    public void expand() {
        if (!expanded) {
            toggle();
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Draws children last to first, so the button at index 0 is drawn after, and over, the content
     * container.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        return childCount - i - 1;
    }

    /**
     * The content is clipped to begin below the button plus its bottom margin, so content pulled
     * up by a negative margin never shows above the button. Example: a 48 px button with a bottom
     * margin of -2 clips from y = 46.
     */
    @Override
    protected boolean drawChild(final Canvas canvas, final View child, final long drawingTime) {
        final boolean more;
        if (this.topButton != null && child == contentContainer) {
            final int save = canvas.save();
            canvas.clipRect(0, this.topButton.getMeasuredHeight() + ((LayoutParams)this.topButton.getLayoutParams()).bottomMargin, getWidth(), getHeight());
            more = super.drawChild(canvas, child, drawingTime);
            canvas.restoreToCount(save);
        }
        else {
            more = super.drawChild(canvas, child, drawingTime);
        }
        return more;
    }

    /**
     * Opens when the container is GONE or a collapse animation is still running, so a second tap
     * reverses it; otherwise closes. Example: while collapsing at 0.4, a tap animates from 0.4
     * back to 1.
     */
    public synchronized void toggle() {
        boolean open = (expandAnimator.isRunning() && !expandTarget) || (contentContainer.getVisibility() == GONE);
        // If an animation is running, cancelling it fires the end listener with the previous
        // expandTarget, which may set the container GONE; that is why VISIBLE is applied after the
        // new start.
        expandAnimator.cancel();

        expandTarget = open;
        expanded = open;
        expandAnimator.setFloatValues(
            expandPercentage,
            open ? 1 : 0
        );
        expandAnimator.start();

        if (topButton != null) {
            topButton.setSelected(open);
        }

        // Visible in both directions so the content can be drawn while collapsing; the end
        // listener hides it once a collapse completes.
        contentContainer.setVisibility(VISIBLE);

        // Listeners hear of the request at once; onExpandComplete follows only if the animation
        // ends without being cancelled.
        if (onToggleListener != null) {
            onToggleListener.onExpandRequested(this, open);
        }
    }

    /**
     * Builds a new list of the content container's children, without the button; empty when the
     * container is null.
     */
    public List<View> getContentChildren() {
        final List<View> children = new ArrayList<>();
        if (contentContainer != null) {
            for (int i = 0; i < contentContainer.getChildCount(); i++) {
                children.add(
                    contentContainer.getChildAt(i)
                );
            }
        }
        return children;
    }

    public OnToggleListener getOnToggleListener() {
        return onToggleListener;
    }

    /**
     * LinearLayout skips a GONE child, so the container is measured here with this layout's specs
     * to know its full height before the first expand animation.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (contentContainer.getVisibility() == GONE) {
            contentContainer.measure(widthMeasureSpec, heightMeasureSpec);
        }

        contentHeight = contentContainer.getMeasuredHeight();
    }

    /**
     * Only the content is cleared; the button and container stay, so the layout keeps working.
     */
    @Override
    public void removeAllViews() {
        contentContainer.removeAllViews();
    }

    @Override
    public void removeAllViewsInLayout() {
        contentContainer.removeAllViewsInLayout();
    }

    public void setAdjustScrollOnExpand(final boolean adjustScrollOnExpand) {
        this.adjustScrollOnExpand = adjustScrollOnExpand;
    }

    /**
     * Turns the animated fraction into a negative container margin: round(-contentHeight * (1 -
     * fraction)). With contentHeight 200 and fraction 0.25 that is -150, hiding three quarters of
     * the content; at 1 the margin is 0. Margin and rotation are computed from the
     * expandPercentage field, which ExpandUpdateListener assigns just before calling.
     */
    protected void setExpandPercentage(final @FloatRange(from=0.0, to=1.0)float expandPercentage) {
        if (expandDirection == VERTICAL) {
            final int margin = Math.round((contentHeight * -1f) * (1f - this.expandPercentage));
            ((LayoutParams)contentContainer.getLayoutParams()).bottomMargin = margin;
        }
        else {
            final int margin = Math.round((contentHeight * -1f) * (1f - this.expandPercentage));
            ((LayoutParams)contentContainer.getLayoutParams()).topMargin = margin;
        }

        if (arrowDrawable != null) {
            // The arrow turns from 0 degrees collapsed to 180 degrees expanded; the button is
            // invalidated so the rotated drawable is redrawn.
            arrowDrawable.setRotation(this.expandPercentage * 180);
            if (topButton != null) {
                topButton.invalidate();
            }
        }

        // The changed margin only takes effect on the next layout pass.
        requestLayout();

        // On every frame while expanding, walks up the parents to the first RecyclerScrollView,
        // ScrollView or NestedScrollView; a RecyclerScrollView has its layout manager bring this
        // view into sight with 16 dp offsets.
        if (expandTarget && adjustScrollOnExpand) {
            ViewParent v = getParent();
            while (v != null && !(v instanceof RecyclerScrollView) && !(v instanceof ScrollView) && !(v instanceof NestedScrollView)) {
                v = v.getParent();
            }
            if (v instanceof RecyclerScrollView) {
                final RecyclerScrollView target = (RecyclerScrollView)v;
                final int offset = DimensionUtils.dpToPx(getContext(), 16);
                target.getLayoutManager().scrollToView(this, offset, offset);
            }
            else if (v instanceof NestedScrollView) {
                AppLogger.logError(AppLogger.LogCategory.UI, "Not implemented yet!");
            }
            else if (v instanceof ScrollView) {
                AppLogger.logError(AppLogger.LogCategory.UI, "Not implemented yet!");
            }
        }
    }

    public void setOnToggleListener(final OnToggleListener listener) {
        this.onToggleListener = listener;
    }

    /**
     * Sets the button label from StringUtils.getText; call only when a top button resource was
     * given, since topButton is otherwise null.
     */
    public void setTopButtonTextKey(final String textKey) {
        topButton.setText(
            StringUtils.getText(textKey)
        );

        if (Defaults.defaultFalse) {
            topButton.setContentDescription(textKey);
        }

        topButton.invalidate();
    }

    /**
     * onExpandRequested is called from toggle before the animation runs; onExpandComplete after it
     * ends uncancelled, with the target state.
     */
    public static interface OnToggleListener {

        void onExpandRequested(final ExpandableLinearLayout view, final boolean expanded);

        void onExpandComplete(final ExpandableLinearLayout view, final boolean expanded);
    }

    /**
     * Empty implementation for callers that need a listener but no behaviour.
     */
    public static class NoOpToggleListener implements OnToggleListener {

        @Override
        public void onExpandRequested(final ExpandableLinearLayout view, final boolean expanded) {
            
        }

        @Override
        public void onExpandComplete(final ExpandableLinearLayout view, final boolean expanded) {

        }
    }

    /**
     * Installed on the top button: reports the click to MetricsAspect and to the analytics
     * tracker, using the screen name stored as this layout's tag, then toggles.
     */
    class ToggleClickListener implements View.OnClickListener {

        private static JoinPoint.StaticPart staticPart;

        static {
            initStaticPart();
        }

        // AspectJ join point static part describing onClick
        private static void initStaticPart() {
            Factory factory = new Factory("ExpandableLinearLayout.java", ToggleClickListener.class);
            staticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvoza.mCare.ui.custom.ExpandableLinearLayout$1", "android.view.View", "v", "", "void"), 395);
        }

        @Override
        public void onClick(View view) { // the aspect is notified before the method body runs
            JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, view);
            MetricsAspect.getInstance().beforeMethodExecution(joinPoint);
            org.koin.java.KoinJavaComponent.<AnalyticsTracker>get(AnalyticsTracker.class).trackScreenEvent((String) getTag(R.id.tealium_screen_name), "expand");
            toggle();
        }
    }

    /**
     * Copies each animated value into expandPercentage before applying it, which
     * setExpandPercentage relies on.
     */
    class ExpandUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        ExpandUpdateListener() {
        }

        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            ExpandableLinearLayout.this.expandPercentage = ((Float) valueAnimator.getAnimatedValue()).floatValue();
            ExpandableLinearLayout expandableLinearLayout = ExpandableLinearLayout.this;
            expandableLinearLayout.setExpandPercentage(expandableLinearLayout.expandPercentage);
        }
    }

    /**
     * cancelled is cleared on each start and set on cancel, so onAnimationEnd, which also runs
     * after a cancel, skips onExpandComplete for an interrupted animation.
     */
    class ExpandAnimatorListener implements Animator.AnimatorListener {
        boolean cancelled = false;

        ExpandAnimatorListener() {
        }

        public void onAnimationCancel(Animator animator) {
            this.cancelled = true;
        }

        /**
         * Settles the final visibility from expandTarget: GONE after a collapse so the next toggle
         * opens, VISIBLE after an expand.
         */
        public void onAnimationEnd(Animator animator) {
            if (!ExpandableLinearLayout.this.expandTarget) {
                ExpandableLinearLayout.this.contentContainer.setVisibility(GONE);
                ExpandableLinearLayout.this.setExpandPercentage(0.0f);
            } else {
                ExpandableLinearLayout.this.contentContainer.setVisibility(VISIBLE);
                ExpandableLinearLayout.this.setExpandPercentage(1.0f);
            }
            if (!this.cancelled && ExpandableLinearLayout.this.onToggleListener != null) {
                ExpandableLinearLayout expandableLinearLayout = ExpandableLinearLayout.this;
                expandableLinearLayout.onToggleListener.onExpandComplete(expandableLinearLayout, expandableLinearLayout.expandTarget);
            }
        }

        public void onAnimationRepeat(Animator animator) {
        }

        public void onAnimationStart(Animator animator) {
            this.cancelled = false;
        }
    }
}
