/*
 * Provides an abstract end-of-operation lightbox whose title, message, button texts and button
 * actions all come from the fragment arguments. createContentView reads those arguments, inflates
 * the layout and hides the title, message or secondary button when its text is empty. It stores
 * each button's LightboxAction as the view tag. A single shared click listener reads that tag back
 * and closes the lightbox, opens HomeActivity or shows the login screen. Subclasses supply only
 * the icon. Optional analytics keys in the arguments turn on screen tracking at creation and click
 * tracking on every button press.
 */
package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

public abstract class OperationEndLightboxFragment extends LightboxFragment
{
    /**
     * Used when the arguments carry no primary action ordinal.
     */
    public static final LightboxAction defaultPrimaryAction = LightboxAction.CLOSE_LIGHTBOX;
    /**
     * Applied only when a secondary button text is present and no secondary action ordinal was
     * passed.
     */
    public static final LightboxAction defaultSecondaryAction = LightboxAction.GO_TO_HOME_ACTIVITY;
    protected LinearLayout contentContainer;
    protected ImageView imageView;
    protected MCareTextView titleView;
    protected MCareTextView messageView;
    protected LinearLayout buttonContainer;
    protected MCareButton primaryButton;
    protected MCareButton secondaryButton;

    @NonNull
    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Arguments are required; without them creation fails with IllegalArgumentException
        // instead of showing an empty lightbox.
        Bundle bundle = getArguments();
        if (bundle == null)
        {
            throw new IllegalArgumentException("Missing fragment arguments");
        }
        String title = bundle.getString("title", null);
        String message = bundle.getString("message", null);
        // The primary text falls back to the session's OK string, so the primary button always has
        // text. The secondary text defaults to null, which hides that button.
        String primaryButtonText = bundle.getString("primaryButtonText", Session.getInstance().getStringOrResource("texts.inapp.ok", R.string.texts_inapp_ok));
        // Actions are passed as LightboxAction ordinals, with -1 meaning absent. The two keys
        // differ in form ("primaryClickAction" vs "secondaryButtonAction"), and callers must use
        // them exactly.
        int primaryClickAction = bundle.getInt("primaryClickAction", -1);
        String secondaryButtonText = bundle.getString("secondaryButtonText", null);
        int secondaryClickAction = bundle.getInt("secondaryButtonAction", -1);

        // Having neither a title nor a message only logs an error. The lightbox still shows with
        // just the icon and buttons.
        if (StringUtils.isEmpty(title) && StringUtils.isEmpty(message)) {
            AppLogger.logError(AppLogger.LogCategory.UI, "Empty message!");
        }

        // Inflated without attaching, because the caller receives the returned view and places it.
        contentContainer = (LinearLayout) inflater.inflate(R.layout.fragment_lightbox_operation_end, container, false);
        imageView = (ImageView) contentContainer.findViewById(R.id.fragment_lightbox_operation_end_image);
        titleView = (MCareTextView) contentContainer.findViewById(R.id.fragment_lightbox_operation_end_title);
        messageView = (MCareTextView) contentContainer.findViewById(R.id.fragment_lightbox_operation_end_message);
        buttonContainer = (LinearLayout) contentContainer.findViewById(R.id.fragment_lightbox_operation_end_button_container);
        primaryButton = buttonContainer.findViewById(R.id.fragment_lightbox_operation_end_button_primary);
        secondaryButton = buttonContainer.findViewById(R.id.fragment_lightbox_operation_end_button_secondary);

        // resolve primary button action, falling back to the default
        LightboxAction primaryAction;
        if (primaryClickAction >= 0)
        {
            // The int indexes the enum directly: 4 gives GO_TO_HOME_ACTIVITY and 0 gives NONE. A
            // value of 5 or more throws ArrayIndexOutOfBoundsException.
            primaryAction = LightboxAction.values()[primaryClickAction];
        }
        else
        {
            primaryAction = defaultPrimaryAction;
        }

        primaryButton.setText(primaryButtonText);
        // The tag carries the action to the shared listener, which casts it back.
        primaryButton.setTag(primaryAction);
        primaryButton.setOnClickListener(buttonClickListener);

        // resolve secondary button action, falling back to the default
        if (StringUtils.isEmpty(secondaryButtonText))
        {
            // if no secondary button text assigned then hide secondary button view
            secondaryButton.setVisibility(View.GONE);
        }
        else
        {
            // The action, visibility and listener are set only in this branch, so a hidden
            // secondary button never gets a click handler.
            LightboxAction secondaryAction;
            if (secondaryClickAction >= 0)
            {
                secondaryAction = LightboxAction.values()[secondaryClickAction];
            }
            else
            {
                secondaryAction = defaultSecondaryAction;
            }

            secondaryButton.setVisibility(View.VISIBLE);
            secondaryButton.setText(secondaryButtonText);
            secondaryButton.setTag(secondaryAction);
            secondaryButton.setOnClickListener(buttonClickListener);
        }

        // Only the icon varies by subclass.
        @DrawableRes int iconResource = this.getIconResource();

        imageView.setImageResource(iconResource);

        // GONE removes the view from layout, so an empty title leaves no blank gap.
        if (StringUtils.isEmpty(title))
        {
            // if no title message then hide title view
            titleView.setVisibility(View.GONE);
        }
        else
        {
            titleView.setText(title);
        }

        if (StringUtils.isEmpty(message))
        {
            messageView.setVisibility(View.GONE);
        }
        else
        {
            messageView.setText(message);
        }

        // The screen is tracked each time the content view is created, and only when the view key
        // is present.
        if (bundle.containsKey("TealiumUDL.extra.view"))
        {
            analyticsTracker.trackScreen(
                    analyticsTracker.createScreenContext(
                            bundle.getString("TealiumUDL.extra.view"),
                            null),
                    this);
        }

        return contentContainer;
    }

    @DrawableRes
    public abstract int getIconResource();

    protected View.OnClickListener buttonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Every button using this listener must carry a LightboxAction tag, as set in
            // createContentView.
            LightboxAction action = (LightboxAction) v.getTag();

            // Click tracking runs before the action for every tagged action, NONE included,
            // whenever the events key is present.
            if (OperationEndLightboxFragment.this.getArguments() != null && OperationEndLightboxFragment.this.getArguments().containsKey(
                    "TealiumUDL.extra.events"))
            {
                analyticsTracker.trackClick(
                        analyticsTracker.createClickContext(
                                OperationEndLightboxFragment.this.getArguments().getString("TealiumUDL.extra.events"),
                                null),
                        OperationEndLightboxFragment.this);
            }

            // PREVIOUS_FRAGMENT and CLOSE_LIGHTBOX both call closeFragment and differ only in the
            // logged event label.
            if (action == LightboxAction.PREVIOUS_FRAGMENT)
            {
                eventTracker.trackScreenEvent(OperationEndLightboxFragment.this.getScreenName(), "go back");
                closeFragment();
            }
            else if (action == LightboxAction.CLOSE_LIGHTBOX)
            {
                eventTracker.trackScreenEvent(OperationEndLightboxFragment.this.getScreenName(), "close");
                closeFragment();
            }
            else if (action == LightboxAction.GO_TO_HOME_ACTIVITY)
            {
                eventTracker.trackScreenEvent(OperationEndLightboxFragment.this.getScreenName(), "homepage");

                Activity activity = OperationEndLightboxFragment.this.getActivity();
                Intent intent = new Intent(activity, HomeActivity.class);
                // Same flags as a normal return home: activities above HomeActivity are finished
                // and the existing instance is reused. The lightbox itself is not closed
                // explicitly in this branch.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
            }
            else if (action == LightboxAction.OPEN_LOGIN_FRAGMENT)
            {
                eventTracker.trackScreenEvent(OperationEndLightboxFragment.this.getScreenName(), "close");
                FragmentActivity activity = OperationEndLightboxFragment.this.getActivity();

                // The login screen can only be shown through HomeActivity. The lightbox is closed
                // first, then login is shown. From any other activity the error is logged and the
                // lightbox stays open.
                if (activity instanceof HomeActivity)
                {
                    closeFragment();

                    HomeActivity homeActivity = (HomeActivity) activity;
                    homeActivity.showLoginFragment();
                }
                else
                {
                    AppLogger.logError(AppLogger.LogCategory.UI, "OPEN_LOGIN_FRAGMENT button action can only be performed from HomeActivity");
                }
            }
            else if (action != LightboxAction.NONE)
            {
                // NONE falls through without doing anything. Every current constant has its own
                // branch above, so this throws only for a constant without one.
                throw new UnsupportedOperationException("Not implemented yet");
            }
        }
    };

    /**
     * The order of the constants is meaningful, because the argument ints are mapped through
     * values(). Reordering them changes what existing ordinals select.
     */
    public enum LightboxAction
    {
        NONE,
        PREVIOUS_FRAGMENT,
        CLOSE_LIGHTBOX,
        OPEN_LOGIN_FRAGMENT,
        GO_TO_HOME_ACTIVITY
    }
}
