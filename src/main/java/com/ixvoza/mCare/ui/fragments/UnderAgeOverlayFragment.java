/*
 * Shows the under-age notice, built from texts in Session with resource fallbacks, over the
 * default grey wallpaper. onCreateView reads the ARG_GO_TO_LOGIN flag, records the page view,
 * inflates the layout and wires both buttons. The primary button opens the configured
 * UNDERAGE_FORM_URL in another app. The secondary button calls closeOrNavigate, which depends on
 * the flag. With the flag it logs out, either directly in HomeActivity or by restarting
 * HomeActivity with a logout extra. Without it, the fragment removes itself and reports to its
 * parent.
 */
package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.base.BaseFragment;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.custom.ParallaxBackgroundScrollView;
import com.ixvoza.mCare.ui.helpers.WallpaperHelper;
import com.ixvoza.mCare.utils.debug.AppLogger;

import static com.ixvoza.mCare.utils.debug.AppLogger.LogCategory.MCARE;
import static com.ixvoza.mCare.utils.debug.AppLogger.LogCategory.UI;

public class UnderAgeOverlayFragment extends BaseFragment {

    private LinearLayout layout;
    /**
     * Stays false unless arguments exist and contain ARG_GO_TO_LOGIN as true.
     */
    protected boolean goToLogin = false;

    private MCareTextView titleView;
    private MCareTextView descriptionView;
    private MCareTextView subdescriptionView;
    private MCareButton primaryButton;
    private MCareButton secondaryButton;

    private View.OnClickListener primaryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A missing or empty config value only logs a warning. Failures from the Intent
            // launch, for example no app handling the URL, are logged and swallowed.
            String formUrl = Session.getInstance().getConfigValue("UNDERAGE_FORM_URL");
            if(!TextUtils.isEmpty(formUrl)){
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(formUrl));
                    startActivity(intent);
                }catch (Exception e){
                    AppLogger.logError(UI,"Attempt to open " + formUrl + " failed...");
                }
            }else{
                AppLogger.logWarning(MCARE, "UNDERAGE_FORM_URL not found in reference data.");
            }
        }
    };

    private View.OnClickListener secondaryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            closeOrNavigate();
        }
    };

    protected void goHomeOrLogout(){
        // new Handler() binds to the calling thread's Looper, so the work runs after the current
        // click returns. The activity is fetched again at that point, and a detached fragment does
        // nothing.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if(activity == null){
                    return;
                }
                // Inside HomeActivity the logout runs directly. Otherwise HomeActivity is started
                // with CLEAR_TOP and SINGLE_TOP, which removes activities above an existing
                // instance and hands it the Intent, with "logout" set to 1.
                if(activity instanceof HomeActivity){
                    ((HomeActivity)activity).performLogout();
                }else{
                    Intent goHome = new Intent(activity, HomeActivity.class);
                    goHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    goHome.putExtra("logout", 1);
                    activity.startActivity(goHome);
                    // Replaces the default transition with a slide from the left.
                    activity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
            }
        });
    }



    @Override
    public void closeFragment(){
        AppLogger.logDebug(MCARE, "Closing via TRANSACTION");

        // commitAllowingStateLoss lets removal proceed even after state is saved, at the cost that
        // the removal may be lost on restore. The finally block reports to a BaseFragment parent
        // even if removal throws.
        try {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        } catch (Exception e) {
            // A missing fragment manager or a failed commit ends up here and is only logged.
            AppLogger.logErrorWithThrowable(UI, "error removing fragment", e);
        } finally{
            // The parent is told as finishWithResult would, without closing this screen again.
            if (getParentFragment() instanceof BaseFragment) {
                ((BaseFragment) getParentFragment()).onChildResult(this, -1, Activity.RESULT_OK, false);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Bundle arguments = getArguments();
        if(arguments != null){
            goToLogin = arguments.getBoolean("ARG_GO_TO_LOGIN", false);
        }


        // The page view is recorded on every view creation, including recreation.
        analyticsTracker.trackScreen(analyticsTracker.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_UNDER_AGE_MVA10),this);

        layout = (LinearLayout) inflater.inflate(R.layout.mva10_fragment_under_age, container, false);

        ParallaxBackgroundScrollView parallaxScrollView = (ParallaxBackgroundScrollView) layout.findViewById(R.id.fragment_under_age_scrollview);

        titleView = layout.findViewById(R.id.fragment_under_age_title);
        descriptionView  = layout.findViewById(R.id.fragment_under_age_description);
        subdescriptionView  = layout.findViewById(R.id.fragment_under_age_subdescription);
        primaryButton  = layout.findViewById(R.id.fragment_under_age_primary_button);
        secondaryButton  = layout.findViewById(R.id.fragment_under_age_secondary_button);


        // Applies the default wallpaper behind the parallax scroll view, using Session's grey
        // background resource.
        WallpaperHelper.setDefaultWallpaper(getContext(), parallaxScrollView, Session.getGreyBackgroundRes(), true, true);

        titleView.setText(Session.getInstance().getStringOrResource("texts.mva10.underage.title", R.string.texts_inapp_screen_underage_title));
        descriptionView.setText(Session.getInstance().getStringOrResource("texts.mva10.underage.description.first", R.string.texts_inapp_screen_underage_label_first));
        // Only the second description is rendered as HTML, while the title and first description
        // are plain text.
        subdescriptionView.setTextAsHtml(Session.getInstance().getStringOrResource("texts.mva10.underage.description.second", R.string.texts_inapp_screen_underage_label_second));
        // The button takes the Session key and fallback resource itself and formats the text.
        primaryButton.setFormattedText("texts.mva10.underage.button.first", R.string.texts_inapp_screen_underage_button_show_form);
        primaryButton.setOnClickListener(primaryClickListener);

        secondaryButton.setFormattedText("texts.mva10.underage.button.second", R.string.texts_inapp_screen_underage_button);
        secondaryButton.setOnClickListener(secondaryClickListener);

        return layout;
    }

    public void closeOrNavigate() {
        // The flag from the arguments picks between a full logout or navigation home and simply
        // removing this fragment.
        if (goToLogin) {
            goHomeOrLogout();
        } else {
            closeFragment();
        }
    }

    @Override
    public String getScreenName() {
        // Returns an empty string, unlike a null screen name.
        return "";
    }
}
