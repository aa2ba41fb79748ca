/*
 * Builds the end-of-operation overlay shown after a request succeeds or fails, entirely from
 * fragment arguments. createContent reads the title, status, texts and button action ordinals,
 * inflates the layout, and wires each button by storing a ButtonAction in its view tag. onResume
 * uses the status field that createContent set to pick the host menu entry's success or error
 * contact service, then fills or hides the third line with its label and a tappable number.
 * Subclasses supply only the icon through getOverlayIcon. The click listeners read the tag back,
 * log an analytics event, and then go back, close, open the home screen or start a support call.
 */
package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.TealiumTrackName;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.links.LinkDestination;
import com.ixvoza.mCare.model.ContactDetails;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

public abstract class AbstractOperationEndFragment extends AbstractOverlayFragment {

    /**
     * Arguments carry this as a constant name under the "isError" key, for example "Error" or
     * "Success".
     */
    public enum OverlayStatus {Error, Success}

    /**
     * Arguments carry these as ordinals: 0 NONE, 1 PREVIOUS_FRAGMENT, 2 CLOSE_OVERLAY, 3
     * GO_TO_HOME_ACTIVITY, 4 GO_TO_WTAI. The button listeners throw for NONE and GO_TO_WTAI, which
     * only wtaiClickListener handles.
     */
    public enum ButtonAction {NONE, PREVIOUS_FRAGMENT, CLOSE_OVERLAY, GO_TO_HOME_ACTIVITY, GO_TO_WTAI}

    /**
     * These are fallbacks used when the matching action argument is absent, because getInt then
     * returns -1.
     */
    public static final ButtonAction defaultPrimaryAction = ButtonAction.PREVIOUS_FRAGMENT;
    public static final ButtonAction defaultSecondaryAction = ButtonAction.GO_TO_HOME_ACTIVITY;
    /**
     * The close button falls back to the same go-back action as the primary button.
     */
    public static final ButtonAction defaultCloseAction = defaultPrimaryAction;

    protected LinearLayout contentLayout;
    protected ImageView iconView;
    protected MCareTextView messageView;
    protected MCareTextView detailsView;
    protected MCareButton primaryButton;
    protected MCareButton secondaryButton;
    protected MCareTextView thirdLineFirstColumn;
    protected MCareTextView thirdLineSecondColumn;
    protected LinearLayout thirdLine;

    /**
     * Filled by createContent and read later by wtaiClickListener to pass the subtitle on.
     */
    protected String title;
    /**
     * Set in createContent; onResume uses it to choose between the menu entry's success and error
     * contact service.
     */
    protected OverlayStatus status;
    /**
     * Set in onResume from the chosen contact service and sent along with the support-call
     * navigation.
     */
    protected String acdCampaign;

    @Override
    public String getTitle() {
        // Reads the argument directly rather than the title field, so it does not depend on
        // createContent having run.
        return getArguments().getString("title");
    }

    @NonNull
    @Override
    public View createContent(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            throw new IllegalArgumentException("Missing fragment arguments");
        }
        title = arguments.getString("title", null);
        // The "isError" argument must hold an OverlayStatus constant name. Enum.valueOf throws for
        // any other string, null included.
        status = OverlayStatus.valueOf(arguments.getString("isError"));
        String message = arguments.getString("message", null);
        String details = arguments.getString("details", null);
        // Only the primary text has a default: the localized OK text when the argument is absent.
        String primaryButtonText = arguments.getString("primaryButtonText", Session.getInstance().getStringOrResource("texts.inapp.ok", R.string.texts_inapp_ok));
        // Actions are ButtonAction ordinals. A value of -1 marks an absent key and selects the
        // default action further down.
        int primaryAction = arguments.getInt("primaryClickAction", -1);
        String secondaryButtonText = arguments.getString("secondaryButtonText", null);
        int secondaryAction = arguments.getInt("secondaryButtonAction", -1);
        int closeButtonAction = getArguments().getInt("closeButtonAction", -1);
        // A missing title fails fast, whereas an empty one is only logged.
        if (title == null) {
            throw new IllegalArgumentException("No title specified!");
        }
        if (StringUtils.isEmpty(title)) {
            AppLogger.logWarning(AppLogger.LogCategory.UI, "Empty title");
        }
        // At least one of message and details must be present. If both are present but empty, only
        // a warning is logged.
        if (message == null && details == null) {
            throw new IllegalArgumentException("No message specified!");
        } else if (StringUtils.isEmpty(message) && StringUtils.isEmpty(details)) {
            AppLogger.logWarning(AppLogger.LogCategory.UI, "Empty message");
        }

        contentLayout = (LinearLayout) inflater.inflate(R.layout.fragment_overlay_operation_end, container, false);
        iconView = contentLayout.findViewById(R.id.fragment_overlay_operation_end_image);
        messageView = contentLayout.findViewById(R.id.fragment_overlay_operation_end_message);
        detailsView = contentLayout.findViewById(R.id.fragment_overlay_operation_end_details);
        primaryButton = contentLayout.findViewById(R.id.fragment_overlay_operation_end_button_primary);
        secondaryButton = contentLayout.findViewById(R.id.fragment_overlay_operation_end_button_secondary);
        thirdLine = contentLayout.findViewById(R.id.fragment_overlay_operation_end_third_line);
        thirdLineFirstColumn = contentLayout.findViewById(R.id.fragment_overlay_operation_end_third_line_first_column);
        thirdLineSecondColumn = contentLayout.findViewById(R.id.fragment_overlay_operation_end_third_line_second_column);
        if (!StringUtils.isEmpty(primaryButtonText) || StringUtils.isEmpty(secondaryButtonText)) {
            // For example, primaryClickAction 2 gives CLOSE_OVERLAY. An ordinal of 5 or more is
            // past the end of values() and throws ArrayIndexOutOfBoundsException.
            ButtonAction clickAction = (primaryAction >= 0) ? ButtonAction.values()[primaryAction] : defaultPrimaryAction;
            primaryButton.setText(primaryButtonText);
            // The tag is what navigationClickListener casts back to a ButtonAction on tap, so it
            // must always be set before the listener.
            primaryButton.setTag(clickAction);
            primaryButton.setOnClickListener(navigationClickListener);
        }
        if (!StringUtils.isEmpty(secondaryButtonText)) {
            ButtonAction clickAction = (secondaryAction >= 0) ? ButtonAction.values()[secondaryAction] : defaultSecondaryAction;
            // The secondary button is made visible only here, so with no secondary text it keeps
            // the layout's own visibility.
            secondaryButton.setVisibility(View.VISIBLE);
            secondaryButton.setText(secondaryButtonText);
            secondaryButton.setTag(clickAction);
            secondaryButton.setOnClickListener(navigationClickListener);
        }
        // The close button uses buttonClickListener. Unlike navigationClickListener, that listener
        // sends no retry click event and adds no goToHomeScreen extra to the home intent.
        ButtonAction closeAction = (closeButtonAction >= 0) ? ButtonAction.values()[closeButtonAction] : defaultCloseAction;
        closeButton.setTag(closeAction);
        closeButton.setOnClickListener(buttonClickListener);

        iconView.setImageResource(getOverlayIcon());
        // An empty text hides its view instead of leaving a blank line.
        if (!StringUtils.isEmpty(message)) {
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(details)) {
            detailsView.setText(details);
        } else {
            detailsView.setVisibility(View.GONE);
        }

        // A screen view is tracked only when the caller passed an analytics view name.
        if (arguments.containsKey("TealiumUDL.extra.view")) {
            analyticsTracker.trackScreen(analyticsTracker.createScreenContext(arguments.getString("TealiumUDL.extra.view"), null), this);
        }

        return contentLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        String ivrLabelKey = "";
        String ivrNumber = "";

        // Stays NONE unless a contact service is found, in which case the number becomes a call
        // link.
        int action = ButtonAction.NONE.ordinal();

        // Without an ActivityBase host or a menu entry, the label and number stay empty and the
        // third line is hidden.
        if (getActivityBase() != null && getActivityBase().getMenuEntry() != null) {

            ContactDetails acdService = status == OverlayStatus.Success ? getActivityBase().getMenuEntry().getSuccessAcdService() :
                    getActivityBase().getMenuEntry().getErrorAcdService();
            if (acdService != null) {
                // For example, a service text key "callUs" gives the key "texts.callUs", which is
                // looked up through getStringOrKey below.
                ivrLabelKey = "texts." + acdService.getTextKey();
                ivrNumber = acdService.getContactNumber();
                acdCampaign = acdService.getCampaign();
                action = ButtonAction.GO_TO_WTAI.ordinal();
            }
        }

        // The third line is hidden only when both label and number are empty. Otherwise each
        // column is filled or hidden on its own.
        if ((StringUtils.isEmpty(ivrLabelKey) && StringUtils.isEmpty(ivrNumber)) && (thirdLine != null)) {
            thirdLine.setVisibility(View.GONE);
        } else {
            if (!StringUtils.isEmpty(ivrLabelKey)) {
                thirdLineFirstColumn.setText(Session.getInstance().getStringOrKey(ivrLabelKey));
                // values()[0] is NONE, and noOpClickListener ignores taps on the label.
                ButtonAction clickAction = ButtonAction.values()[0];
                thirdLineFirstColumn.setTag(clickAction);
                thirdLineFirstColumn.setOnClickListener(noOpClickListener);
            } else {
                thirdLineFirstColumn.setVisibility(View.GONE);
            }
            if (!StringUtils.isEmpty(ivrNumber)) {
                thirdLineSecondColumn.setText(ivrNumber);
                // The number is underlined and tagged with the action from above, so
                // wtaiClickListener starts a call only when a contact service set GO_TO_WTAI.
                thirdLineSecondColumn.setPaintFlags(thirdLineSecondColumn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                if (action != -1) {
                    ButtonAction clickAction = (action >= 0) ? ButtonAction.values()[action] : ButtonAction.NONE;
                    thirdLineSecondColumn.setTag(clickAction);
                    thirdLineSecondColumn.setOnClickListener(wtaiClickListener);
                }
            } else {
                thirdLineSecondColumn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Drawable shown at the top of the overlay, read once in each createContent.
     */
    @DrawableRes
    public abstract int getOverlayIcon();

    /**
     * Handles the close button. Each branch logs a screen event under the page name before acting.
     */
    protected OnClickListener buttonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ButtonAction clickAction = (ButtonAction) v.getTag();

            if (clickAction == ButtonAction.PREVIOUS_FRAGMENT) {
                eventTracker.trackScreenEvent(getAnalyticsPageName(), "go back");

                closeFragment();
            } else if (clickAction == ButtonAction.CLOSE_OVERLAY) {
                eventTracker.trackScreenEvent(getAnalyticsPageName(), "close");

                closeWithDefault();
            } else if (clickAction == ButtonAction.GO_TO_HOME_ACTIVITY) {
                eventTracker.trackScreenEvent(getAnalyticsPageName(), "homepage");

                Activity activity = getActivity();
                Intent startActivityIntent = new Intent(activity, HomeActivity.class);
                // CLEAR_TOP together with SINGLE_TOP returns to an existing HomeActivity on the
                // back stack and removes the activities above it, rather than stacking a new
                // instance.
                startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(startActivityIntent);
            } else {
                throw new UnsupportedOperationException("Not implemented yet");
            }
        }
    };

    /**
     * Handles the primary and secondary buttons.
     */
    protected OnClickListener navigationClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ButtonAction clickAction = (ButtonAction) v.getTag();

            if (clickAction == ButtonAction.PREVIOUS_FRAGMENT) {
                eventTracker.trackScreenEvent(getAnalyticsPageName(), "go back");
                // When going back from either of two error screens, a retry click is tracked in
                // addition to the screen event. Other view names add nothing.
                if (getArguments() != null && getArguments().containsKey("TealiumUDL.extra.view")) {
                    TealiumTrackName tealiumTrackName = TealiumTrackName.fromValue(getArguments().getString("TealiumUDL.extra.view"));
                    switch (tealiumTrackName) {
                        case PAGE_VIEW_SERVICE_PAGE_DETAIL_SUBSCRIBE_ERROR:
                            analyticsTracker.trackClickOnly(analyticsTracker.
                                    createClickContext(TealiumTrackName.EVENT_CLICK_SERVICE_PAGE_DETAIL_SUBSCRIBE_RETRY.getValue(), null));
                            break;
                        case PAGE_VIEW_SUBSCRIBED_SERVICE_PAGE_DETAIL_UNSUBSCRIBE_ERROR:
                            analyticsTracker.trackClickOnly(analyticsTracker.
                                    createClickContext(TealiumTrackName.EVENT_CLICK_SUBSCRIBED_SERVICE_PAGE_DETAIL_UNSUBSCRIBE_RETRY.getValue(), null));
                            break;
                    }
                }
                closeFragment();
            } else if (clickAction == ButtonAction.CLOSE_OVERLAY) {
                eventTracker.trackScreenEvent(getAnalyticsPageName(), "close");

                closeWithDefault();
            } else if (clickAction == ButtonAction.GO_TO_HOME_ACTIVITY) {
                eventTracker.trackScreenEvent(getAnalyticsPageName(), "homepage");

                Activity activity = getActivity();
                Intent startActivityIntent = new Intent(activity, HomeActivity.class);
                // Unlike buttonClickListener, this intent carries a goToHomeScreen extra.
                startActivityIntent.putExtra("goToHomeScreen", "goToHomeScreen");
                startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(startActivityIntent);
            } else {
                throw new UnsupportedOperationException("Not implemented yet");
            }
        }
    };

    protected OnClickListener noOpClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps on the first column of the third line do nothing
        }
    };

    /**
     * Handles taps on the phone number in the third line.
     */
    protected OnClickListener wtaiClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any exception is logged rather than thrown. This includes a null tag, which makes
            // the switch throw.
            try {
                ButtonAction action = (ButtonAction) v.getTag();
                switch (action) {
                    case GO_TO_WTAI:
                        eventTracker.trackScreenEvent(getAnalyticsPageName(), "call");
                        // The subtitle, displayed number and campaign are written into the
                        // fragment's own argument bundle, and that bundle is passed to the
                        // support-call link.
                        Bundle bundle = getArguments();
                        if (title != null) {
                            bundle.putString("fragmentSubtitle", title.toString());
                        }
                        if (thirdLineSecondColumn != null && thirdLineSecondColumn.getText() != null) {
                            bundle.putString("ivrPhoneNumber", thirdLineSecondColumn.getText().toString());
                        }
                        bundle.putString("acdService", acdCampaign);
                        Link.fromLinkDescriptor(LinkDestination.SUPPORT_CALL).navigateWithBundle((ActivityBase) getActivity(), bundle);
                        break;
                }
            } catch (Exception e) {
                AppLogger.logErrorWithThrowable(AppLogger.LogCategory.UI, "mOnClickThirdLineSecondColumn", e);
            }
        }
    };

    /**
     * The host activity, or null when this screen is not (or no longer) held by an ActivityBase.
     */
    @Nullable
    private ActivityBase getActivityBase() {
        return getActivity() instanceof ActivityBase ? (ActivityBase) getActivity() : null;
    }
}
