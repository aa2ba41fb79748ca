/*
 * Shows a horizontally paged row of cards: a welcome card kept at index 0, followed by campaign
 * cards built from at most MAX_NOTIFICATIONS notification ids per update. updateNotifications
 * compares the incoming ids with mFragmentsIds and calls addMessage and removeMessage, which keep
 * mFragments and mFragmentsIds as parallel lists and report each change to the pager adapter.
 * PageScroller lengthens pager scroll durations, tracks the selected page and whether the pager is
 * on screen, and tells each card whether it is the one currently shown. An intro timer started by
 * playIntroAnimation auto-advances the pager unless the user selects a page first, and the page
 * indicator is shown only while two or more cards exist.
 */
package com.ixvoza.mCare.ui.custom;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.events.NotificationEventType;
import com.ixvoza.mCare.model.PushNotification;
import com.ixvoza.mCare.model.PushNotificationType;
import com.ixvoza.mCare.utils.CollectionUtils;
import com.ixvoza.mCare.utils.CountdownTimer;
import com.ixvoza.mCare.utils.ListDiff;
import com.ixvoza.mCare.utils.anim.SpringInterpolator;
import com.ixvoza.mCare.utils.logging.AppLogger;
import com.ixvoza.mCare.ui.base.BaseActivity;
import com.ixvoza.mCare.ui.base.BaseFragmentPagerAdapter;
import com.ixvoza.mCare.ui.base.MCareLinearLayout;
import com.ixvoza.mCare.ui.base.MCareViewPager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HomeVoiceOfVodafoneView extends MCareLinearLayout {

    /**
     * Multipliers applied by PageScroller.startScroll to the duration the pager asks for: the
     * normal factor covers user-driven settling, and the larger one covers automatic jumps such as
     * the intro advance or a removal.
     */
    protected final static float SCROLLER_DURATION_FACTOR = 6f;
    protected final static float SCROLLER_AUTO_DURATION_FACTOR = 16f;

    protected final static int INTRO_TIMER_DURATION_MS = 5000;

    /**
     * At least this fraction of the pager must remain on screen for it to count as visible;
     * updateVisibility turns it into the test top / height < 0.2.
     */
    protected final static float VISIBILITY_DETECTION_THRESHOLD_PERCENTAGE = 0.8f;

    /**
     * Upper bound on how many notification ids updateNotifications turns into campaign cards in
     * one call.
     */
    public final static int MAX_NOTIFICATIONS = 3;

    /**
     * Serves mFragments directly, so the pager always shows the list's current contents in order.
     */
    private class FragmentsAdapter extends BaseFragmentPagerAdapter {
        FragmentsAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public int getItemPosition(Object fragment) {
            // A fragment no longer in mFragments gets POSITION_NONE, which makes the pager drop
            // its page after a removal is notified.
            int pos = mFragments.indexOf(fragment);
            return pos < 0 ? PagerAdapter.POSITION_NONE : pos;
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the counter in addMessage, so a card keeps the same id even when its
            // position shifts as other cards are inserted or removed.
            return mFragments.get(position).getUniqueId();
        }

        @Override
        public void notifyItemRemoved(int position) {

            super.notifyItemRemoved(position);
        }
    }


    /**
     * Parallel to mFragmentsIds: index n in both lists describes the same card, and index 0 holds
     * the welcome card.
     */
    protected List<CardFragment>    mFragments;
    /**
     * Campaign id for each card, or "-1" for cards that are not campaigns; updateNotifications
     * compares these ids, skipping index 0, against the new notification ids.
     */
    protected List<String>          mFragmentsIds;
    protected CircularPagerIndicator mPagerIndicator;
    protected MCareViewPager        mViewPager;
    protected PageScroller          mViewPagerScroller;
    protected WelcomeFragment       mWelcomeFragment;
    protected AlphaAnimation        mPagerIndicatorAlphaIntroAnimation;
    protected AlphaAnimation        mPagerIndicatorAlphaExitAnimation;

    /**
     * Fires mOnIntroTimerExpired after INTRO_TIMER_DURATION_MS unless a page selection cancels it
     * first.
     */
    protected CountdownTimer        mIntroTimer;
    protected boolean               mIntroCompleted;

    /**
     * Static, so ids keep increasing across every instance of this view and never repeat within
     * the process.
     */
    protected static long           sUniqueIdCounter;

    /**
     * Scratch rectangles reused by updateVisibility so that no objects are allocated on each
     * scroll event.
     */
    protected Rect mViewPagerBounds;
    protected Rect mViewPagerVisibleBounds;
    protected boolean mViewPagerIsVisible;
    /**
     * Counts the PushNotificationType notifications added during the latest updateNotifications
     * call; the intro timer reads it to pick its target page.
     */
    protected int     mPushNotificationCount;

    /**
     * View tag keys: the first marks a card view as scheduled for removal, and the second holds
     * the fragment that owns that view so the page transformer can remove it.
     */
    protected final static int VIEW_REMOVAL_FLAG_TAG          = R.id.id_voice_of_vodafone_removal_flag;
    protected final static int VIEW_REMOVAL_FRAGMENT_TAG      = R.id.id_voice_of_vodafone_removal_fragment_flag;

    public HomeVoiceOfVodafoneView(Context context) {
        super(context);

        initializeView(context, null, 0, 0);
    }

    public HomeVoiceOfVodafoneView(Context context, AttributeSet attributes) {
        super(context, attributes);

        initializeView(context, attributes, 0, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public HomeVoiceOfVodafoneView(Context context, AttributeSet attributes, int defaultStyle) {
        super(context, attributes, defaultStyle);

        initializeView(context, attributes, defaultStyle, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HomeVoiceOfVodafoneView(Context context, AttributeSet attributes, int defaultStyle, int defaultStyleResources) {
        super(context, attributes, defaultStyle, defaultStyleResources);

        initializeView(context, attributes, defaultStyle, defaultStyleResources);
    }

    private void initializeView(Context context, AttributeSet attributes, int defaultStyle, int defaultStyleResources) {

        // Each CardFragment already held by the hosting activity's fragment manager is passed to
        // the transaction's a call, and d is then called once on that transaction; fragments of
        // any other type are left as they are.
        if (findFragmentActivity(context) != null) {
            FragmentActivity hostingActivity = findFragmentActivity(context);
            List<Fragment> hostingActivityFragments = hostingActivity.getSupportFragmentManager().getFragments();

            if (!CollectionUtils.isNullOrEmpty(hostingActivityFragments)) {
                FragmentTransaction fragmentTransaction = hostingActivity.getSupportFragmentManager().beginTransaction();

                for (Fragment fragment : hostingActivityFragments) {
                    if (fragment instanceof CardFragment) {
                        fragmentTransaction.a(fragment);
                    }
                }

                fragmentTransaction.d();
            }
        }

        // The lists must exist before addMessage runs further down, and the adapter must be
        // attached to the pager before that call, because addMessage notifies it.
        mFragments      = new ArrayList<CardFragment>();
        mFragmentsIds   = new ArrayList<String>();
        mIntroTimer     = new CountdownTimer(mOnIntroTimerExpired, true);
        mIntroCompleted = false;
        mViewPagerBounds = new Rect();
        mViewPagerVisibleBounds = new Rect();

        mPushNotificationCount = 0;

        LayoutInflater.from(context).inflate(R.layout.view_home_voice_of_vodafone, this);

        mViewPager      = (MCareViewPager)          findViewById(R.id.view_home_voice_of_vodafone_pager);
        mPagerIndicator = (CircularPagerIndicator)  findViewById(R.id.view_home_voice_of_vodafone_indicator);

        setOrientation(VERTICAL);
        setLayoutTransition(new LayoutTransition());
        setInvertDrawingOrder(true);

        if (findFragmentActivity(context) != null) {
            //noinspection ConstantConditions
            mViewPager.setAdapter(new FragmentsAdapter(findFragmentActivity(context).getSupportFragmentManager()));
        } else {
            AppLogger.error(AppLogger.LogCategory.UI, "Unsupported context type.");
            // TODO: manage this case!
        }

        mPagerIndicator.setViewPager(mViewPager);
        // Hidden at first, because only the welcome card exists; addMessage fades it in once a
        // second card arrives.
        mPagerIndicator.setAlpha(0f);

        mViewPagerScroller = new PageScroller(getContext(),
                new SpringInterpolator(3.f, 0.05f, 5.f),
                true);
        // With factor 6, a settle the pager requests at 200 ms runs for 1200 ms.
        mViewPagerScroller.setScrollDurationFactor(SCROLLER_DURATION_FACTOR);

        mViewPager.setAutoHeightMode(3);
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setScroller(mViewPagerScroller);
        mViewPager.setOnAutoHeightChangeListener(mOnAutoHeightChangeListener);
        mViewPager.setPageTransformer(false, mPageTransformer, 1);
        // The scroller also listens for page changes so it can record the selected position and
        // end the intro.
        mViewPager.addOnPageChangeListener(mViewPagerScroller);

        mWelcomeFragment = new WelcomeFragment();
        // The list is empty at this point, so addMessage skips the indicator fade-in and only
        // inserts the welcome card.
        addMessage(mWelcomeFragment, 0); // Welcome message is always first!

        mPagerIndicatorAlphaIntroAnimation = new AlphaAnimation(0f, 1f);
        mPagerIndicatorAlphaIntroAnimation.setDuration(getResources().getInteger(R.integer.tm_default_interactive_transition_time_exponential_ms));
        // Fill-after keeps the indicator at the final alpha of each animation instead of letting
        // it snap back.
        mPagerIndicatorAlphaIntroAnimation.setFillAfter(true);
        mPagerIndicatorAlphaExitAnimation = new AlphaAnimation(1f, 0f);
        mPagerIndicatorAlphaExitAnimation.setDuration(getResources().getInteger(R.integer.tm_default_interactive_transition_time_exponential_ms));
        mPagerIndicatorAlphaExitAnimation.setFillAfter(true);
    }

    /**
     * Walks down the chain of ContextWrapper base contexts until it reaches a FragmentActivity;
     * returns null when the chain ends without one.
     */
    private static FragmentActivity findFragmentActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Every scroll anywhere in the view tree rechecks pager visibility; the immediate call
        // sets the initial state without waiting for a scroll.
        getViewTreeObserver().addOnScrollChangedListener(mViewPagerScroller);

        mViewPagerScroller.onScrollChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Unregistered on detach so the tree observer stops calling a scroller whose view is gone.
        getViewTreeObserver().removeOnScrollChangedListener(mViewPagerScroller);
    }

    @Override
    public void onWindowFocusChanged(boolean windowFocusFocus) {
        super.onWindowFocusChanged(windowFocusFocus);

        if (mViewPagerScroller != null) {
            mViewPagerScroller.updateVisibility(false);
        }
    }

    /**
     * Shared by the pager in two roles: as its Scroller it stretches animation durations, and as a
     * listener it records the selected page and reports card visibility.
     */
    private class PageScroller extends Scroller implements ViewPager.OnPageChangeListener,
            ViewTreeObserver.OnScrollChangedListener {
        private double mScrollFactor = 1f;
        private int mPosition = 0;

        PageScroller(Context context) {
            super(context);
        }

        PageScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        PageScroller(Context context, Interpolator interpolator, boolean flywheel) {
            super(context, interpolator, flywheel);
        }

        void setScrollDurationFactor(double scrollFactor) {
            mScrollFactor = scrollFactor;
        }

        /**
         * Computes whether the pager is on screen and notifies cards only when that state flips,
         * or on every call when forced and visible. Only the card at mPosition is told it is
         * visible, and every other card is told it is hidden.
         */
        void updateVisibility(final boolean forced) {
            boolean viewPagerIsVisible = hasWindowFocus() && (getVisibility() == VISIBLE);

            if (viewPagerIsVisible) {
                // The pager's bounds within its parent give the height, while this view's local
                // visible rectangle gives how far its top is clipped off screen.
                mViewPager.getHitRect(mViewPagerBounds);
                getLocalVisibleRect(mViewPagerVisibleBounds);

                // The following check relies on the VISIBILITY_DETECTION_THRESHOLD_PERCENTAGE value.
                viewPagerIsVisible = viewPagerIsVisible
                             && (mViewPagerVisibleBounds.top  >= 0)
                             && (mViewPagerVisibleBounds.top < mViewPagerBounds.height())
                             && ((float) mViewPagerVisibleBounds.top / mViewPagerBounds.height()) < 1f - VISIBILITY_DETECTION_THRESHOLD_PERCENTAGE;
            }

            if ((forced && viewPagerIsVisible) || (viewPagerIsVisible != mViewPagerIsVisible)) {
                Fragment activeFragment = mFragments.get(mPosition);

                for (CardFragment fragment : mFragments) {
                    fragment.onPageVisibilityChanged(viewPagerIsVisible && (fragment == activeFragment));
                }
            }

            mViewPagerIsVisible = viewPagerIsVisible;
        }

        @Override
        public void abortAnimation() {
            super.abortAnimation();
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The pager supplies the base duration; multiplying it here is what makes
            // setScrollDurationFactor take effect, and only scrolls started while the factor is
            // set are affected.
            super.startScroll(startX, startY, dx, dy, (int)(duration * mScrollFactor));
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int position) {
            mPosition = position;

            // Any page selection, by the user or by code, ends the intro and stops the pending
            // auto-advance.
            mIntroCompleted = true;
            mIntroTimer.cancel();

            // Forced, so the newly selected card is told it is visible even though the pager's own
            // visibility did not change.
            updateVisibility(true);
        }

        @Override
        public void onScrollChanged() {
            updateVisibility(false);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Only affects views tagged for removal by removeMessage; every other page is drawn without
     * any transform.
     */
    protected ViewPager.PageTransformer mPageTransformer = new ViewPager.PageTransformer() {

        @Override
        public void transformPage(View view, float position) {

            if (view.getTag(VIEW_REMOVAL_FLAG_TAG) != null) {

                if (Math.abs(position) < 1f) {
                    // Cancelling the page's slide keeps the card in place while it shrinks and
                    // fades. At position 0.5, adjusted is 0.5, the scale is 0.2 + 0.4 = 0.6, the
                    // alpha is 0.5 and the translation is half the width.
                    float adjustedPosition = 1f - Math.abs(position);

                    view.setTranslationX(view.getWidth() * -1 * position);
                    float scale = 0.2f + 0.8f * adjustedPosition;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    view.setAlpha(adjustedPosition);
                } else {
                    // Once the page is a full page away, its tags are cleared so this branch runs
                    // only once per view, and the list change is posted so that it happens outside
                    // the page-transform pass.
                    final CardFragment fragment = (CardFragment)view.getTag(VIEW_REMOVAL_FRAGMENT_TAG);
                    view.setTag(VIEW_REMOVAL_FLAG_TAG, null);
                    view.setTag(VIEW_REMOVAL_FRAGMENT_TAG, null);

                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            // Looked up again at run time because the card's index may have
                            // shifted, or the card may already be gone, before the posted runnable
                            // executes.
                            int position = mFragments.indexOf(fragment);

                            if (position >= 0) {
                                mFragments.remove(position);
                                mFragmentsIds.remove(position);

                                mViewPager.getAdapter().notifyItemRemoved(position);
                            }
                        }
                    });
                }
            }
        }
    };

    protected Runnable mOnIntroTimerExpired = new Runnable() {
        @Override
        public void run() {
            mIntroCompleted = true;

            mViewPagerScroller.setScrollDurationFactor(SCROLLER_AUTO_DURATION_FACTOR);
            // Lands on the first campaign card when push notifications were added, otherwise on
            // the last card; with the welcome card and three campaigns and no push count, that is
            // item 3.
            mViewPager.setCurrentItem((mPushNotificationCount > 0) ? 1 : mFragments.size() - 1, true);
            // Restored straight away so later user swipes use the normal duration.
            mViewPagerScroller.setScrollDurationFactor(SCROLLER_DURATION_FACTOR);
        }
    };

    protected MCareViewPager.AutoHeightChangeListener mOnAutoHeightChangeListener
            = new MCareViewPager.AutoHeightChangeListener() {
        @Override
        public void onAutoHeightTransition(float interpolatedTransition, int oldHeight, int newHeight) {
            // With fewer than two cards the indicator stays hidden, so height changes do not touch
            // it.
            if (mFragments.size() >= 2) {
                if ((Math.abs(oldHeight - newHeight)) > mPagerIndicator.getHeight()) {
                    // A large height change fades the indicator out and back in, with alpha = |2t
                    // - 1| cubed: t = 0 gives 1, t = 0.5 gives 0 and t = 0.75 gives 0.125.
                    float signedInterpolatedTransition = interpolatedTransition - 0.5f;
                    float alpha = Math.abs(signedInterpolatedTransition * 2f);
                    mPagerIndicator.setAlpha(alpha * alpha * alpha);
                }
                else {
                    mPagerIndicator.setAlpha(1f);
                }
            }
        }

        @Override
        public void onAutoHeightSettled(int newHeight) {
            if (mFragments.size() >= 2) {
                mPagerIndicator.setAlpha(1f);
            }
        }
    };

    /**
     * Inserts a card at position, where -1 means append, gives it a fresh unique id and keeps
     * mFragmentsIds aligned with it; adding a fragment that is already present throws.
     */
    void addMessage(@NonNull CardFragment fragment, @IntRange int position) {
        if (mFragments.contains(fragment)) {
            throw new IllegalArgumentException("Fragment already exists.");
        }

        // A size of one before this insert means the count is going from one card to two, so the
        // indicator fades in.
        if (mFragments.size() == 1) {
            mPagerIndicatorAlphaExitAnimation.cancel();
            mPagerIndicatorAlphaIntroAnimation.cancel();

            mPagerIndicator.startAnimation(mPagerIndicatorAlphaIntroAnimation);
        }

        fragment.setUniqueId(sUniqueIdCounter++);

        position = (position == -1) ? mFragments.size() : position;
        mFragments.add(position, fragment);

        if (fragment instanceof CampaignCardFragment) {
            final CampaignCardFragment campaignCardFragment = (CampaignCardFragment)fragment;
            mFragmentsIds.add(position, campaignCardFragment.mCampaignId);
        } else {
            mFragmentsIds.add(position, "-1");
        }

        mViewPager.getAdapter().notifyItemAdded(position);

        invalidate(); // Forcing redraw
    }

    /**
     * Removes a card in one of three ways. If the activity state is already saved, the card goes
     * at once without animation. If the card is not the current page, it also goes at once. If it
     * is the current page, its view is tagged and the pager scrolls to a neighbour, and
     * mPageTransformer completes the removal after the page leaves the screen.
     */
    void removeMessage(@NonNull CardFragment fragment, boolean animated) {

        // Two cards before removal means one will remain, so the indicator fades out.
        if (animated && (mFragments.size() == 2)) {
            mPagerIndicatorAlphaIntroAnimation.cancel();
            mPagerIndicatorAlphaExitAnimation.cancel();

            mPagerIndicator.startAnimation(mPagerIndicatorAlphaExitAnimation);
        }

        int position = mFragments.indexOf(fragment);

        if ((getContext() instanceof BaseActivity) && ((BaseActivity)getContext()).isStateSaved()) {
            mFragments.remove(position);
            mFragmentsIds.remove(position);

            mViewPager.getAdapter().notifyItemRemoved(position);
            // Clamps the current page so it stays inside the shortened list.
            mViewPager.setCurrentItem(Math.min(mFragments.size() - 1, mViewPager.getCurrentItem()), false);
        } else if (mViewPager.getCurrentItem() != position) {
            mFragments.remove(position);
            mFragmentsIds.remove(position);

            mViewPager.getAdapter().notifyItemRemoved(position);
        } else {
            // The fragment's view may not exist yet.
            if(null != fragment.getView()) {
                fragment.getView().setTag(VIEW_REMOVAL_FLAG_TAG, VIEW_REMOVAL_FLAG_TAG);
                fragment.getView().setTag(VIEW_REMOVAL_FRAGMENT_TAG, fragment);
            }

            // The raised factor applies only to the setCurrentItem call below and is restored
            // right after it.
            mViewPagerScroller.setScrollDurationFactor(SCROLLER_AUTO_DURATION_FACTOR);

            // The pager moves to the next card when there are more than two and the current one is
            // not last; otherwise it moves back one page.
            if ((mFragments.size() > 2) && (mViewPager.getCurrentItem() < (mFragments.size() - 1))) {
                mViewPager.setInvertDrawingOrder(false);
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
            }
            else {
                mViewPager.setInvertDrawingOrder(true);
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
            }

            mViewPagerScroller.setScrollDurationFactor(SCROLLER_DURATION_FACTOR);
        }
    }

    public void setWelcomeTitle(CharSequence title) {
        mWelcomeFragment.setTitleText(title);
    }

    public void setWelcomeDescription(CharSequence description) {
        mWelcomeFragment.setDescriptionText(description);
    }

    public void updateNotifications(@Nullable  List<PushNotification> newNotifications,
                                               NotificationEventType.NotificationChangeType notificationChangeType) {
        // An empty or null list removes every campaign card with animation. Walking from the end
        // keeps the indices of cards not yet visited valid when a removal happens immediately.
        if (CollectionUtils.isNullOrEmpty(newNotifications)) {
            // Only campaign fragments are removed.
            for (int position = mFragments.size() - 1; position >= 0; position--) {
                Fragment fragment = mFragments.get(position);

                if (fragment instanceof CampaignCardFragment) {
                    removeMessage((CampaignCardFragment)fragment, true);
                }
            }
        } else {
            List<String> newIds = new LinkedList<String>();

            // Ids of only the first MAX_NOTIFICATIONS notifications are used; with five
            // notifications, the last two are ignored.
            for (int position = 0; (position < MAX_NOTIFICATIONS) && (position < newNotifications.size()); position++) {
                newIds.add(newNotifications.get(position).getId());
            }

            // Reset here, so the count reflects only the notifications added in this call.
            mPushNotificationCount = 0;

            // The welcome card's entry at index 0 is left out, and the sublist is copied so that
            // the diff is independent of later changes to mFragmentsIds.
            ListDiff<String> listDiff = new ListDiff<String>(new LinkedList<String>(mFragmentsIds.subList(1, mFragmentsIds.size())),
                                                                                    newIds,
                                                                                    new ListDiff.EqualityChecker<String>() {
                @Override
                public boolean isEqualTo(String lhs, String rhs) {
                    return lhs.equalsIgnoreCase(rhs);
                }
            });

            // Insert index within mFragments, starting after the welcome card and advanced past
            // each kept or added card, so new cards land in the same order as the incoming ids.
            int i = 1;

            for (ListDiff.ListDiffEntry<String> entry : listDiff.getEntries()) {
                if (entry.getOld() == null) {
                    AppLogger.debug(AppLogger.LogCategory.UI, "Adding notification [Notification ID: " + entry.getNew() + "]");

                    PushNotification notificationToBeAdded = null;

                    // Picks the first notification whose id matches case-insensitively, the same
                    // comparison the diff uses.
                    for (PushNotification notification : newNotifications) {
                        if (notification.getId().equalsIgnoreCase(entry.getNew())) {
                            notificationToBeAdded = notification;
                            break;
                        }
                    }

                    if (notificationToBeAdded instanceof PushNotificationType) {
                        ++mPushNotificationCount;
                    }

                    CampaignCardFragment   newCampaignCardFragment = new CampaignCardFragment();
                    newCampaignCardFragment.setCampaign(notificationToBeAdded);

                    addMessage(newCampaignCardFragment, i);
                    newCampaignCardFragment.playIntroAnimation();
                    ++i;
                } else if (entry.getNew() == null) {
                    AppLogger.debug(AppLogger.LogCategory.UI, "Removing notification [Notification ID: " + entry.getOld() + "]");

                    int position = mFragmentsIds.indexOf(entry.getOld());

                    removeMessage(mFragments.get(position), false);
                } else {
                    ++i;
                }
            }

            // Jumps to the first campaign slot only for new notifications and only after the intro
            // has ended, so the intro timer's own advance is not overridden.
            if (mIntroCompleted && (NotificationEventType.NotificationChangeType.NEW_NOTIFICATION == notificationChangeType)) {
                mViewPagerScroller.setScrollDurationFactor(SCROLLER_AUTO_DURATION_FACTOR);
                mViewPager.setCurrentItem(1, true);
                mViewPagerScroller.setScrollDurationFactor(SCROLLER_DURATION_FACTOR);
            }
        }
    }

    public void clearNotifications() {
        // Takes the null path of updateNotifications, which ignores the change type.
        updateNotifications(null, null);
    }

    /**
     * Restarts the intro: stops any running page scroll, starts the 5000 ms timer again, and
     * replays every card's intro animation. If the user selects a page before the timer fires,
     * onPageSelected cancels the auto-advance.
     */
    public void playIntroAnimation() {
        mViewPagerScroller.abortAnimation();

        mIntroTimer.cancel();
        mIntroTimer.start(INTRO_TIMER_DURATION_MS);

        mIntroCompleted = false;

        for (CardFragment fragment : mFragments) {
            fragment.playIntroAnimation();
        }
    }

    /**
     * Passes the same loading flag to every card currently in mFragments.
     */
    public void setLoadingState(boolean isLoading) {

        for (CardFragment fragment : mFragments) {
            fragment.setLoadingState(isLoading);
        }
    }
}
