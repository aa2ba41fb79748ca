/*
 * Shows one dashboard card slot whose position and size come from XML attributes, and redraws it
 * whenever the matching LiveData in the activity-scoped DashboardViewModel changes. The order of
 * calls matters: onInflate sets position, size and contentHeight; onCreateView applies the height
 * and starts hidden; onViewCreated subscribes to the LiveData for the position. GONE and LOADING
 * updates only toggle visibility. Other states go through bindCard, which picks a
 * DashboardCardBuilder by widget type, inflates its view and attaches a click listener. That
 * listener sends analytics and navigates with Link, and clearObserver detaches the subscription
 * and shows the spinner.
 */
package com.ixvoza.mCare.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ixvoza.mCare.Defaults;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.extensions.DialogFragmentExtensionsKt;
import com.ixvoza.mCare.extensions.FragmentLaunchKt;
import com.ixvoza.mCare.extensions.UiExtensionsKt;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.model.LockScreenContent;
import com.ixvoza.mCare.model.responses.BillingResponse;
import com.ixvoza.mCare.model.types.ServiceFeatureType;
import com.ixvoza.mCare.model.types.WidgetType;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.custom.confirmationdialog.ConfirmationDialogBuilder;
import com.ixvoza.mCare.ui.helpers.ImageLoader;
import com.ixvoza.mCare.ui.models.DashboardViewModel;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import org.koin.android.compat.ViewModelCompat;
import org.koin.java.KoinJavaComponent;

import java.util.HashMap;

/**
 * The fragment must be inflated from a layout so onInflate runs; otherwise position stays null,
 * and every switch on it throws NullPointerException.
 */
public class DashboardCardFragment extends Fragment {


    /**
     * The order is fixed because the size attribute indexes this array. The chosen string is also
     * matched in onInflate and passed to the card builders and the error holder.
     */
    public static final String[]
            SIZES = {"small", "medium", "large"};
    private DashboardViewModel viewModel;
    private View rootView;

    /**
     * Kept in a field so clearObserver can remove the same instance it registered.
     */
    private Observer<DashboardViewModel.DashboardItem> observer;
    /**
     * The builder for the card now on screen. It is set to null at the start of each bind and read
     * by buildEventLabel for the counter title.
     */
    @androidx.annotation.Nullable
    private DashboardCardBuilder cardContent;

    private CardPosition position;
    private String size;
    /**
     * A pixel height taken from the dimension resource for the size. It is set in onInflate and
     * applied in onCreateView, and stays 0 if onInflate never ran.
     */
    private int contentHeight;

    private ImageView backgroundImage;
    private ViewGroup contentContainer;
    private ProgressBar loadingView;
    private MVA10CardView cardView;

    /**
     * Resolved from Koin when the fragment is constructed.
     */
    private AnalyticsTracker2 analytics = KoinJavaComponent.get(AnalyticsTracker2.class);

    /**
     * Returns null when the item has no click action, so bindCard clears the root listener and the
     * card view gets no listener. A new listener is built for each update and captures that
     * update's item and action.
     */
    private CardClickListener createClickListener(DashboardViewModel.DashboardItem item) {

        final String clickAction = getClickAction(item);

        if (!TextUtils.isEmpty(clickAction)) {
            return new CardClickListener() {
                @Override
                public void onClick(View v) {
                    UiExtensionsKt.postDelayedAvoidDoubleClick(v);

                    // Any exception from analytics, link parsing or navigation is logged as a
                    // warning and swallowed, so a bad deeplink never escapes the click handler.
                    try {

                        AppLogger.logDebug(AppLogger.LogCategory.UI, "Gonna execute deeplink dashboardCard clickAction [" + clickAction + "]");
                        // The warning flag is sent as the string "true" or "false", next to the
                        // label built from the card's position and content.
                        analytics.trackClickOnly(analytics.createClickContextWithData(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_HOMEPAGE_DASHBOARD_CARDS, new HashMap<Object, String>(2) {{
                            put(AnalyticsTracker2.DynamicKey.EVENT_LABEL, buildEventLabel(item));
                            put(AnalyticsTracker2.TrackingKey.CONTEXT_IS_WARNING, Boolean.toString(item.hasApplyWarning()));
                        }}));

                        ActivityBase activity = (ActivityBase) getActivity();
                        // Inside HomeActivity the link opens in the primary flipper; any other
                        // host activity uses plain navigation.
                        if (activity instanceof HomeActivity) {
                            Link.fromUrl(clickAction).navigateInFlipper(activity, ((HomeActivity) activity).getPrimaryFlipper());
                        } else {
                            Link.fromUrl(clickAction).navigate(activity);
                        }
                    } catch (Exception e) {
                        AppLogger.logWarningWithThrowable(AppLogger.LogCategory.UI, "Error deeplink try.", e);
                    }
                }


                @Override
                public void onPageSelected() {

                    try {
                        AppLogger.logDebug(AppLogger.LogCategory.UI, "Gonna execute onCountersNavigationalPageSelected [" + clickAction + "]");
                        analytics.trackClickOnly(analytics.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_HOMEPAGE_LAST_COUNTER));

                        ActivityBase activity = (ActivityBase) getActivity();
                        if (activity instanceof HomeActivity) {
                            Link.fromUrl(clickAction).navigateInFlipper(activity, ((HomeActivity) activity).getPrimaryFlipper());
                        } else {
                            Link.fromUrl(clickAction).navigate(activity);
                        }

                    } catch (Exception e) {
                        AppLogger.logWarningWithThrowable(AppLogger.LogCategory.UI, "Error deeplink try.", e);
                    }
                }

                @Override
                public void openDeeplink(View view, String deeplink) {

                    if (view.getContext() instanceof HomeActivity) {
                        Link.fromUrl(deeplink).navigateInFlipper((HomeActivity) view.getContext(), ((HomeActivity) view.getContext()).getPrimaryFlipper());
                    }

                }

                @Override
                public void trackLockClick(View view, LockScreenContent lockContent) {

                    // Acts only inside HomeActivity, with lock content present and a known lock
                    // type. It tracks the click with the lock type and then shows a confirmation
                    // dialog.
                    if (view.getContext() instanceof HomeActivity && lockContent != null && lockContent.getLockType() != ServiceFeatureType._UNKNOWN) {

                        analytics.trackClickOnly(analytics.createClickContextWithData(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_HOMEPAGE_DASHBOARD_CARDS, new HashMap<Object, String>(3) {{
                            put(AnalyticsTracker2.DynamicKey.EVENT_LABEL, buildEventLabel(item));
                            put(AnalyticsTracker2.TrackingKey.CONTEXT_IS_WARNING, Boolean.toString(item.hasApplyWarning()));
                            put(AnalyticsTracker2.TrackingKey.CONTEXT_COUNTER_LOCK, lockContent.getLockType().toString());
                        }}));

                        ConfirmationDialogBuilder dialog = new ConfirmationDialogBuilder();
                        // Fills the dialog with the lock content and a screen context, so its page
                        // view is tracked with the same lock type.
                        DialogFragmentExtensionsKt.showOperationResult(dialog, lockContent, analytics.createScreenContextWithData(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_LOCKED_COUNTER_CONFIRMATION, new HashMap<Object, String>(1) {{
                            put(AnalyticsTracker2.TrackingKey.CONTEXT_COUNTER_LOCK, lockContent.getLockType().toString());
                        }}));

                        // Tagged "CounterLock" in the fragment manager.
                        FragmentLaunchKt.showDialogFragment(dialog.build(), (HomeActivity) view.getContext(), "CounterLock");
                    }
                }
            };
        }

        return null;
    }

    /**
     * Joins the position, widget type, title and warning flag with slashes. For a LEFT card titled
     * "Bills" without a warning, the result is "Left/<type>/Bills/false".
     */
    private String buildContentDescription(DashboardViewModel.DashboardItem item) {
        String desc = "";

        switch (position) {
            case TOP:
                desc += "Top";
                break;
            case LEFT:
                desc += "Left";
                break;
            case RIGHT_TOP:
                desc += "Top Right";
                break;
            case RIGHT_BOTTOM:
                desc += "Bottom Right";
                break;
        }

        desc += "/" + item.config.getType().toString();
        desc += "/" + item.config.getTitle();
        desc += "/" + item.hasApplyWarning();

        return desc;
    }

    /**
     * The warning click action wins only when the item has a warning and that action is non-null.
     * Otherwise the plain click action is returned, even if null. A null config gives null, which
     * means no listener.
     */
    @Nullable
    private String getClickAction(DashboardViewModel.DashboardItem item) {

        if (item.config != null) {
            if (item.hasApplyWarning() && item.config.getWarnClickAction() != null) {
                return item.config.getWarnClickAction();
            } else {
                return item.config.getClickAction();
            }
        }

        return null;
    }


    /**
     * Maps the position to one of the four view model getters. A null position throws in the
     * switch instead of reaching the null return.
     */
    @Nullable
    private LiveData<DashboardViewModel.DashboardItem> getCardLiveData() {

        switch (position) {
            case TOP:
                return viewModel.getTopCard();
            case LEFT:
                return viewModel.getLeftCard();
            case RIGHT_TOP:
                return viewModel.getRightTopCard();
            case RIGHT_BOTTOM:
                return viewModel.getRightBottomCard();
        }

        return null;
    }

    /**
     * Starts with the position name, then appends " - " and a suffix. Counters use the current
     * title of the on-screen holder, which createCardContent always makes a
     * DashboardCardLargeHolder for COUNTERS. Bills pick one of two fixed labels from the bill's
     * warning flag, and other types use the normalized title. For example, a RIGHT_TOP card in
     * ERROR state titled "Balance" gives "Top Right - " plus the normalized "Balance". The label
     * is built at click time, so a counter card reports whichever counter is showing then.
     */
    private String buildEventLabel(DashboardViewModel.DashboardItem item) {

        String eventLabel = "";

        switch (position) {
            case TOP:
                eventLabel += "Top";
                break;
            case LEFT:
                eventLabel += "Left";
                break;
            case RIGHT_TOP:
                eventLabel += "Top Right";
                break;
            case RIGHT_BOTTOM:
                eventLabel += "Bottom Right";
                break;
        }

        if (item.state.equals(DashboardViewModel.CardState.CONTENT)) {
            switch (item.config.getType()) {
                case COUNTERS:
                    eventLabel += " - Counter - " + ((DashboardCardLargeHolder) cardContent).getCurrentTitle();
                    break;
                case BILL_M:
                case BILL_L:
                    BillingResponse billResponse = item.billResponse;
                    if (billResponse != null && billResponse.isApplyWarning()) {
                        eventLabel += " - " + StringUtils.normalize("Fatura em dívida");
                    } else {
                        eventLabel += " - " + StringUtils.normalize("Última Fatura");
                    }

                    break;
                default:
                    eventLabel += " - " + StringUtils.normalize(item.config.getTitle());
                    break;
            }
        } else {
            eventLabel += " - " + StringUtils.normalize(item.config.getTitle());
        }

        return eventLabel;
    }

    /**
     * Medium, large and small variants of one widget share a builder, and any type not listed
     * falls back to DefaultCard.
     */
    private DashboardCardBuilder createCardContent(WidgetType widgetType) {

        switch (widgetType) {
            case BALANCE_M:
            case BALANCE_L:
                return new BalanceCard();
            case BILL_M:
            case BILL_L:
                return new BillingCard();
            case TVNETVOZ_L:
            case TVNETVOZ_S:
                return new DashboardLargeTvNetVozCard();

            case MYTARIFF_M:
            case MYTARIFF_S:
                return new MyTariffCard();

            case CLUBEVIVA_S:
            case CLUBEVIVA_M:
                return new DashboardMediumCard();

            case YORNPARTNERS_S:
                return new DashboardSmallCodesCard();
            case YORNSHAKEIT_S:
                return new DashboardSmallShakesCard();

            case NOTIFICATIONS_L:
            case NOTIFICATIONS_M:
                return new NotificationsCard();

            case TOPUPS_M:
                return new TopUpsCard();

            case COUNTERS:
                return new DashboardCardLargeHolder();
            default:
                return new DefaultCard();

        }
    }

    /**
     * An empty or null string gives a transparent background. Otherwise Color.parseColor needs a
     * "#RRGGBB", "#AARRGGBB" or named color, and any other string throws IllegalArgumentException,
     * which is not caught here.
     */
    private void applyBackground(String bgColorStr) {

        if (!TextUtils.isEmpty(bgColorStr)) {
            backgroundImage.setBackgroundColor(Color.parseColor(bgColorStr));
        } else {
            backgroundImage.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Glide.with(this) ties the request to this fragment's lifecycle. On failure the listener
     * clears the image and returns true, so Glide skips its own failure handling. Returning false
     * on success lets Glide set the drawable. An empty URL clears the image.
     */
    private void loadImage(String imgUrl) {

        if (!TextUtils.isEmpty(imgUrl)) {
            Glide.with(this).load(ImageLoader.resolveUrl(imgUrl))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@androidx.annotation.Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            backgroundImage.setImageDrawable(null);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).into(backgroundImage);
        } else {
            backgroundImage.setImageDrawable(null);
        }
    }


    /**
     * Removes the previous card's views first so updates never stack content. A null item leaves
     * the container empty and its state unchanged.
     */
    private void bindCard(DashboardViewModel.DashboardItem itemUi, CardClickListener clickListener) {

        contentContainer.removeAllViews();
        cardContent = null;

        if (itemUi == null) {
            AppLogger.logDebug(AppLogger.LogCategory.UI, "Provided card data is null!");
            return;
        }

        ImageLoader imageLoader = ImageLoader.with(getContext(), Session.getInstance());
        LayoutInflater inflater = LayoutInflater.from(getContext());

        //specific case
        if (itemUi.state == DashboardViewModel.CardState.ERROR) {
            // An ERROR item gets the error holder for this slot's size whatever its widget type,
            // so it gets no top-label callback.
            cardContent = new DashboardCardErrorHolder(size);
        } else {
            cardContent = createCardContent(itemUi.config.getType());
            // Non-null generic text shows the label. Otherwise the TOP slot makes the label
            // invisible and the other slots hide it, the same split setState uses.
            cardContent.setCallback((topLabelId, topLabelGenericText, blinkDuration) -> {

                if (topLabelGenericText != null) {
                    cardView.setTopLabel(topLabelId, topLabelGenericText, null);
                } else {
                    if (position == CardPosition.TOP) {
                        cardView.makeTopLabelInvisible();
                    } else {
                        cardView.hideTopLabel();
                    }
                }
            });
        }

        // The background color and image are read from the builder only after it has built its
        // view.
        View topView = cardContent.createView(inflater, contentContainer, itemUi, size, clickListener, imageLoader);
        contentContainer.addView(topView);

        applyBackground(cardContent.getBackgroundColor());
        loadImage(cardContent.getBackgroundImage());

        // Replaces any earlier listener; a null listener clears click handling on the root.
        rootView.setOnClickListener(clickListener);

        if (Defaults.defaultFalse) {
            // The content description is set only when Defaults.defaultFalse is true.
            rootView.setContentDescription(buildContentDescription(itemUi));
        }

        // Called last, so CONTENT and ERROR cards become visible only after their views,
        // background and listener are in place.
        setState(itemUi.state);
    }

    /**
     * LOADING and GONE hide the label, make the content INVISIBLE so it keeps its layout space,
     * hide the background image and drop the root click listener; only LOADING shows the spinner.
     * Other states show the content and background and hide the spinner, leaving the label and
     * listener to bindCard.
     */
    private void setState(DashboardViewModel.CardState state) {

        switch (state) {
            case LOADING:
            case GONE:
                if (position == CardPosition.TOP) {
                    cardView.makeTopLabelInvisible();
                } else {
                    cardView.hideTopLabel();
                }

                contentContainer.setVisibility(View.INVISIBLE);
                backgroundImage.setVisibility(View.GONE);
                loadingView.setVisibility(state.equals(DashboardViewModel.CardState.LOADING) ? View.VISIBLE : View.GONE);
                rootView.setOnClickListener(null);
                break;
            case CONTENT:
            case ERROR:
            default:
                contentContainer.setVisibility(View.VISIBLE);
                backgroundImage.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    final public View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        this.rootView = inflater.inflate(R.layout.mva10_fragment_dashboard_card, container, false);
        FrameLayout fullCardContainer = rootView.findViewById(R.id.dashboard_card_full_container);
        // Writes the height into the existing layout params, using the value computed in
        // onInflate.
        fullCardContainer.getLayoutParams().height = contentHeight;

        this.backgroundImage = rootView.findViewById(R.id.dashboard_card_bg_image);
        this.contentContainer = rootView.findViewById(R.id.dashboard_card_content_container);
        this.loadingView = rootView.findViewById(R.id.dashboard_card_loading);
        this.cardView = rootView.findViewById(R.id.dashboard_card);

        //first do GONE state until primary events come
        setState(DashboardViewModel.CardState.GONE);

        return rootView;
    }


    @Override
    public void onInflate(@NonNull Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.DashboardCardFragment);


        CardPosition[] positions = CardPosition.values();
        // The position attribute picks the position by enum ordinal, so reordering CardPosition
        // changes which card a layout shows. A value outside 0..3 throws
        // ArrayIndexOutOfBoundsException. When the attribute is missing, the position defaults to
        // TOP.
        this.position = positions[styledAttributes.getInt(R.styleable.DashboardCardFragment_dashboardCardPosition, 0)];
        // The size attribute indexes SIZES, so 0, 1 and 2 map to "small", "medium" and
        // "large". When the attribute is missing, the size defaults to "small".
        this.size = SIZES[styledAttributes.getInt(R.styleable.DashboardCardFragment_dashboardCardSize, 0)];

        // SIZES holds only these three strings, so one case always matches.
        switch (size) {
            case "small":
                contentHeight = context.getResources().getDimensionPixelSize(R.dimen.dashboard_card_small_content_height);
                break;
            case "medium":
                contentHeight = context.getResources().getDimensionPixelSize(R.dimen.dashboard_card_medium_content_height);
                break;
            case "large":
                contentHeight = context.getResources().getDimensionPixelSize(R.dimen.dashboard_card_large_content_height);
                break;
        }

        // Recycled only after both attributes and the height have been read.
        styledAttributes.recycle();
    }


    @Override
    public void onViewCreated(@NonNull View view, @androidx.annotation.Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // The home screen's view model, which the dashboard fragment loads the cards into.
        this.viewModel = ViewModelCompat.getViewModel(requireActivity(), DashboardViewModel.class);

        // One LiveData per slot, chosen by the position set in onInflate.
        LiveData<DashboardViewModel.DashboardItem> cardItemLiveData = getCardLiveData();

        if (cardItemLiveData == null) {
            AppLogger.logError(AppLogger.LogCategory.UI, "Can't obtain card viewmodel livedata!!");
            return;
        }

        // Null updates are ignored. GONE and LOADING only toggle visibility and keep the last
        // bound views, while every other state rebinds with a fresh click listener.
        observer = new Observer<DashboardViewModel.DashboardItem>() {
            @Override
            public void onChanged(@androidx.annotation.Nullable DashboardViewModel.DashboardItem itemContent) {

                if (itemContent == null) {
                    AppLogger.logDebug(AppLogger.LogCategory.UI, "DashboardItemContent provided is null! Cant apply changes.");
                    return;
                }

                if (DashboardViewModel.CardState.GONE.equals(itemContent.state)) {
                    setState(DashboardViewModel.CardState.GONE);
                } else if (DashboardViewModel.CardState.LOADING.equals(itemContent.state)) {
                    setState(DashboardViewModel.CardState.LOADING);
                } else {
                    bindCard(itemContent, createClickListener(itemContent));
                }
            }
        };

        // Observing with the view lifecycle owner ends the subscription when the view is
        // destroyed, and a new one starts each time the view is recreated.
        cardItemLiveData.observe(getViewLifecycleOwner(), observer);
    }


    /**
     * Needs onViewCreated to have run, because it reads the view model and touches the views. The
     * card then stays in LOADING until onViewCreated subscribes again, since no further updates
     * arrive.
     */
    public void clearObserver() {

        LiveData<DashboardViewModel.DashboardItem> cardItemLiveData = getCardLiveData();
        if (cardItemLiveData != null && observer != null) {
            cardItemLiveData.removeObserver(observer);
        }

        setState(DashboardViewModel.CardState.LOADING);
    }

    /**
     * Adds page-selected, deeplink and lock-click callbacks to the plain click; card views receive
     * it through createView.
     */
    interface CardClickListener extends View.OnClickListener {
        void onPageSelected();

        void openDeeplink(View view, String url);

        void trackLockClick(View view, LockScreenContent lockContent);
    }

    /**
     * Each value selects one LiveData in the view model and one name prefix for labels and
     * descriptions.
     */
    public enum CardPosition {
        TOP,
        LEFT,
        RIGHT_TOP,
        RIGHT_BOTTOM
    }
}
