/*
 * Shows a confirmation overlay after a call-me request has been scheduled. The day and time are
 * passed in through the fragment arguments and put into the two labels. The primary button sends
 * the user back to HomeActivity, and the secondary button closes the overlay. The day and time
 * arguments must be set by newInstance before createContent runs, because createContent reads them
 * back under the same keys.
 */
package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixvoza.mCare.MCareApplication;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareTextView;

public class CallMeSchedulingSuccessOverlayFragment extends AbstractOverlayFragment
{

    private static final String ARG_DAY_TEXT = "ARG_DAY_TEXT";
    private static final String ARG_TIME_TEXT = "ARG_TIME_TEXT";

    /**
     * Either string may be null. Storing them in the arguments Bundle rather than in fields lets
     * Android restore them when it recreates the fragment.
     */
    public static CallMeSchedulingSuccessOverlayFragment newInstance(String day, String time)
    {
        CallMeSchedulingSuccessOverlayFragment fragment = new CallMeSchedulingSuccessOverlayFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DAY_TEXT, day);
        args.putString(ARG_TIME_TEXT, time);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle()
    {
        return getText("texts.screen.callme.scheduling.title");
    }

    /**
     * Closes the overlay through the base class default close path. It does not navigate anywhere.
     */
    private View.OnClickListener closeClickListener2 = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            closeWithDefault();
        }
    };

    private View.OnClickListener homeClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View view)
        {
            // The target activity comes from the application's current-activity tracker, not from
            // the fragment's host. CLEAR_TOP with SINGLE_TOP makes an existing HomeActivity in the
            // task receive this intent after the activities above it are finished, so it is not
            // recreated.
            final Activity activity = MCareApplication.getInstance().getCurrentActivity();
            final Intent intent = new Intent(activity, HomeActivity.class);
            intent.putExtra("goToHomeScreen", "goToHomeScreen");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        }
    };

    @Override
    public View createContent(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        final String callMeDay;
        final String callMeTime;
        // The arguments are null only when the fragment was built without newInstance. In that
        // case both values stay null and the labels keep their layout text.
        final Bundle args = getArguments();
        if (args != null)
        {
            callMeDay = args.getString(ARG_DAY_TEXT, null);
            callMeTime = args.getString(ARG_TIME_TEXT, null);
        } else
        {
            callMeDay = null;
            callMeTime = null;
        }
        View view = inflater.inflate(R.layout.fragment_overlay_call_me_scheduling_success, container, false);

        Button buttonPrimary = (MCareButton) view.findViewById(R.id.fragment_overlay_call_me_scheduling_success_button_primary);
        Button buttonSecondary = (MCareButton) view.findViewById(R.id.fragment_overlay_call_me_scheduling_success_button_secondary);

        buttonPrimary.setOnClickListener(homeClickListener);
        buttonSecondary.setOnClickListener(closeClickListener2);

        TextView day = (MCareTextView) view.findViewById(R.id.fragment_overlay_call_me_scheduling_success_day);
        TextView time = (MCareTextView) view.findViewById(R.id.fragment_overlay_call_me_scheduling_success_time);

        // Both values must be non-empty before either label is set. For example, day "Monday" with
        // an empty time leaves both labels at their layout defaults.
        if (!TextUtils.isEmpty(callMeDay) && !TextUtils.isEmpty(callMeTime))
        {
            day.setText(callMeDay);
            time.setText(callMeTime);
        }

        setCloseMode(CloseMode.POP);

        return view;
    }
}
