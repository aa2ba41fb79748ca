/*
 * Shows each pending push notification as a card inside this layout, and keeps one list of those
 * notifications shared by every instance so all layouts show the same set. A newly created layout
 * rebuilds its cards from the shared list without animation. addNotification adds a card and
 * appends its notification, and scheduleRemoval drops a card and removes its notification from the
 * list. When a window regains focus, cards whose notification has left the shared list are
 * removed, so a dismissal in one layout reaches the others. Tapping close or manage on a card
 * removes it and reports to the optional OnActionsListener.
 */
package com.ixvoza.mCare.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.model.PushNotification;
import com.ixvoza.mCare.model.PushNotificationAction;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareTextView;

import java.util.LinkedList;
import java.util.List;

public class NotificationsNudgeLayout extends NudgeLayout {

    /**
     * Static, so it belongs to the class rather than to one view; the loops and the removal below
     * lock on the class object while they use it.
     */
    public static List<PushNotification> notifications = new LinkedList<>();
    /**
     * Optional receiver for card taps; while it is null, a tap only removes the card.
     */
    private OnActionsListener actionsListener;

    public NotificationsNudgeLayout(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public NotificationsNudgeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    /**
     * Adds one card per notification already in the shared list, in list order and without
     * animation, so a new layout starts with the same cards as the others. The lock keeps the list
     * from changing during the loop.
     */
    private void init(final Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        synchronized (NotificationsNudgeLayout.class) {
            for (PushNotification notification : notifications) {
                NudgeNotificationView view = new NudgeNotificationView(getContext(), notification);
                addNudgeDefault(view, false);
            }
        }
    }

    @Override
    public boolean scheduleRemoval(@NonNull View view, boolean animated) {
        if (view instanceof NudgeNotificationView) {
            synchronized (NotificationsNudgeLayout.class) {
                notifications.remove(((NudgeNotificationView) view).notification);
            }
        }
        return super.scheduleRemoval(view, animated);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Acts only on gaining focus: any card whose notification has since left the shared list
        // is taken down at once.
        if (hasWindowFocus) {
            synchronized (NotificationsNudgeLayout.class) {

                for (View view : getCurrentViews()) {
                    if (view instanceof NudgeNotificationView) {
                        if (!notifications.contains(((NudgeNotificationView) view).notification)) {
                            // Remove without animation
                            scheduleRemoval(view, false);
                        }
                    }
                }
            }
        }

        super.onWindowFocusChanged(hasWindowFocus);
    }

    public void addNotification(@NonNull PushNotification notification) {
        // Animates only when the host is an ActivityBase that is in the foreground; any other
        // context, or a backgrounded activity, adds the card without animation.
        boolean canAnimate = getContext() instanceof ActivityBase && !((ActivityBase) getContext()).isInBackground();
        NudgeNotificationView view = new NudgeNotificationView(getContext(), notification);
        super.addNudgeDefault(view, canAnimate);
        // Appended after the card is added; other layouts show it only when they are created,
        // because the focus check removes cards but never adds them.
        notifications.add(notification);
    }

    public void setOnActionsListener(OnActionsListener actionsListener) {
        this.actionsListener = actionsListener;
    }

    /**
     * One card for a single notification. It inflates its layout into itself and wires the close
     * and manage buttons to remove the card through the enclosing layout.
     */
    private class NudgeNotificationView extends LinearLayout {

        protected PushNotification notification;

        protected ImageView closeButton;
        protected MCareTextView titleLabel;
        protected MCareTextView descriptionLabel;
        protected MCareButton manageButton;

        /**
         * Taken from the notification; it supplies the title, body, button text key and click
         * target.
         */
        protected PushNotificationAction action;

        /**
         * The click listeners are set before the notification and action fields are assigned; this
         * works because they read those fields only when tapped.
         */
        public NudgeNotificationView(Context context, PushNotification notification) {
            super(context);
            Session session = Session.getInstance();

            // initializing all the elements of the view
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.view_notification_nudge_layout, this);
            closeButton = (ImageView) findViewById(R.id.view_notification_nudge_layout_button_close);
            titleLabel = (MCareTextView) findViewById(R.id.view_notification_nudge_layout_title_label);
            descriptionLabel = (MCareTextView) findViewById(R.id.view_notification_nudge_layout_description_label);
            manageButton = (MCareButton) findViewById(R.id.view_notification_nudge_layout_button_manage);

            setOrientation(VERTICAL);
            // Background
            setBackgroundResource(R.color.PALETTE_Vodafone_Neutral_33);

            // Close button listener
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The card is removed with animation first, and the listener is told
                    // afterwards, only when one is set.
                    getOuter().scheduleRemoval(NudgeNotificationView.this, true);

                    if (actionsListener != null && notification != null) {
                        actionsListener.onNotificationClosed(notification);
                    }
                }
            });

            // Manage button listener
            manageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getOuter().scheduleRemoval(NudgeNotificationView.this, true);

                    // Navigation is reported only when the action carries a click target; the card
                    // is removed either way.
                    if (actionsListener != null && action.getPnClickAction() != null) {
                        actionsListener.onNotificationAction(notification, Link.fromUrl(action.getPnClickAction()));
                    }
                }
            });

            // Setting the view fields
            this.notification = notification;
            action = notification.getAction();
            titleLabel.setText(action.getPnTitle());
            descriptionLabel.setText(action.getPnBody());
            manageButton.setText(session.getStringOrKey(action.getClickActionTextKey()));

            // With a non-null root, inflate attaches the layout to this card and returns the card
            // itself, so these parameters apply to the card: full width and a height that fits its
            // content.
            view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }

        /**
         * Gives the anonymous click listeners a reference to the enclosing layout.
         */
        final NotificationsNudgeLayout getOuter() {
            return NotificationsNudgeLayout.this;
        }
    }

    /**
     * Closing a card and tapping its manage button are reported separately; the manage callback
     * also receives a Link built from the action's URL.
     */
    public interface OnActionsListener {

        void onNotificationClosed(PushNotification notification);

        void onNotificationAction(PushNotification notification, Link link);
    }
}
