/*
 * Builds the footer of a support-call menu from the fragment arguments, sets up one or two
 * buttons, and sends a tracking state for the screen. The arguments and the subtitle, issue and
 * bundle fields read in inflateFooter are later read by the call-support click listener, so
 * inflateFooter must run before a click. That click may fill in the issue from the last analytics
 * entry. It then opens SupportCallBottomOverlayFragment on the overlay flipper, handing it the
 * same arguments bundle.
 */
package com.ixvoza.mCare.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.utils.debug.AppLogger;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.OmnitureEntry;
import com.ixvoza.mCare.executors.bindings.ServiceCallTask;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.links.LinkDestination;
import com.ixvoza.mCare.model.responses.BaseResponse;
import com.ixvoza.mCare.model.types.BundleType;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.rows.RecyclerScrollView;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.SupportDialogs;

/**
 * Support call fragment class
 */
public class SupportCallMenuFragment extends AbstractMenuFragment {

    protected RecyclerScrollView scrollView;
    private String issue;
    private String bundle;
    private String ivrPhoneNumber;
    private String subtitle;
    private Bundle arguments;

    /**
     * Called to have the fragment instantiate its user interface view.
     */
    @Override
    protected void inflateFooter(LayoutInflater themedInflater, RecyclerScrollView container, @Nullable Bundle savedInstanceState) {
        // With attachToRoot true, LayoutInflater returns the container itself, so scrollView is
        // the passed container and the row lookups below search through it.
        scrollView = (RecyclerScrollView) themedInflater.inflate(R.layout.fragment_menu_support_call, container, true);

        //find dependencies
        TextView title = (MCareTextView) scrollView.findViewByRowViewId(R.id.fragment_menu_support_call_fragment_title);
        TextView subtitle = (MCareTextView) scrollView.findViewByRowViewId(R.id.fragment_menu_support_call_fragment_subtitle);
        TextView messageTitle = (MCareTextView) scrollView.findViewByRowViewId(R.id.fragment_menu_support_call_message_title);
        TextView messageDescription = (MCareTextView) scrollView.findViewByRowViewId(R.id.fragment_menu_support_call_message_description);
        Button actionButton = (MCareButton) scrollView.findViewByRowViewId(R.id.fragment_menu_support_call_button_1);
        Button callSupportButton = (MCareButton) scrollView.findViewByRowViewId(R.id.fragment_menu_support_call_button_2);

        // When there are no arguments, the views keep their layout texts and neither button gets a
        // click listener.
        arguments = getArguments();
        if (arguments != null) {
            String titleString = arguments.getString("fragmentTitle");
            this.subtitle = arguments.getString("fragmentSubtitle", "");
            String titleMessageString = arguments.getString("messageTitle");
            String descriptionMessageString = arguments.getString("messageDescription");
            String actionTarget = arguments.getString("actionButtonLinkTarget");
            String actionText = arguments.getString("actionButtonText");
            // The second argument of getString is returned only when the key is absent or maps to
            // null, so the ivrPhoneNumber field falls back to this value in that case.
            this.ivrPhoneNumber = arguments.getString("ivrPhoneNumber", "12345");
            String steps = arguments.getString("steps", "");
            String technology = arguments.getString("technology", "");
            this.bundle = arguments.getString("bundle", "");
            this.issue = arguments.getString("issue", "");
            String acdService = arguments.getString("acdService", "");
            String alarmCode = arguments.getString("alarmCode", "");

            if (!TextUtils.isEmpty(titleString)) {
                title.setText(titleString);
            }
            if (!TextUtils.isEmpty(this.subtitle)) {
                subtitle.setText(this.subtitle);
            }
            if (!TextUtils.isEmpty(titleMessageString)) {
                messageTitle.setText(titleMessageString);
            }
            if (!TextUtils.isEmpty(descriptionMessageString)) {
                messageDescription.setText(descriptionMessageString);
            }
            // An action button needs both a target and a text. With both present, button one runs
            // the action and button two calls support. With either missing, button one becomes the
            // call-support button and button two is hidden.
            if (!TextUtils.isEmpty(actionTarget) && (!TextUtils.isEmpty(actionText))) {

                actionButton.setText(actionText);
                actionButton.setOnClickListener(new ActionButtonClickListener(actionTarget));

                callSupportButton.setText(getText("texts.callsupport.button"));
                callSupportButton.setOnClickListener(callSupportListener);
            } else {
                actionButton.setText(getText("texts.callsupport.button"));
                actionButton.setOnClickListener(callSupportListener);

                callSupportButton.setVisibility(View.GONE);
            }
        }

        // A missing subtitle becomes an empty string, so the tracked state never holds "null". For
        // example, "Internet" becomes "internet".
        String subtitleName = TextUtils.isEmpty(this.subtitle) ? "" : this.subtitle.toLowerCase();

        // The replacer value joins the placeholder and the lowercased subtitle with a section
        // sign.
        setTrackingData(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "click2call - support - 3g - <screen_title>"),
                new Pair<>(OmnitureEntry.OmnitureKey.REPLACER, "<screen_title>\u00a7" + subtitleName));

        omnitureTracker.trackByList(getActivity(), Session.getInstance(), trackingData);
    }

    /**
     * As a field initializer, this runs during construction, so the listener exists before
     * inflateFooter hands it to a button.
     */
    View.OnClickListener callSupportListener = new CallSupportClickListener();

    /*
     * Click listener
     */
    class ActionButtonClickListener implements View.OnClickListener {

        /**
         * A link destination name, resolved only when the button is clicked.
         */
        private String action;

        public ActionButtonClickListener(String action) {
            this.action = action;
        }

        @Override
        public void onClick(View v) {

            // The name is resolved to a LinkDestination, wrapped in a Link and navigated on the
            // host activity, which must be an ActivityBase or the cast throws.
            Link.fromLinkDescriptor(LinkDestination.fromName(action)).navigate((ActivityBase) getActivity());
        }
    }

    class CallSupportClickListener implements View.OnClickListener {

        public void onClick(View v) {

            AppLogger.debug(AppLogger.LogCategory.UI, "call support ");

            // This screen's own tracked states, in both the 3g and the wifi form, are excluded, so
            // the entry found belongs to an earlier screen.
            OmnitureEntry analyticsEntry = omnitureTracker.findLastEntryExcluding(new String[] {"click2call - support - 3g - " + subtitle,
                    "click2call - support - wifi - " + subtitle});

            // The issue is borrowed from that page name only if none was given, the bundle is not
            // TV, and the entry has a non-empty page name. It is written to both the field and the
            // arguments, so later clicks and the overlay see it.
            if (TextUtils.isEmpty(issue) && (!BundleType.TV.toString().equalsIgnoreCase(bundle))
                    && analyticsEntry != null && !StringUtils.isNullOrEmpty(analyticsEntry.getPageName())) {
                issue = analyticsEntry.getPageName();
                arguments.putString("issue", issue);
            }

            SupportCallBottomOverlayFragment callSupportFragment = new SupportCallBottomOverlayFragment();

            //move to another fragment, which is placed on the top of this overlayFlipper
            ((ActivityBase) getActivity()).attachFragment(overlayFlipper, callSupportFragment, arguments, R.anim.fade_in, R.anim.fade_out, true);
        }
    }

    /*
     * Call success dialog listener; the instance is created but not kept.
     */
    public SupportCallMenuFragment() {
        // On a service call result, this listener would show the call verification dialog with the
        // IVR number from the arguments.
        new ServiceCallTask.ServiceCallListener<BaseResponse>() {

            @Override
            public void onServiceCallResult(ServiceCallTask<BaseResponse> serviceCallTask, BaseResponse result) {
                SupportDialogs.showCallVerificationDialog((ActivityBase) getActivity(), ivrPhoneNumber);
            }
        };
    }
}
