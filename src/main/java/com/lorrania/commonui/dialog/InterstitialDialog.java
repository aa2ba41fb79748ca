/*
 * Shows a full-screen interstitial dialog with a transparent window. It has a title, an optional
 * message, subtitle, icon and custom view, up to three action buttons and a close button. The
 * nested Builder collects settings and passes them to the protected constructor, which picks a
 * layout with or without a button row and then has the buttons and close listener attached. show()
 * slides the content up from below the screen and reports "received" and "viewed" analytics
 * events. dismiss() slides the container back down, and only when that animation ends does the
 * real dismiss run and the optional DismissCallback fire. When tracking is enabled, events go to
 * AnalyticsTracker as campaign events (with campaign id, name and offer) or as plain message
 * events.
 */
package com.lorrania.commonui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDialog;

import com.lorrania.commonui.AttrIds;
import com.lorrania.commonui.Dimens;
import com.lorrania.commonui.LayoutIds;
import com.lorrania.commonui.StyleIds;
import com.lorrania.commonui.ViewIds;
import com.lorrania.commonui.anim.interpolator.DecelerateExponentialInterpolator;
import com.lorrania.commonui.interfaces.DismissCallback;
import com.lorrania.commonui.model.CampaignOffer;
import com.lorrania.commonui.utils.AnalyticsTracker;
import com.lorrania.commonui.utils.AppInfo;

public class InterstitialDialog extends AppCompatDialog {

    private View backgroundView;

    private RelativeLayout container;

    private View contentView;

    private FrameLayout customViewContainer;

    /**
     * Forwards a tap to negativeListener with which = -2, then detaches itself so further taps do
     * nothing for 2000 ms. After that delay it logs the click and reattaches, so a click is
     * tracked two seconds after the tap rather than at the tap.
     */
    private View.OnClickListener negativeClickListener = new View.OnClickListener() {
        public void onClick(View paramView) {
            InterstitialDialog.this.negativeListener.onClick(InterstitialDialog.this, -2);
            InterstitialDialog.this.negativeButton.setOnClickListener((View.OnClickListener) null);
            InterstitialDialog.this.negativeButton.postDelayed(new Runnable() {
                public void run() {
                    InterstitialDialog.this.trackClicked();
                    InterstitialDialog.this.negativeButton.setOnClickListener(InterstitialDialog.this.negativeClickListener);
                }
            }, 2000L);
        }
    };

    /**
     * Same tap handling as the negative button, but reports which = -3 to neutralListener. The
     * click is logged, and the listener reattached, 2000 ms later.
     */
    private View.OnClickListener neutralClickListener = new View.OnClickListener() {
        public void onClick(View paramAnonymousView) {
            InterstitialDialog.this.neutralListener.onClick(InterstitialDialog.this, -3);
            InterstitialDialog.this.neutralButton.setOnClickListener((View.OnClickListener) null);
            InterstitialDialog.this.neutralButton.postDelayed(new Runnable() {
                public void run() {
                    InterstitialDialog.this.trackClicked();
                    InterstitialDialog.this.neutralButton.setOnClickListener(InterstitialDialog.this.neutralClickListener);
                }
            }, 2000L);
        }
    };

    /**
     * Logs a dismissal before anything else, so it is tracked whether or not a close listener is
     * set.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            InterstitialDialog.this.trackDismissed();

            // With no close listener the dialog cancels itself, and cancel() goes through the
            // animated dismiss(). The button is disabled so repeated taps during the slide-out do
            // nothing; show() enables it again.
            if(closeListener == null) {
                InterstitialDialog.this.cancel();
                closeButton.setEnabled(false);
            }
            else {
                // A custom close listener receives which = -3, the same value the neutral button
                // reports, and the dialog is not dismissed here.
                closeListener.onClick(InterstitialDialog.this, -3);
            }
        }
    };

    private Button neutralButton;

    private DismissCallback dismissCallback;

    private DialogInterface.OnClickListener negativeListener;

    /**
     * Attached only to the hide slide set (see createSlideAnimation). When the slide-out ends it
     * posts the real window dismiss 10 ms later on the title view, instead of doing it inside the
     * animation callback. dismissCallback is notified right after the window is gone.
     */
    private Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation paramAnimation) {
            InterstitialDialog.this.titleView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InterstitialDialog.this.finishDismiss();
                    if(dismissCallback != null)
                    {
                        dismissCallback.onDismissed();
                    }
                }
            }, 10L);
        }

        public void onAnimationRepeat(Animation paramAnimation) {
        }

        public void onAnimationStart(Animation paramAnimation) {
        }
    };
    /**
     * Built once in the constructor and reused for every dismiss. Its initialized state is what
     * dismiss() checks to ignore repeat calls.
     */
    private Animation hideAnimation;

    private DialogInterface.OnClickListener neutralListener;

    /**
     * Final because it is only set in the constructor. animateTransition animates it together with
     * the background.
     */
    private final View footerView;

    private DialogInterface.OnClickListener positiveListener;

    private View.OnClickListener positiveClickListener = new View.OnClickListener() {
        public void onClick(View paramView) {
            InterstitialDialog.this.positiveListener.onClick(InterstitialDialog.this, -1);
            InterstitialDialog.this.positiveButton.setOnClickListener((View.OnClickListener) null);
            InterstitialDialog.this.positiveButton.postDelayed(new Runnable() {
                public void run() {
                    InterstitialDialog.this.trackClicked();
                    InterstitialDialog.this.positiveButton.setOnClickListener(InterstitialDialog.this.positiveClickListener);
                }
            }, 2000L);
        }
    };


    /**
     * Slide-in set played on contentView by show(); the hide animation is played on container
     * instead.
     */
    private AnimationSet showAnimation;

    private DialogInterface.OnClickListener closeListener;

    private ImageView iconView;

    private TextView messageView;

    private TextView subtitleView;

    private TextView titleView;

    private ImageButton closeButton;

    private Button positiveButton;

    private Button negativeButton;


    /**
     * Together with trackingEnabled this picks the analytics path: campaign events when true,
     * message events when false. Nothing is logged when trackingEnabled is false.
     */
    private boolean isCampaign;

    private boolean trackingEnabled;

    private String campaignId;

    private String campaignName;

    private CampaignOffer campaign;

    /**
     * Requires a non-null button text for the button layout to be chosen. The buttons themselves
     * are configured afterwards by Builder.build(), so a dialog built here alone has no working
     * buttons.
     */
    protected InterstitialDialog(
            Context context,
            CharSequence title,
            CharSequence message,
            CharSequence subTitle,
            @Nullable Integer iconResId,
            View customView,
            CharSequence positiveText,
            CharSequence negativeText,
            CharSequence neutralText,
            @Nullable DismissCallback dismissCallback,
            boolean isCampaign,
            boolean trackingEnabled,
            String campaignId,
            String campaignName,
            CampaignOffer campaign) {
        super(context, StyleIds.styleDialogTheme);
        // The buttons layout is chosen if any button text is non-null, even an empty one. The
        // setXxxButton methods look their buttons up in this layout, so they need it.
        setContentView(
                positiveText != null ||
                        negativeText != null ||
                        neutralText != null ? LayoutIds.dialogWithButtons : LayoutIds.dialogWithoutButtons);

        this.container = (RelativeLayout)findViewById(ViewIds.container);
        this.dismissCallback = dismissCallback;
        this.titleView = (TextView)findViewById(ViewIds.title);
        this.titleView.setText(title);
        this.messageView = (TextView)findViewById(ViewIds.message);
        this.subtitleView = findViewById(ViewIds.subtitle);
        // The message and subtitle views are only made visible for non-empty text; otherwise they
        // keep the layout's own visibility.
        if ((message != null) && (message.length() > 0)) {
            this.messageView.setText(message);
            this.messageView.setVisibility(View.VISIBLE);
        }
        if ((subTitle != null) && (subTitle.length() > 0)) {
            this.subtitleView.setVisibility(View.VISIBLE);
            this.subtitleView.setText(subTitle);
        }
        this.contentView = findViewById(ViewIds.content);
        this.backgroundView = findViewById(ViewIds.background);
        this.footerView = findViewById(ViewIds.footer);
        this.closeButton = (ImageButton)findViewById(ViewIds.closeButton);
        this.closeButton.setOnClickListener(closeClickListener);
        this.iconView = (ImageView)findViewById(ViewIds.icon);
        // A null icon id leaves the icon view untouched, which is why the Builder stores the id as
        // a boxed Integer.
        if (iconResId != null) {
            this.iconView.setVisibility(View.VISIBLE);
            this.iconView.setImageResource(iconResId.intValue());
        }
        // The container is looked up only when a custom view is given, so customViewContainer
        // stays null otherwise.
        if (customView != null) {
            this.customViewContainer = (FrameLayout)findViewById(ViewIds.customViewContainer);
            this.customViewContainer.addView(customView);
            this.customViewContainer.setVisibility(View.VISIBLE);
        }
        // The animations are created before the window setup and before any show(), so dismiss()
        // and show() can rely on them being non-null.
        createAnimations();
        Window w = getWindow();
        // A color of 0 makes the window background fully transparent. Clearing flag 2
        // (FLAG_DIM_BEHIND) stops the system dimming behind it. Setting the layout to -1, -1
        // (MATCH_PARENT) lets the layout fill the screen.
        w.setBackgroundDrawable(new ColorDrawable(0));
        w.clearFlags(2);
        w.setLayout(-1, -1);

        // The tracking fields are assigned last; they are first read in show() or on a click, both
        // of which come after construction.
        this.isCampaign = isCampaign;
        this.trackingEnabled = trackingEnabled;
        this.campaignId = campaignId;
        this.campaignName = campaignName;
        this.campaign = campaign;
    }


    /**
     * Resolves an integer resource id to its value. Every animation duration in this class is read
     * this way, so Dimens holds resource ids, not milliseconds.
     */
    private int getIntegerResource(@IntegerRes int paramInt) {
        return getContext().getResources().getInteger(paramInt);
    }

    /**
     * Called on every show(), so showing the same dialog twice logs two receive events.
     */
    private void trackReceived() {
        if(trackingEnabled)
            if(isCampaign) {
                trackCampaignEvent(DialogEvent.RECEIVE_EVENT);
            } else {
                AnalyticsTracker.logMessageEvent(
                        "interstitial received",
                        "interstitial message",
                        "Interstitial UI - Message Received",
                        AppInfo.getAppName(),
                        AppInfo.getAppVersion(),
                        "message_receive");
            }
    }

    /**
     * Checks isCampaign again, so calling it for a plain message logs nothing. Each case passes
     * its event key twice, plus the campaign id, name and offer given at construction. Any other
     * enum value falls to default and is ignored.
     */
    private void trackCampaignEvent(DialogEvent event) {
        if (isCampaign) {
            switch (event) {
                case RECEIVE_EVENT:
                    AnalyticsTracker.logCampaignEvent(
                            "interstitial received",
                            "interstitial message",
                            "Interstitial UI - Campaign Offer Received",
                            AppInfo.getAppName(),
                            AppInfo.getAppVersion(),
                            "campaign_receive",
                            "campaign_receive",
                            campaignId,
                            campaignName,
                            campaign);
                    break;
                case SHOW_EVENT:
                    AnalyticsTracker.logCampaignEvent(
                            "interstitial viewed",
                            "interstitial message",
                            "Interstitial UI - Campaign Offer Viewed",
                            AppInfo.getAppName(),
                            AppInfo.getAppVersion(),
                            "campaign_view",
                            "campaign_view",
                            campaignId,
                            campaignName,
                            campaign);
                    break;
                case CLICK_EVENT:
                    AnalyticsTracker.logCampaignEvent(
                            "interstitial clicked",
                            "interstitial message",
                            "Interstitial UI - Campaign Offer Clicked",
                            AppInfo.getAppName(),
                            AppInfo.getAppVersion(),
                            "campaign_click",
                            "campaign_click",
                            campaignId,
                            campaignName,
                            campaign);
                    break;
                case DISMISS_EVENT:
                    AnalyticsTracker.logCampaignEvent(
                            "interstitial discarded",
                            "interstitial message",
                            "Interstitial UI - Campaign Offer Dismissed",
                            AppInfo.getAppName(),
                            AppInfo.getAppVersion(),
                            "campaign_dismiss",
                            "campaign_dismiss",
                            campaignId,
                            campaignName,
                            campaign);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Plays the secondary show or hide effects. true loads the animation with id
     * AttrIds.attrBackground and the show duration; false loads AttrIds.attrTextColor and the hide
     * duration.
     */
    private void animateTransition(boolean paramBoolean) {
        Animation localAnimation1;
        Animation localAnimation2;
        int i;
        if (paramBoolean) {
            // The same resource is loaded twice so the two instances can have separate durations.
            // The first is shared by the background and footer, the second by the close button and
            // title, which run on the title duration.
            localAnimation1 = AnimationUtils.loadAnimation(getContext(), AttrIds.attrBackground);
            localAnimation2 = AnimationUtils.loadAnimation(getContext(), AttrIds.attrBackground);
            i = Dimens.showDuration;
        } else {
            localAnimation1 = AnimationUtils.loadAnimation(getContext(), AttrIds.attrTextColor);
            localAnimation2 = AnimationUtils.loadAnimation(getContext(), AttrIds.attrTextColor);
            i = Dimens.hideDuration;
        }
        localAnimation1.setDuration(getIntegerResource(i));
        localAnimation2.setDuration(getIntegerResource(Dimens.titleDuration));
        this.backgroundView.startAnimation(localAnimation1);
        this.footerView.startAnimation(localAnimation1);
        this.closeButton.startAnimation(localAnimation2);
        this.titleView.startAnimation(localAnimation2);
        // When the title/close animation ends, an empty title is set to GONE. The listener is
        // attached right after startAnimation, before the animation runs on the next draw.
        localAnimation2.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationEnd(Animation paramAnonymousAnimation) {
                if (TextUtils.isEmpty(InterstitialDialog.this.titleView.getText().toString())) {
                    InterstitialDialog.this.titleView.setVisibility(View.GONE);
                }
            }

            public void onAnimationRepeat(Animation paramAnonymousAnimation) {
            }

            public void onAnimationStart(Animation paramAnonymousAnimation) {
            }
        });
    }

    /**
     * Builds a vertical slide as long as the screen height. true slides in from below to the
     * resting position; false slides from rest down off the screen.
     */
    private AnimationSet createSlideAnimation(boolean paramBoolean)
    {
        // false means each child keeps its own interpolator rather than sharing the set's.
        AnimationSet localAnimationSet = new AnimationSet(false);
        // Converts the screen height from dp to pixels. For example, density 2.0 and 640 dp give f
        // = 1280 px, so the show slide starts 1280 px below rest and the hide slide ends 1280 px
        // below.
        float f = getContext().getResources().getDisplayMetrics().density * getContext().getResources().getConfiguration().screenHeightDp;
        Animation localObject;
        if (paramBoolean) {
            // slides in from below the screen
            localObject = new TranslateAnimation(0.0F, 0.0F, f, 0.0F);
        } else {
            // slides out below the screen and finishes the dismiss when done
            localObject = new TranslateAnimation(0.0F, 0.0F, 0.0F, f);
            // Only the hide set gets the listener that finishes the dismiss. The show set ends
            // without a callback.
            localAnimationSet.setAnimationListener(this.hideAnimationListener);
        }
        localObject.setInterpolator(new DecelerateExponentialInterpolator());
        localObject.setDuration(getIntegerResource(Dimens.slideDuration));
        localAnimationSet.addAnimation(localObject);
        return localAnimationSet;
    }

    /**
     * Logs a view event on every show(), right after the receive event; it is skipped entirely
     * when tracking is off.
     */
    private void trackViewed() {

        if(trackingEnabled) {
            if (isCampaign) {
                trackCampaignEvent(DialogEvent.SHOW_EVENT);
            } else {
                AnalyticsTracker.logMessageEvent(
                        "interstitial viewed",
                        "interstitial message",
                        "Interstitial UI - Message Viewed",
                        AppInfo.getAppName(),
                        AppInfo.getAppVersion(),
                        "message_view");
            }
        }
    }

    /**
     * Called only from the button runnables, 2000 ms after the tap, not from the close button.
     */
    private void trackClicked() {
        if(trackingEnabled) {
            if (isCampaign) {
                trackCampaignEvent(DialogEvent.CLICK_EVENT);
            } else {
                AnalyticsTracker.logMessageEvent(
                        "interstitial clicked",
                        "interstitial message",
                        "Interstitial UI - Message Clicked",
                        AppInfo.getAppName(),
                        AppInfo.getAppVersion(),
                        "message_click");
            }
        }
    }

    /**
     * Called only from the close button handler, so a back press or an outside touch logs no
     * dismissal here.
     */
    private void trackDismissed() {
        if(trackingEnabled) {
            if (isCampaign) {
                trackCampaignEvent(DialogEvent.DISMISS_EVENT);
            } else {
                AnalyticsTracker.logMessageEvent(
                        "interstitial discarded",
                        "interstitial message",
                        "Interstitial UI - Message Dismissed",
                        AppInfo.getAppName(),
                        AppInfo.getAppVersion(),
                        "message_dismiss");
            }
        }
    }

    private void createAnimations() {
        showAnimation = createSlideAnimation(true);
        hideAnimation = createSlideAnimation(false);
    }

    /**
     * Calls the platform dismiss directly. Calling this.dismiss() from the animation listener
     * would go through the override and try to start the hide animation again.
     */
    private void finishDismiss() {
        super.dismiss();
    }

    /**
     * Looks the close button up again, wires the shared close handler and shows the button. From
     * then on a tap is routed to paramOnClickListener instead of cancelling. Builder.build() then
     * calls setCloseButtonVisible, which decides final visibility.
     */
    public void setCloseButtonListener(DialogInterface.OnClickListener paramOnClickListener) {
        this.closeButton = ((ImageButton)findViewById(ViewIds.closeButton));
        this.closeButton.setOnClickListener(closeClickListener);
        this.closeButton.setVisibility(View.VISIBLE);
        this.closeListener = paramOnClickListener;
    }

    /**
     * 0 is View.VISIBLE and 8 is View.GONE, so a hidden close button takes no space.
     */
    public void setCloseButtonVisible(boolean paramBoolean) {
        int i = 0;
        ImageButton localImageButton = this.closeButton;
        if (!paramBoolean) {
            i = 8;
        }
        localImageButton.setVisibility(i);
    }

    /**
     * Expects the buttons layout, which the constructor picks when any button text is non-null.
     * Replaces any earlier listener, and the dialog is passed as the DialogInterface.
     */
    public void setNegativeButton(CharSequence paramCharSequence, DialogInterface.OnClickListener paramOnClickListener) {
        this.negativeButton = ((Button)findViewById(ViewIds.negativeButton));
        this.negativeButton.setText(paramCharSequence);
        this.negativeButton.setOnClickListener(this.negativeClickListener);
        this.negativeButton.setVisibility(View.VISIBLE);
        this.negativeListener = paramOnClickListener;
    }

    /**
     * Same precondition as setNegativeButton; the button reports which = -3 through
     * neutralClickListener.
     */
    public void setNeutralButton(CharSequence paramCharSequence, DialogInterface.OnClickListener paramOnClickListener) {
        this.neutralButton = ((Button)findViewById(ViewIds.neutralButton));
        this.neutralButton.setText(paramCharSequence);
        this.neutralButton.setOnClickListener(this.neutralClickListener);
        this.neutralButton.setVisibility(View.VISIBLE);
        this.neutralListener = paramOnClickListener;
    }

    /**
     * Same precondition as the other buttons; taps reach paramOnClickListener with which = -1
     * through positiveClickListener.
     */
    public void setPositiveButton(CharSequence paramCharSequence, DialogInterface.OnClickListener paramOnClickListener) {
        this.positiveButton = ((Button) findViewById(ViewIds.positiveButton));
        this.positiveButton.setText(paramCharSequence);
        this.positiveButton.setOnClickListener(positiveClickListener);
        this.positiveButton.setVisibility(View.VISIBLE);
        this.positiveListener = paramOnClickListener;
    }

    /**
     * Starts the slide-out instead of closing at once; the window is closed later by
     * hideAnimationListener. The hide animation becomes initialized once it starts running, so
     * further calls while it plays, or after it finished, return early until show() resets it.
     */
    @Override
    public void dismiss() {
        if ((this.hideAnimation == null) || (this.hideAnimation.isInitialized())) {
            return;
        }
        this.container.startAnimation(this.hideAnimation);
        // The background, footer, close button and title animate out alongside the container
        // slide.
        animateTransition(false);
    }

    /**
     * The platform back handling cancels the dialog when it is cancelable, which reaches the
     * animated dismiss() above.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Also ties the close button's visibility to cancelability. In build(), setCloseButtonVisible
     * runs after this and overrides it; for example, cancelable true with closeButtonVisible false
     * leaves the button GONE.
     */
    @Override
    public void setCancelable(boolean paramBoolean) {
        super.setCancelable(paramBoolean);
        ImageButton localImageButton = this.closeButton;
        int i;
        if (paramBoolean) {
            i = View.VISIBLE;
        }
        else {
            i = View.GONE;
        }
        localImageButton.setVisibility(i);
    }

    /**
     * Returns quietly if called before the constructor has looked up titleView. An id of -1 is
     * treated as "no title" and hides the view.
     */
    @Override
    public void setTitle(@StringRes int paramInt) {
        if (this.titleView == null) {
            return;
        }
        if (paramInt == -1) {
            this.titleView.setVisibility(View.GONE);
            return;
        }
        this.titleView.setVisibility(View.VISIBLE);
        this.titleView.setText(paramInt);
    }

    /**
     * A null or empty title hides the view instead of showing blank text. Text is set before the
     * view is made visible.
     */
    @Override
    public void setTitle(CharSequence paramCharSequence) {
        if (this.titleView == null) {
            return;
        }
        if ((paramCharSequence == null) || (TextUtils.isEmpty(paramCharSequence))) {
            this.titleView.setVisibility(View.GONE);
            return;
        }
        this.titleView.setText(paramCharSequence);
        this.titleView.setVisibility(View.VISIBLE);
    }

    /**
     * The window is shown first so the views are attached before any animation starts.
     */
    @Override
    public void show() {
        super.show();
        // Clears the hide animation's initialized state so dismiss() works again after an earlier
        // dismiss of this same dialog.
        this.hideAnimation.reset();
        // Receive is logged before view on every show(), in that order.
        trackReceived();
        trackViewed();
        this.contentView.startAnimation(showAnimation);
        animateTransition(true);
        // Re-enables the close button, which the close handler disabled on its last cancel.
        if (closeButton != null) {
            closeButton.setEnabled(true);
        }
    }

    /**
     * Collects dialog settings and hands them to the protected constructor in build(). Any setting
     * left unset keeps the default shown on its field.
     */
    public static class Builder {

        private DialogInterface.OnClickListener closeListener;

        private DismissCallback dismissCallback;

        private DialogInterface.OnClickListener negativeListener;

        private CharSequence negativeText;

        private DialogInterface.OnClickListener neutralListener;

        private CharSequence neutralText;

        private DialogInterface.OnClickListener positiveListener;

        private CharSequence positiveText;

        private CharSequence message;

        private CharSequence subtitle;

        private CharSequence title;

        private Integer iconResource;

        private View customView;

        private Context context;

        /**
         * Defaults give a cancelable dialog with a visible close button, tracked as a plain
         * message with empty campaign id and name strings.
         */
        private boolean cancelable = true;

        private boolean closeButtonVisible = true;

        private boolean isCampaign = false;

        private boolean trackingEnabled = true;

        private String campaignId = "";

        private String campaignName = "";

        private CampaignOffer campaign;

        /**
         * @param context of interstitial builder
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Each button is added only when its text is non-empty and its listener non-null. A text
         * that is non-null but empty still makes the constructor choose the buttons layout,
         * leaving that button unset.
         */
        public InterstitialDialog build() {
            InterstitialDialog localInterstitialDialog =
                    new InterstitialDialog(
                            context,
                            title,
                            message,
                            subtitle,
                            iconResource,
                            customView,
                            positiveText,
                            negativeText,
                            neutralText,
                            dismissCallback,
                            isCampaign,
                            trackingEnabled,
                            campaignId,
                            campaignName,
                            campaign);

            if ((positiveText != null) && (positiveText.length() > 0) && (positiveListener != null))
                localInterstitialDialog.setPositiveButton(positiveText, positiveListener);
            if ((negativeText != null) && (negativeText.length() > 0) && (negativeListener != null))
                localInterstitialDialog.setNegativeButton(negativeText, negativeListener);
            if ((neutralText != null) && (neutralText.length() > 0) && (neutralListener != null))
                localInterstitialDialog.setNeutralButton(neutralText, neutralListener);
            // A close listener replaces the default cancel-on-close behavior.
            if (closeListener != null)
                localInterstitialDialog.setCloseButtonListener(closeListener);
            // The order matters: closeButtonVisible is applied after cancelable, so it decides the
            // close button's final visibility.
            localInterstitialDialog.setCancelable(cancelable);
            localInterstitialDialog.setCloseButtonVisible(closeButtonVisible);
            return localInterstitialDialog;
        }

        public Builder setCloseListener(DialogInterface.OnClickListener paramOnClickListener) {
            this.closeListener = paramOnClickListener;
            return this;
        }

        public Builder setCustomView(View paramView) {
            this.customView = paramView;
            return this;
        }

        /**
         * Stores the id boxed, so an unset icon stays null and the constructor leaves the icon
         * view alone.
         */
        public Builder setIconResource(@DrawableRes int paramInt) {
            this.iconResource = Integer.valueOf(paramInt);
            return this;
        }

        public Builder setMessage(CharSequence paramCharSequence) {
            this.message = paramCharSequence;
            return this;
        }

        /**
         * Takes effect only if both the text is non-empty and the listener is non-null when
         * build() runs.
         */
        public Builder setPositiveButton(CharSequence paramCharSequence, DialogInterface.OnClickListener paramOnClickListener) {
            this.positiveText = paramCharSequence;
            this.positiveListener = paramOnClickListener;
            return this;
        }

        /**
         * The text goes to the constructor, where it is set as given. An empty title is set to
         * GONE after the show animation ends.
         */
        public Builder setTitle(CharSequence paramCharSequence) {
            this.title = paramCharSequence;
            return this;
        }
    }


}
