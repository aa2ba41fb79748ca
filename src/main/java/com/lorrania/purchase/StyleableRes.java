package com.lorrania.purchase;

/**
 * Attribute arrays and positions of the change-plan widgets.
 */
public final class StyleableRes {
    public static final int[] ExpandableLayout = R.styleable.ExpandableLayout;
    public static final int ExpandableLayoutAnimateExpand = R.styleable.ExpandableLayout_animateExpand;
    public static final int ExpandableLayoutExpandIndicator = R.styleable.ExpandableLayout_expandIndicator;
    public static final int ExpandableLayoutExpandIndicatorColor = R.styleable.ExpandableLayout_expandIndicatorColor;
    public static final int ExpandableLayoutExpandIndicatorPaddingLeft = R.styleable.ExpandableLayout_expandIndicatorPaddingLeft;
    public static final int ExpandableLayoutExpandIndicatorPaddingRight = R.styleable.ExpandableLayout_expandIndicatorPaddingRight;
    public static final int[] PlanCardView = R.styleable.PlanCardView;
    public static final int PlanCardViewContentPadding = R.styleable.PlanCardView_contentPadding;
    public static final int PlanCardViewLabelColor = R.styleable.PlanCardView_labelColor;
    public static final int PlanCardViewLabelText = R.styleable.PlanCardView_labelText;
    public static final int PlanCardViewLabelTextColor = R.styleable.PlanCardView_labelTextColor;
    public static final int PlanCardViewMinimumWidth = R.styleable.PlanCardView_minimumWidth;
}
