/*
 * Builds a shared overlay screen: onCreateView inflates one fixed layout holding a title, a close
 * button, a scrollable content area and a support orb, then fills the content from the subclass's
 * createContent and the title from getTitle. When the page model from the link context enables
 * 24/7 support, the orb appears through a timed intro animation and opens a support popup when
 * tapped; in every other case it is removed from the layout. A close runs through closeWithMode:
 * it first delivers any callback, then dismisses by the chosen CloseMode, then calls onClosed. The
 * close button reaches it through closeWithDefault, and only when canClose allows.
 */
package com.ixvoza.mCare.ui.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import java.util.ArrayList;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.MCareApplication;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.analytics.OmnitureReplacer;
import com.ixvoza.mCare.links.LinkContext;
import com.ixvoza.mCare.model.MenuEntry;
import com.ixvoza.mCare.model.types.SupportTab;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.BaseFragment;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.custom.HomeSupportOrbView;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.TimerRunner;
import com.ixvoza.mCare.utils.debug.AppLogger;

public abstract class AbstractOverlayFragment extends BaseFragment
{
    /**
     * Read once when the class loads, so every instance shares the same delay before the support
     * orb's intro animation.
     */
    protected static final long initialDelayMs;

    static
    {
        // The static block runs on first use of the class, so the application instance must
        // already exist and hold its resources.
        Resources resources = MCareApplication.getInstance().getResources();
        initialDelayMs = resources.getInteger(R.integer.tm_support_button_initial_delay_ms);
        resources.getInteger(R.integer.tm_support_button_reappear_delay_ms);

    }

    protected ScrollView scrollView;
    protected MCareTextView titleView;
    protected LinearLayout contentContainer;
    protected RelativeLayout overlayLayout;
    protected ImageButton closeButton;
    protected HomeSupportOrbView supportOrb;
    /**
     * Created only when 24/7 support is enabled; in every other case it stays null.
     */
    protected TimerRunner supportOrbTimer;

    /**
     * Set in onCreateView from the link context; it stays null when there is no link context or
     * the context has no page model.
     */
    protected MenuEntry pageModel;

    /**
     * Used by closeWithDefault, and so by the close button, until setCloseMode replaces it.
     */
    private CloseMode closeMode = CloseMode.CLEARSTACK;

    /** The screen name and replacers that a subclass tracks, read from its arguments. */
    protected String mOmnitureTrackingScreen;
    protected ArrayList<OmnitureReplacer> mOmnitureTrackingReplacers;

    /**
     * When set, it is delivered at the start of every closeWithMode, before any fragment is
     * removed.
     */
    @Deprecated
    private ResultCallback2 callback;

    /**
     * Called once per onCreateView, after the content view has been added.
     */
    public abstract String getTitle();


    /**
     * Final, so subclasses shape the screen only through createContent and getTitle.
     */
    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        overlayLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_overlay, container, false);
        // The title, close button and content views are looked up inside the scroll view, but the
        // orb is looked up on the root, so it stays put while the content scrolls.
        scrollView = (ScrollView) overlayLayout.findViewById(R.id.fragment_overlay_scrollview);
        titleView = (MCareTextView) scrollView.findViewById(R.id.fragment_overlay_header_title);
        LinearLayout contentLinearLayout = (LinearLayout) scrollView.findViewById(R.id.fragment_overlay_content_linearlayout);
        closeButton = (ImageButton) scrollView.findViewById(R.id.fragment_overlay_header_close_button);
        contentContainer = (LinearLayout) scrollView.findViewById(R.id.fragment_overlay_content_main);
        supportOrb = (HomeSupportOrbView) overlayLayout.findViewById(R.id.fragment_overlay_support_button);

        // INVISIBLE keeps the orb's space in the layout until the intro animation shows it; each
        // branch without support switches it to GONE instead.
        supportOrb.setVisibility(View.INVISIBLE);
        closeButton.setOnClickListener(closeClickListener);

        // The returned view is added to contentContainer next, so it must not already have a
        // parent; addView throws if it does.
        View contentView = createContent(inflater, contentContainer, savedInstanceState);

        contentContainer.addView(contentView);

        // Set after createContent, so a subclass may derive its title from state it prepared while
        // building the content.
        titleView.setText(getTitle());

        LinkContext linkContext = LinkContext.fromFragment(this);

        // The orb survives only if the link context, its page model and the 24/7 support data are
        // all present and support is enabled; a missing link at any level hides it.
        if (linkContext != null)
        {
            pageModel = linkContext.getPageModel();

            if (pageModel != null)
            {
                if (pageModel.getTwentyFourSevenSupport() != null)
                {
                    if (pageModel.getTwentyFourSevenSupport().isSupportEnabled())
                    {
                        // 24/7 SUPPORT POP-UP
                        supportOrbTimer = new TimerRunner(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                supportOrb.startIntroAnimation();
                            }
                        }, true);

                        // The listener is attached before the timer is scheduled, so the orb
                        // reacts to taps as soon as it appears.
                        supportOrb.setOnOpenSupportClickListener(supportClickListener);
                        supportOrbTimer.schedule(initialDelayMs);
                    } else
                    {
                        supportOrb.setVisibility(View.GONE);
                    }

                } else
                {
                    supportOrb.setVisibility(View.GONE);
                }
            } else
            {
                supportOrb.setVisibility(View.GONE);
            }
        } else
        {
            supportOrb.setVisibility(View.GONE);
        }

        return overlayLayout;
    }


    protected View.OnClickListener closeClickListener = new View.OnClickListener()
    {
        // The close is tracked only when canClose allows it, so a blocked tap records no event.
        @Override
        public void onClick(View v)
        {
            if (canClose())
            {
                eventTracker.trackScreenEvent(getScreenName(), "close");
                closeWithDefault();
            }
        }
    };

    /**
     * Registered only when pageModel is non-null, so it is not null-checked here.
     */
    protected View.OnClickListener supportClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {

            eventTracker.trackScreenEvent(getScreenName(), "assistance");
            analyticsTracker.trackClick(analyticsTracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_OPEN_HELP_BALLON), AbstractOverlayFragment.this);

            // The popup always gets the tapped view's id and the fixed title "FAQs"; the support
            // fields below are added only when the page model supplies them.
            Bundle args = new Bundle();
            args.putInt("BUTTON_RES_ID", view.getId());
            args.putString("TITLE", "FAQs");
            if (pageModel.getTwentyFourSevenSupport() != null)
            {
                // The tab travels as its enum ordinal, so the reader must map it back, and
                // reordering SupportTab would change which tab opens; null and _UNKNOWN leave the
                // key out.
                if (pageModel.getTwentyFourSevenSupport().getDefaultTabEnum() != null && pageModel.getTwentyFourSevenSupport().getDefaultTabEnum() != SupportTab._UNKNOWN)
                {
                    args.putInt("SUPPORT_DEFAULT_TAB", pageModel.getTwentyFourSevenSupport().getDefaultTabEnum().ordinal());
                }

                // Null and empty strings are treated alike: either one leaves the key out of the
                // arguments.
                if (!StringUtils.isNullOrEmpty(pageModel.getTwentyFourSevenSupport().getFaqUrl()))
                {
                    args.putString("SUPPORT_DEFAULT_URL", pageModel.getTwentyFourSevenSupport().getFaqUrl());
                }

                if (!StringUtils.isNullOrEmpty(pageModel.getTwentyFourSevenSupport().getIvrCall()))
                {
                    args.putString("SUPPORT_CALL_NUMBER", pageModel.getTwentyFourSevenSupport().getIvrCall());
                }

                if (!StringUtils.isNullOrEmpty(pageModel.getTwentyFourSevenSupport().getIvrCampaign()))
                {
                    args.putString("SUPPORT_IVR_CAMPAIGN", pageModel.getTwentyFourSevenSupport().getIvrCampaign());
                }
            }

            SupportPopupFragment supportPopup = new SupportPopupFragment();
            supportPopup.setArguments(args);
            showFragment(supportPopup);

        }
    };

    @NonNull
    public abstract View createContent(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);


    /**
     * Puts the loading indicator over the whole overlay layout; showOverlay removes it, so the two
     * calls are meant to be paired around a request.
     */
    public void hideOverlay()
    {
        showLoadingOn(overlayLayout);
    }


    public void showOverlay()
    {
        hideLoadingOn(overlayLayout);
    }


    /**
     * Hook checked only by the close button; closeWithMode and closeWithDefault do not consult it
     * when called directly.
     */
    public boolean canClose()
    {
        return true;
    }


    /**
     * closes this Fragment (and if needed the overlay as well)
     */
    public void closeWithMode(CloseMode mode)
    {
        // The callback receives whatever status was last set; with no setStatus call it reports
        // canceled.
        if (callback != null)
        {
            callback.deliver();
        }

        switch(mode)
        {
            case POP:
            {
                AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Closing via Popping fragment");
                closeFragment();
            }
            break;
            case CLEARSTACK:
            {
                AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Closing via CLEARSTACK");
                clearBackStack();
            }
            break;
            case TRANSACTION:
            {
                AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Closing via TRANSACTION");
                try
                {
                    // commitAllowingStateLoss lets the removal go through even after the state has
                    // been saved; any exception is only logged.
                    getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                } catch(Exception e)
                {
                    AppLogger.logErrorWithThrowable(AppLogger.LogCategory.UI, "error removing fragment", e);
                } finally
                {
                    // In the finally block, so the parent hears of the close with -1 codes even
                    // when the removal threw.
                    notifyClosed(-1, -1);
                }
            }
            break;
            // goes back to the last Marker2 fragment in the stack, else clears the whole stack
            case CLEARSTACK_TO_LAST_MENU_FRAGMENT:
                AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Closing via CLEARSTACK_TO_LAST_MENU_FRAGMENT");

                // Arguments: keep the Marker2 fragment itself, accept subclasses of it, and use
                // the last match; only when nothing matches is the whole stack cleared.
                boolean foundMarker2 = popBackStackTo(Marker2.class, false, true, true);
                if(!foundMarker2) {
                    AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Did not find any MenuFragment! Closing all stack");
                    clearBackStack();
                }
            break;
        }
        onClosed();
    }


    /**
     * Pops the fragments of this overlay's flipper down to the last (useLastMatch) or first
     * fragment of the class (withSubclasses: instances of it), that one too when includeFragment.
     * False when nothing matched.
     */
    protected boolean popBackStackTo(Class<?> clazz, boolean includeFragment, boolean withSubclasses, boolean useLastMatch)
    {
        // Also false, with nothing popped, when there is no flipper or the activity is not an
        // ActivityBase; -1 is passed for both request and result codes.
        ViewFlipper flipper = getFlipper();
        return flipper != null && getActivity() instanceof ActivityBase
                && ((ActivityBase) getActivity()).popFragmentsToClass(flipper, clazz, -1, -1, includeFragment, withSubclasses, useLastMatch);
    }


    /**
     * Hands the close on to the parent screen, as a child result.
     */
    protected void notifyClosed(int requestCode, int resultCode)
    {
        // Only a parent that is a BaseFragment is told; with any other parent, or none, the close
        // goes unreported.
        if (getParentFragment() instanceof BaseFragment)
        {
            ((BaseFragment) getParentFragment()).onChildResult(this, requestCode, resultCode, false);
        }
    }


    /**
     * Called after every close, whatever the mode. Subclasses override it.
     */
    protected void onClosed()
    {
    }


    /**
     * Affects only later closeWithDefault calls, including those from the close button;
     * closeWithMode takes its mode as an argument.
     */
    public void setCloseMode(CloseMode closeMode)
    {
        this.closeMode = closeMode;
    }


    /**
     * closes this Fragment (and if needed the overlay as well) using the predefined CloseMode
     */
    public void closeWithDefault()
    {
        closeWithMode(closeMode);
    }


    /**
     * TRANSACTION removes just this fragment and reports it to the parent, POP closes this
     * fragment, CLEARSTACK clears the back stack, and CLEARSTACK_TO_LAST_MENU_FRAGMENT pops back
     * to the last Marker2 fragment.
     */
    public enum CloseMode
    { TRANSACTION, CLEARSTACK, POP,
        CLEARSTACK_TO_LAST_MENU_FRAGMENT
    }


    /**
     * Dereferences the callback, so setCallback must have been called first.
     */
    @Deprecated
    protected void setCallbackStatus(ResultCallback2.CallbackStatus status)
    {
        this.callback.setStatus(status);
    }


    @Deprecated
    public void setCallback(ResultCallback2 callback)
    {
        this.callback = callback;
    }


    /**
     * The status starts as canceled, so a close with no setStatus call reports canceled along with
     * the current result.
     */
    @Deprecated
    public static abstract class ResultCallback2<T>
    {
        @Deprecated
        T result;
        CallbackStatus status;


        public ResultCallback2()
        {
            status = CallbackStatus.canceled;
        }


        /**
         * Passes the current status and result to onResult; since closeWithMode delivers on every
         * call, a repeated close delivers more than once.
         */
        @Deprecated
        public void deliver()
        {
            onResult(status, result);
        }


        @Deprecated
        public void setStatus(CallbackStatus status)
        {
            this.status = status;
        }


        @Deprecated
        public abstract void onResult(CallbackStatus status, T result);


        @Deprecated
        public enum CallbackStatus
        {
            canceled,
            success,
            error
        }

    }
}
