/*
 * Builds the confirmation screen shown after a call-me request succeeds, with a localized title, a
 * message and two buttons. inflateFooter inflates the layout into the scroll view supplied by the
 * base class, looks up the views, fills their texts from text keys and wires the buttons. Both
 * button listeners track a click first. If the fragment arguments carry an event category, it is
 * attached to that click. The back listener then closes the fragment, and the home listener starts
 * HomeActivity, clearing the activities above it.
 */
package com.ixvoza.mCare.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.rows.RecyclerScrollView;

import java.util.HashMap;

public class CallMeFinalFragment extends AbstractMenuFragment {

    /**
     * Key read from the fragment arguments by both listeners. When a non-null string is stored
     * under it, that string is sent with the click as the event category.
     */
    public static String eventCategoryArgKey = "ARG_EVENT_CATEGORY";

    protected MCareTextView titleView;
    protected LinearLayout messageContainer;
    protected MCareTextView messageText;
    protected LinearLayout nextContainer;
    protected MCareTextView nextTitle;
    protected Button homeButton, backButton;
    protected RecyclerScrollView contentScroll;
    /**
     * Set in inflateFooter and used by the home listener to start HomeActivity, so a home click
     * relies on inflateFooter having run.
     */
    protected ActivityBase hostActivity;

    @Override
    public String getScreenName() {
        return CallMeFinalFragment.class.getSimpleName();
    }

    @Override
    protected void inflateFooter(LayoutInflater footerInflater, RecyclerScrollView scrollView, @Nullable Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns the root it was given, so contentScroll is the
        // same scrollView passed in and the cast holds.
        contentScroll = (RecyclerScrollView) footerInflater.inflate(R.layout.fragment_call_me_final, scrollView, true);
        contentScroll.setDefaultRowBackgroundColor(ContextCompat.getColor(getContext(), R.color.PALETTE_Vodafone_Neutral_EB));

        // The two containers and the title are found through the scroll view's row-aware lookup.
        // The remaining views are then searched only inside their container, so the layout must
        // nest them there.
        messageContainer = (LinearLayout) contentScroll.findViewByRowViewId(R.id.fragment_call_me_final_message_container);
        nextContainer = (LinearLayout) contentScroll.findViewByRowViewId(R.id.fragment_call_me_final_next_container);
        titleView = (MCareTextView) contentScroll.findViewByRowViewId(R.id.fragment_call_me_final_title);
        messageText = (MCareTextView) messageContainer.findViewById(R.id.fragment_call_me_final_message_text);
        nextTitle = (MCareTextView) nextContainer.findViewById(R.id.fragment_call_me_final_next_title);
        ImageView messageImage = (ImageView) messageContainer.findViewById(R.id.fragment_call_me_final_message_image);
        homeButton = (Button) nextContainer.findViewById(R.id.fragment_call_me_final_next_first_button);
        backButton = (Button) nextContainer.findViewById(R.id.fragment_call_me_final_next_second_button);
        hostActivity = (ActivityBase) getActivity();


        // Both listener fields are initialised when the fragment is constructed, so they are
        // already non-null here.
        homeButton.setOnClickListener(homeClickListener);
        backButton.setOnClickListener(backClickListener3);

        homeButton.setText(this.getText("texts.screen.offersandextras.callme.success.home.button"));
        backButton.setText(this.getText("texts.screen.offersandextras.callme.success.back.button"));
        nextTitle.setText(this.getText("texts.screen.offersandextras.callme.success.message"));
        messageText.setText(this.getText("texts.screen.offersandextras.callme.success.header"));
        titleView.setText(this.getText("texts.screen.offersandextras.callme.result.title"));
    }

    private View.OnClickListener backClickListener3 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle bundle = getArguments();
            // Example: arguments holding "offers" under ARG_EVENT_CATEGORY produce a data click
            // context with the map {EVENT_CATEGORY: "offers"}. Missing arguments or a missing key
            // fall back to a plain action context.
            if (bundle != null && bundle.getString(eventCategoryArgKey) != null) {
                HashMap<Object, String> hashMap = new HashMap<>(1);
                hashMap.put(AnalyticsTracker2.DynamicKey.EVENT_CATEGORY, bundle.getString(eventCategoryArgKey));
                analyticsTracker.trackClick(
                        analyticsTracker.createClickContextWithData(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_CALL_ME_CONFIRMATION_SUCCESS_GO_BACK, hashMap),
                        CallMeFinalFragment.this);
            } else {
                analyticsTracker.trackClick(
                        analyticsTracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_CALL_ME_CONFIRMATION_SUCCESS_GO_BACK),
                        CallMeFinalFragment.this);
            }
            // The click is tracked before the fragment closes.
            closeFragment();
        }
    };


    private View.OnClickListener homeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle bundle = getArguments();
            // Same category lookup as the back listener, but it reports the go-to-home-page event
            // instead.
            if (bundle != null && bundle.getString(eventCategoryArgKey) != null) {
                HashMap<Object, String> hashMap = new HashMap<>(1);
                hashMap.put(AnalyticsTracker2.DynamicKey.EVENT_CATEGORY, bundle.getString(eventCategoryArgKey));
                analyticsTracker.trackClick(
                        analyticsTracker.createClickContextWithData(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_CALL_ME_CONFIRMATION_SUCCESS_GO_TO_HOME_PAGE, hashMap),
                        CallMeFinalFragment.this);
            } else {
                analyticsTracker.trackClick(
                        analyticsTracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_CALL_ME_CONFIRMATION_SUCCESS_GO_TO_HOME_PAGE),
                        CallMeFinalFragment.this);
            }
            Intent intent = new Intent(CallMeFinalFragment.this.getActivity(), HomeActivity.class);
            // CLEAR_TOP finishes any activities above an existing HomeActivity in the task.
            // SINGLE_TOP then hands the intent to that instance instead of creating a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Adds an extra whose key and value are the same string.
            intent.putExtra("goToHomeScreen", "goToHomeScreen");

            hostActivity.startActivity(intent);
            // Called right after startActivity so the slide animations apply to this transition.
            hostActivity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        }
    };
}
