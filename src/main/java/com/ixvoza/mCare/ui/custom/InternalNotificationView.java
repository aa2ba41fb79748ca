/*
 * Shows a dismissible banner that slides in from the top, logs analytics for it, and hides itself
 * six seconds after each show. Callers set the status, type and text, then call show; the status
 * picks the icon and, for WIFI_SETTINGS banners, which page-view event is tracked. hide runs from
 * the dismiss icon, from the delayed runnable on autoHideHandler, or from callers, and both show
 * and hide return early when the view is already in the requested state.
 */
package com.ixvoza.mCare.ui.custom;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.utils.StringUtils;

import org.koin.java.KoinJavaComponent;

public class InternalNotificationView extends LinearLayout {

    public enum NotificationType {
        WIFI_SETTINGS
    }

    public enum NotificationStatus {
        ERROR,
        SUCCESS,
        NEUTRAL
    }

    // text fields
    private String topText;

    private LinearLayout container;

    private MCareTextView topTextView;

    private ImageView typeIcon;
    private ImageView actionIcon;

    private NotificationType notificationType;
    private NotificationStatus notificationStatus;

    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the view; show clears it before each new auto-hide post.
     */
    private final Handler autoHideHandler = new Handler();

    // ------------------------------
    // Constructor
    // ------------------------------


    public InternalNotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }


    private void initView(Context context) {
        this.setOrientation(VERTICAL);
        // Inflated straight into this layout, so the section's views become children here.
        LayoutInflater.from(context).inflate(R.layout.section_internal_notification_view, this);
        container = (LinearLayout) findViewById(R.id.notification_container);
        topTextView = (MCareTextView) container.findViewById(R.id.notification_top_text);
        actionIcon = (ImageView) container.findViewById(R.id.notification_action_icon);
        typeIcon = (ImageView) container.findViewById(R.id.notification_type_icon);


        actionIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the dismiss click before starting the animated hide.
                AnalyticsTracker2 tracker = KoinJavaComponent.get(AnalyticsTracker2.class);
                tracker.trackClickOnly(tracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_BANNER_DISMISS_BUTTON));
                hide(true);
            }
        });

        // Starts hidden so the first show passes its isShowing check.
        this.setVisibility(GONE);
        setTopText(null);
    }

    // ------------------------------
    // Exposed
    // ------------------------------

    public void hide(boolean animate) {
        // Also guards the auto-hide runnable and the dismiss icon against hiding twice.
        if (!isShowing()) {
            return;
        }

        if (animate) {
            Animation slideAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.slide_to_top);
            slideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    InternalNotificationView.this.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // Visibility becomes GONE right after the slide-out starts, so isShowing turns false
            // at once and a second hide returns early; clearAnimation in the end listener drops
            // the finished animation.
            this.startAnimation(slideAnimation);
        }

        this.setVisibility(GONE);
    }

    public boolean isShowing() {
        return this.getVisibility() == View.VISIBLE;
    }

    public void show(boolean animate) {
        if (isShowing()) {
            return;
        }

        AnalyticsTracker2 tracker = KoinJavaComponent.get(AnalyticsTracker2.class);
        // The analytics event comes from the fields at show time: SUCCESS, ERROR, or anything
        // else, including NEUTRAL or an unset status, counted as in progress.
        if (notificationType == NotificationType.WIFI_SETTINGS) {

            if (NotificationStatus.SUCCESS.equals(notificationStatus)) {
                tracker.trackScreenOnly(tracker.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_BANNER_WIFI_NETWORK_SETTINGS_EDIT_SUCCESS));
            } else if (NotificationStatus.ERROR.equals(notificationStatus)) {
                tracker.trackScreenOnly(tracker.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_BANNER_WIFI_NETWORK_SETTINGS_EDIT_ERROR));
            } else {
                tracker.trackScreenOnly(tracker.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_BANNER_WIFI_NETWORK_SETTINGS_EDIT_IN_PROGRESS));
            }

        }

        // Made visible before the slide-in starts, so the animation plays on a shown view.
        this.setVisibility(VISIBLE);

        if (animate) {
            Animation slideAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.slide_from_top);
            slideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    InternalNotificationView.this.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            this.startAnimation(slideAnimation);
        }

        // Auto hide after 6 seconds
        autoHideHandler.removeCallbacksAndMessages(null);
        // removeCallbacksAndMessages(null) drops every pending auto-hide, so each show restarts
        // the six-second timer; for example, shown at 0s, dismissed at 2s and shown again at 3s,
        // the banner hides at 9s, not 6s.
        autoHideHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    hide(true);
                }
            }
        }, 6000);
    }

    public void setNotificationStatus(NotificationStatus notificationStatus) {
        this.notificationStatus = notificationStatus;

        // A null status matches neither branch and falls to the cleared icon.
        if (NotificationStatus.SUCCESS.equals(notificationStatus)) {
            typeIcon.setImageResource(R.drawable.ic_checkmark_green_inverted);
        } else if (NotificationStatus.ERROR.equals(notificationStatus)) {
            typeIcon.setImageResource(R.drawable.ic_warning_grey_hi);
        } else {
            // Resource id 0 clears the icon for NEUTRAL or an unset status.
            typeIcon.setImageResource(0);
        }
    }

    /**
     * Read only by show, so set it before showing.
     */
    public void setNotificationType(NotificationType notificationType) {
        this.notificationType = notificationType;
    }

    public void setTopText(String topText) {
        this.topText = topText;
        // The field keeps the untrimmed string while the view shows a trimmed copy; the text view
        // is collapsed when StringUtils.isEmpty reports the text empty.
        if (StringUtils.isEmpty(topText)) {
            topTextView.setVisibility(GONE);
        } else {
            topTextView.setVisibility(VISIBLE);
            topTextView.setText(this.topText.trim());
        }
    }
}
