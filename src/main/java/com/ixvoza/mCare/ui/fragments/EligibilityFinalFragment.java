/*
 * Shows the closing screen of the call-me-back eligibility flow. inflateFooter adds the layout to
 * the footer container, fills in the header, message and two button captions from text keys, and
 * attaches the two click listeners. Both listeners log an analytics click and then bring
 * HomeActivity back to the front. They read the activity field, so they depend on inflateFooter
 * having run first. The first listener also sends a menu entry and raises a flag on
 * EligibilityHomeFragment; the second plays a slide animation.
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
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.model.Menu;
import com.ixvoza.mCare.model.MenuEntry;
import com.ixvoza.mCare.model.types.MenuType;
import com.ixvoza.mCare.links.LinkDestination;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.rows.RecyclerScrollView;

import java.util.HashMap;

public class EligibilityFinalFragment extends AbstractMenuFragment {
    protected RecyclerScrollView scrollContainer;
    protected LinearLayout messageContainer;
    protected LinearLayout nextContainer;
    protected MCareTextView titleView;
    protected MCareTextView messageTextView;
    protected Button nextFirstButton;
    protected Button nextSecondButton;
    /**
     * Assigned from getActivity() in inflateFooter and used by both click listeners when a button
     * is tapped.
     */
    protected ActivityBase activity;

    /**
     * Screen name of the fragment
     *
     * @return the simple class name
     */
    @Override
    public String getScreenName() {
        return EligibilityFinalFragment.class.getSimpleName();
    }

    @Override
    protected void inflateFooter(LayoutInflater inflater, final RecyclerScrollView footerContainer, @Nullable Bundle savedInstanceState) {
        Session session = Session.getInstance();

        // With attachToRoot set to true, inflate returns footerContainer itself, so
        // scrollContainer is the passed container with the call-me layout added to it, not a new
        // child view.
        scrollContainer = (RecyclerScrollView) inflater.inflate(R.layout.fragment_call_me_final, footerContainer, true);
        scrollContainer.setDefaultRowBackgroundColor(ContextCompat.getColor(getContext(), R.color.PALETTE_Vodafone_Neutral_EB));

        // Row views are found through the scroll container's row lookup. The children below are
        // then found with findViewById inside messageContainer and nextContainer, so those two
        // containers must resolve to non-null views.
        messageContainer = (LinearLayout) scrollContainer.findViewByRowViewId(R.id.fragment_call_me_final_message_container);
        nextContainer = (LinearLayout) scrollContainer.findViewByRowViewId(R.id.fragment_call_me_final_next_container);
        titleView = (MCareTextView) scrollContainer.findViewByRowViewId(R.id.fragment_call_me_final_title);
        messageTextView = (MCareTextView) messageContainer.findViewById(R.id.fragment_call_me_final_message_text);
        MCareTextView nextTitleView = (MCareTextView) nextContainer.findViewById(R.id.fragment_call_me_final_next_title);
        ImageView messageImageView = (ImageView) messageContainer.findViewById(R.id.fragment_call_me_final_message_image);
        nextFirstButton = (Button) nextContainer.findViewById(R.id.fragment_call_me_final_next_first_button);
        nextSecondButton = (Button) nextContainer.findViewById(R.id.fragment_call_me_final_next_second_button);

        activity = (ActivityBase)getActivity();

        //Header
        titleView.setText(getText("eligibility.advanced.search.callme.back.header"));

        //Body message
        messageTextView.setText(getText("texts.status.eligibility.callmeback.success.message"));

        //Return Buttons
        nextFirstButton.setText(getText("texts.inapp.status.returnto.eligibility"));
        nextSecondButton.setText(getText("texts.status.returnto.home"));

        // The first button, captioned with the return-to-eligibility text, gets goHomeListener.
        // The second, captioned with the return-to-home text, gets goBackListener.
        nextFirstButton.setOnClickListener(goHomeListener);
        nextSecondButton.setOnClickListener(goBackListener);

        //Use the menu title when a menu is found
        Menu menu = session.findMenuByTitle(LinkDestination.ELIGIBILITY_FINAL.getLabel());
        // When no menu has the ELIGIBILITY_FINAL label as its title, findMenuByTitle gives null
        // and the header key set above stays.
        if(menu != null){
            titleView.setText(getText(menu.getTitleKey()));
        }

    }


    /**
     * Sends a go-to-home-page click event with a one-entry map; the double braces create an
     * anonymous HashMap subclass that puts the category in its initializer. It then restarts
     * HomeActivity with a PAGE menu entry aimed at ELIGIBILITY_HOME.
     */
    private View.OnClickListener goHomeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            analyticsTracker.trackClickOnly(analyticsTracker.createClickContextWithData(
                    AnalyticsTracker2.ScreenEvent.CLICK_EVENT_CALL_ME_CONFIRMATION_SUCCESS_GO_TO_HOME_PAGE, new HashMap<Object, String>(1) {{put(AnalyticsTracker2.DynamicKey.EVENT_CATEGORY, "TV Net Voz Check Coverage");
                    }}));

            //Create  new Intent with FLAGS
            Intent intent = new Intent(activity, HomeActivity.class);
            // CLEAR_TOP together with SINGLE_TOP reuses an existing HomeActivity in the task:
            // activities above it are finished and it receives the intent through onNewIntent
            // instead of being created again.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("menu_entry", new MenuEntry(MenuType.PAGE.toString(), LinkDestination.ELIGIBILITY_HOME.getLabel()));
            // The static flag is raised before startActivity, so it is already set when the home
            // screen is brought forward.
            EligibilityHomeFragment.transitionPending = true;
            activity.startActivity(intent);

        }
    };

    /**
     * Sends a go-back click event and returns to HomeActivity with the same flags, but sends no
     * menu entry, so the home activity keeps whatever screen it chooses by default.
     */
    private View.OnClickListener goBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            analyticsTracker.trackClickOnly(analyticsTracker.createClickContextWithData(
                    AnalyticsTracker2.ScreenEvent.CLICK_EVENT_CALL_ME_CONFIRMATION_SUCCESS_GO_BACK, new HashMap<Object, String>(1) {{put(AnalyticsTracker2.DynamicKey.EVENT_CATEGORY, "TV Net Voz Check Coverage");
                    }}));

            //Create  new Intent with FLAGS
            Intent intent = new Intent(activity, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // overridePendingTransition has to be called right after startActivity to apply the
            // slide animation to this transition.
            activity.startActivity(intent);
            //Exit animation
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        }
    };
}
