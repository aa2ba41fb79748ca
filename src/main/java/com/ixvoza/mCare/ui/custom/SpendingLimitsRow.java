/*
 * Shows one group member's spending-limit row: the number, a remaining or consumed line, a
 * group-leader label, the limit text and a circular gauge of what is left. setMember drives the
 * rest. It tags the view, sets the number, picks the usage line and shows the leader label for the
 * active home's own number. It then either hides the gauge or computes its fraction after
 * converting GB to MB. Texts carry bold tags and are rendered through Html.fromHtml. The setters
 * rely on the child views found in initializeLayout and, for the photo, on the context stored
 * after it in each constructor.
 */
package com.ixvoza.mCare.ui.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ixvoza.mCare.ActiveHomeHolder;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.model.GroupMember;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.base.TextProvider;
import com.ixvoza.mCare.ui.images.ImageLoader;

public class SpendingLimitsRow extends FrameLayout {

    private CircularImageView circularImageView;
    private CircularGaugeView circularGaugeView;
    private MCareTextView msisdnTextView;
    private MCareTextView usedTextView;
    private MCareTextView groupLeaderTextView;
    private MCareTextView limitedTextView;
    private LinearLayout container;

    private String limited;
    private String used;
    private String msisdn;

    /**
     * Member last passed to setMember, also set as the view tag; null before the first call.
     */
    private GroupMember member;

    /**
     * Set after initializeLayout in each constructor; only setMsisdn reads it.
     */
    private Context mContext;

    private View circleLine;

    public SpendingLimitsRow(Context context) {
        super(context);
        initializeLayout(context, null, 0, 0);

        mContext = context;
    }

    public SpendingLimitsRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context, attrs, 0, 0);

        mContext = context;
    }

    public SpendingLimitsRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeLayout(context, attrs, defStyle, 0);

        mContext = context;
    }

    @SuppressLint("NewApi")
    public SpendingLimitsRow(Context context, AttributeSet attrs, int defStyle,
                             int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initializeLayout(context, attrs, defStyle, defStyle);

        mContext = context;
    }

    /**
     * Inflates the row layout into this view and looks up its children; every setter depends on
     * these lookups.
     */
    private void initializeLayout(Context context, AttributeSet attrs, int defStyle,
                                  int defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.view_row_spend_limits, this);
        container = (LinearLayout) findViewById(R.id.view_home_speed_limit_container);
        msisdnTextView = (MCareTextView) findViewById(R.id.view_home_speed_limit_msisdn);
        usedTextView = (MCareTextView) findViewById(R.id.view_home_speed_limit_used);
        groupLeaderTextView =
                (MCareTextView) findViewById(R.id.view_home_speed_limit_group_leader);
        limitedTextView = (MCareTextView) findViewById(R.id.view_home_speed_limit_limit);
        circularGaugeView = (CircularGaugeView) findViewById(R.id.view_home_speed_limit_circle_gauge);
        circularImageView = (CircularImageView) findViewById(R.id.view_home_speed_limit_circle_image);
        circleLine = findViewById(R.id.view_home_speed_limit_circle_line);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Drops the container's bottom margin and keeps the others. The cast needs the container's
     * parent to be a LinearLayout, otherwise it throws ClassCastException.
     */
    public void setHasLastElement()
    {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) container
                .getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,layoutParams.rightMargin, 0);
        container.setLayoutParams(layoutParams);
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
        ActiveHomeHolder activeHome = ActiveHomeHolder.getInstance();
        // The photo is loaded only for the active home's own number; for other members the image
        // view is left as it is.
        if (!StringUtils.isEmpty(this.msisdn) && this.msisdn.equals(activeHome.getMsisdn())) {
            ImageLoader.with(mContext, activeHome).load("PortfolioPhoto.get").into(circularImageView);
        }
        msisdnTextView.setText(Html.fromHtml(msisdn));
    }

    public void setUsedText(String usedText) {
        this.used = usedText;
        usedTextView.setText(Html.fromHtml(usedText));
        // Made visible here because setMember may have hidden this line earlier in the same call.
        usedTextView.setVisibility(VISIBLE);
    }

    public void setLimitedText(String limitedText) {
        this.limited = limitedText;
        limitedTextView.setText(Html.fromHtml(limitedText));
    }

    public void setPercentage(float values) {
        circularGaugeView.setCurrentValue(values);
    }

    /**
     * INVISIBLE keeps the gauge's space in the layout while the plain circle line is shown in its
     * place.
     */
    public void hideGauge() {
        circularGaugeView.setVisibility(INVISIBLE);
        circleLine.setVisibility(VISIBLE);
    }

    public GroupMember getMember() {
        return this.member;
    }

    public void setMember(GroupMember member, TextProvider textProvider) {
        ActiveHomeHolder activeHome = ActiveHomeHolder.getInstance();
        this.member = member;
        // Tagging the view with the member lets code that holds only the view get the member back
        // through getTag.
        setTag(member);
        setMsisdn(member.getMsisdn());
        if (member.isHaslimit()) {
            String message = textProvider.getText("texts.screen.dashboard.spendinglimits.left");
            setUsedText("<b>" + member.getRemaining() + member.getRemainingUnitsOfMeasure() +
                    "</b> " + message);
        } else {
            usedTextView.setVisibility(GONE);
        }
        // Runs after the limit check, so a member that has a limit and is also increasing shows
        // the consumed text, not the remaining one. A member with no limit that is increasing is
        // hidden above and shown again by setUsedText.
        if (member.isIncreasing()) {
            String message =
                    textProvider.getText("texts.screen.dashboard.spendinglimits.consumed");
            setUsedText("<b>" + member.getConsumed() +
                    member.getConsumedUnitsOfMeasure() + "</b> " + message);
        }
        // The leader label marks the row whose number equals the active home's number; a null
        // active number hides it.
        if (activeHome.getMsisdn() != null && activeHome.getMsisdn().equals(member.getMsisdn())) {
            groupLeaderTextView.setVisibility(VISIBLE);
        } else {
            groupLeaderTextView.setVisibility(GONE);
        }
        if (!member.isHaslimit()) {
            String noLimit = textProvider.getText("texts.screen.dashboard.spendinglimits.nolimit");
            setLimitedText(noLimit);
            hideGauge();
        } else {
            String limit = textProvider.getText("texts.screen.dashboard.spendinglimits.limit");
            setLimitedText(
                    "<b>" + member.getMaxUsageAllowed() + member.getMaxUsageUnitsOfMeasure() +
                            "</b>" + " " + limit);
            float percentage;
            // Values in GB are converted to MB before comparing
            float consumed = member.getConsumed();
            if (member.getConsumedUnitsOfMeasure() != null &&
                    member.getConsumedUnitsOfMeasure().equalsIgnoreCase("GB")) {
                // Only GB, in any letter case, is converted; any other unit is used as given, so
                // both sides are treated as MB.
                consumed = consumed * 1024;
            }
            float maxUsage;
            if (TextUtils.isEmpty(member.getMaxUsageAllowed())) {
                maxUsage = 0;
            } else {
                // Commas are read as decimal points, so "1,5" GB gives 1.5 and then 1536 MB. Text
                // that is still not a number makes parseFloat throw NumberFormatException.
                maxUsage = Float.parseFloat(member.getMaxUsageAllowed().replace(",", "."));
            }
            if (member.getMaxUsageUnitsOfMeasure() != null &&
                    member.getMaxUsageUnitsOfMeasure().equalsIgnoreCase("GB")) {
                maxUsage = maxUsage * 1024;
            }
            // An empty or zero limit would divide by zero, so the gauge is hidden instead.
            if (maxUsage != 0) {
                // The gauge shows the remaining fraction. For example, 512 of 1536 gives 1 -
                // 0.333 = 0.667. Zero consumption gives a full gauge. Usage over the limit
                // leaves the gauge empty: 3072 of 1536 gives 0.
                percentage = consumed > 0 ? Math.max(0f, 1 - (consumed / maxUsage)) : 1;
                setPercentage(percentage);
            } else {
                hideGauge();
            }
        }
    }
}
