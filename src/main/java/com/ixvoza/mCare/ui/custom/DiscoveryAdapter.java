/*
 * Feeds a RecyclerView of discovery dashboard cards. submitList drops GONE items and hands the
 * rest to ListAdapter, which diffs them with diffCallback. getItemViewType turns each item's
 * WidgetType into its ordinal, and onCreateViewHolder maps that ordinal to a layout and a
 * BaseViewHolder subclass. onBindViewHolder calls the holder's bind, which fills views from the
 * item's Card config and, for some types, from fhcResponse, clubeVivaResponse, submenus or
 * campaigns; it then attaches a click listener built by createClickListener. Clicks and several
 * binds send events through one shared analytics tracker, and navigation casts the adapter's
 * context to ActivityBase, routing through HomeActivity's primary flipper when the context is a
 * HomeActivity.
 */
package com.ixvoza.mCare.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.tabs.TabLayout;
import com.ixvoza.mCare.Defaults;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.extensions.UiExtensionsKt;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.model.Card;
import com.ixvoza.mCare.model.DashboardItemConfigFHC;
import com.ixvoza.mCare.model.DashboardItemConfigMenu;
import com.ixvoza.mCare.model.MediaCacheEntry;
import com.ixvoza.mCare.model.WidgetMenuItem;
import com.ixvoza.mCare.model.responses.BenefitStatusResponse;
import com.ixvoza.mCare.model.responses.PointsResponse;
import com.ixvoza.mCare.model.types.AddonStatus;
import com.ixvoza.mCare.model.types.BenefitStatus;
import com.ixvoza.mCare.model.types.WidgetType;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.MCareImageView;
import com.ixvoza.mCare.ui.base.MCareLinearLayout;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.helpers.ImageLoader;
import com.ixvoza.mCare.ui.models.DashboardViewModel;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import org.koin.java.KoinJavaComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.ixvoza.mCare.utils.debug.AppLogger.LogCategory.UI;

/**
 * Discovery adapter implementation
 * uses ListAdapter ( built on RV.Adapter ) so that for updates in available items we don't need to handle RV.notifyxxx()
 * using viewTypes here to have different behavior for each widget type
 *
 */
public class DiscoveryAdapter extends ListAdapter<DashboardViewModel.DashboardItem, DiscoveryAdapter.BaseViewHolder> {

    /**
     * Used for Glide loads, for the menu list's layout manager and divider, and as the
     * ActivityBase that click handlers cast to. A context that is not an ActivityBase makes that
     * cast throw inside the click handler's try block, so the click is only logged as a warning.
     */
    private final Context context;
    /**
     * Resolved from Koin once per adapter; every holder and click listener sends its impressions
     * and clicks through this one tracker.
     */
    private AnalyticsTracker2 analytics = KoinJavaComponent.get(AnalyticsTracker2.class);
    /**
     * May stay null. onPageSelected reads this field at call time and checks it for null, while
     * each DiscoveryCampaignsPagerAdapter is handed whatever value the field holds when its
     * campaigns card binds.
     */
    private DiscoveryCampaignsPagerAdapter.CampaignActionListener campaignListener;

    /**
     * diffCallback is a static field, so it is ready before the first instance is built; the
     * context is kept for the life of the adapter.
     */
    public DiscoveryAdapter(Context context) {
        super(diffCallback);
        this.context = context;
    }

    /**
     * Receives the WidgetType ordinal that getItemViewType returned. Several types share a layout
     * but differ in holder: RDBOPROMO_XL inflates the image card layout yet gets
     * ImageOnlyViewHolder, which hides all text. PROMOTIONS_XL, MUDA_XL, MGM_CAMPAIGNS_XL,
     * DEVICEINSURANCE_XL, DEVICE_INSURANCE_SUBSCRIPTION_XL, HAPPY_XL and OFFER5G_XL all use
     * ImageCardViewHolder on that same layout, so a change to that layout touches every one of
     * them.
     */
    @NonNull @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        AppLogger.logDebug(UI, "Discovery ViewHolder created for [" + WidgetType.values()[viewType].name() + "]");

        // Image-only campaign card: same layout as the image cards, but its holder binds only the
        // background image and sends an impression.
        if (viewType == WidgetType.RDBOPROMO_XL.ordinal()) {
            View card = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.mva10_discovery_widget_imagecard, viewGroup, false);

            return new ImageOnlyViewHolder(card);
        } else if (viewType == WidgetType.CAMPAIGNS_XL.ordinal()) {
            // Pager of campaigns with a tab indicator; the pages come from item.campaigns at bind
            // time.
            return new CampaignsViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.mva10_discovery_widget_promotions_pager, viewGroup, false));
        } else if (viewType == WidgetType.MENU.ordinal()) {
            // Menu card whose nested RecyclerView lists item.submenus.
            return new MenuViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.mva10_discovery_widget_menu, viewGroup, false));
        } else if (viewType == WidgetType.CLUBEVIVA_XL.ordinal()) {
            // CLUBEVIVA_XL and MYTARIFF_XL share the text card layout. Only CLUBEVIVA_XL gets the
            // holder that fills in points and expiry from clubeVivaResponse.
            return new SubdescriptionTextCardViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.mva10_discovery_widget_textcard, viewGroup, false));
        } else if (viewType == WidgetType.MYTARIFF_XL.ordinal()) {
            return new TextCardViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.mva10_discovery_widget_textcard, viewGroup, false));
        } else if (viewType == WidgetType.PROMOTIONS_XL.ordinal()) {
            return new ImageCardViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.mva10_discovery_widget_imagecard, viewGroup, false));
        } else if (viewType == WidgetType.HIGHLIGHTS_XL.ordinal()) {
            // HIGHLIGHTS_XL has its own layout with a footer line in addition to title and
            // description.
            return new HighlightsViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.mva10_discovery_widget_highlightscard, viewGroup, false));
        } else if (viewType == WidgetType.MUDA_XL.ordinal()) {
            return new ImageCardViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.mva10_discovery_widget_imagecard, viewGroup, false));
        } else if (viewType == WidgetType.MGM_CAMPAIGNS_XL.ordinal()) {
            return new ImageCardViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.mva10_discovery_widget_imagecard, viewGroup, false));

        } else if (viewType == WidgetType.FHC_XL.ordinal()) {
            // FHC_XL gets a holder with loading, error and content areas that switch on the item's
            // CardState.
            return new FhcViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.mva10_discovery_widget_fhc, viewGroup, false));

        } else if (viewType == WidgetType.DEVICEINSURANCE_XL.ordinal()) {
            return new ImageCardViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.mva10_discovery_widget_imagecard, viewGroup, false));
        } else if (viewType == WidgetType.DEVICE_INSURANCE_SUBSCRIPTION_XL.ordinal()) {
            return new ImageCardViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.mva10_discovery_widget_imagecard, viewGroup, false));
        } else if (viewType == WidgetType.HAPPY_XL.ordinal()) {
            return new ImageCardViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.mva10_discovery_widget_imagecard, viewGroup, false));
        } else if (viewType == WidgetType.OFFER5G_XL.ordinal()) {
            return new ImageCardViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.mva10_discovery_widget_imagecard, viewGroup, false));
        }

        // MUST have a default unknown viewHolder
        return new EmptyViewHolder(
            LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.mva10_widget_empty, viewGroup, false)
        );
    }

    /**
     * A null item or null config goes through the null branch. getItemViewType has already mapped
     * such positions to _UNKNOWN, so the holder there is an EmptyViewHolder whose bind ignores its
     * argument.
     */
    @Override public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        DashboardViewModel.DashboardItem item = getItem(position);
        if (item == null || item.config == null) {
            AppLogger.logDebug(UI, "Discovery ViewHolder BIND for null");
            holder.bind(null);
        } else {
            // Only item and config are checked above, so the type may still be null here; the log
            // prints null for it.
            AppLogger.logDebug(UI, "Discovery ViewHolder BIND for [" + (item.config.getType() != null ? item.config.getType().name() : "null") + "] state[" + item.state.name() + "]");
            holder.bind(item);

            // The widget type is written as content description only when Defaults.defaultFalse is
            // true.
            if (Defaults.defaultFalse) {
                if (item.config.getType() != null) {
                    holder.itemView.setContentDescription(item.config.getType().toString());
                }
            }
            // Set on every bind so a recycled view never keeps the previous card's listener.
            // createClickListener returns null when the card has no click action, which clears any
            // listener left from an earlier bind.
            holder.itemView.setOnClickListener(createClickListener(item));
        }
    }

    /**
     * Builds the listener for a whole card. An empty or null click action returns null before any
     * analytics are chosen. Otherwise the widget type picks the analytics event and, for
     * HIGHLIGHTS_XL, PROMOTIONS_XL, RDBOPROMO_XL and FHC_XL, a map of extra tracking values. A
     * null type is treated as _UNKNOWN and reaches the default branch with no event, yet the
     * listener is still returned and still navigates.
     */
    private View.OnClickListener createClickListener(DashboardViewModel.DashboardItem item) {
        Card card = item.config;
        // Captured when the listener is built. onBindViewHolder builds a fresh listener on each
        // bind, so a changed click action takes effect on the next bind.
        final String clickAction = card.getClickAction();

        AnalyticsTracker2.ScreenEvent clickEvent;
        // Stays null for types that send no extra tracking values.
        Map dynamics = null;

        if (!TextUtils.isEmpty(clickAction)) {
            switch (card.getType() != null ? card.getType() : WidgetType._UNKNOWN) {
                case MYTARIFF_XL:
                    clickEvent = AnalyticsTracker2.ScreenEvent.CLICK_EVENT_HOMEPAGE_CARDS_MY_TARIFF;
                    break;
                case HIGHLIGHTS_XL:
                    clickEvent = AnalyticsTracker2.ScreenEvent.CLICK_EVENT_HOMEPAGE_CARDS_HIGHLIGHTS;
                    // HIGHLIGHTS_XL sends both the sanitized title and the raw title, under the
                    // two title keys.
                    dynamics = new HashMap<Object, String>(1) {{
                        put(AnalyticsTracker2.TrackingKey.CONTEXT_TITLE, StringUtils.sanitize(card.getTitle()));
                        put(AnalyticsTracker2.TrackingKey.CONTEXT_TITLE_TEXTKEY, card.getTitle());
                    }};
                    break;
                case PROMOTIONS_XL:
                    clickEvent = AnalyticsTracker2.ScreenEvent.CLICK_EVENT_HOMEPAGE_PROMOTIONS_AND_HIGHLIGHTS;
                    // PROMOTIONS_XL and RDBOPROMO_XL both send the sanitized title as event label
                    // and differ only in the event.
                    dynamics = new HashMap<Object, String>(1) {{
                        put(AnalyticsTracker2.DynamicKey.EVENT_LABEL, StringUtils.sanitize(card.getTitle()));
                    }};
                    break;
                case RDBOPROMO_XL:
                    clickEvent = AnalyticsTracker2.ScreenEvent.CLICK_EVENT_HOMEPAGE_CAMPAIGN;
                    dynamics = new HashMap<Object, String>(1) {{
                        put(AnalyticsTracker2.DynamicKey.EVENT_LABEL, StringUtils.sanitize(card.getTitle()));
                    }};
                    break;
                case CLUBEVIVA_XL:
                    clickEvent = AnalyticsTracker2.ScreenEvent.CLICK_EVENT_HOMEPAGE_CARDS_CLUBE_VIVA;
                    break;
                case MUDA_XL:
                    clickEvent = AnalyticsTracker2.ScreenEvent.CLICK_EVENT_HOMEPAGE_CARDS_MUDA;
                    break;
                case MGM_CAMPAIGNS_XL:
                    clickEvent = AnalyticsTracker2.ScreenEvent.CLICK_EVENT_HOMEPAGE_CARDS_MEMBER_GET_MEMBER;
                    break;
                case FHC_XL:
                    clickEvent = AnalyticsTracker2.ScreenEvent.CLICK_EVENT_HOMEPAGE_HEALTH_PLAN_CAMPAIGN;
                    // FHC_XL always gets a map, but the map is filled only when fhcResponse
                    // carries a benefit status; with no status the click is tracked with an empty
                    // map.
                    dynamics = new HashMap<>();
                    if (item.fhcResponse != null && item.fhcResponse.getBenefitStatus() != null){
                        BenefitStatus status = item.fhcResponse.getBenefitStatus();
                        // Capitalizes the first character of the status text and keeps the rest
                        // unchanged, so a toString of inactive would be sent as Inactive.
                        dynamics.put(AnalyticsTracker2.TrackingKey.CONTEXT_STATUS_HEALTH_PLAN,status.toString().substring(0,1).toUpperCase() + status.toString().substring(1));
                        // Only INACTIVE and ACTIVE add a title: the base description for INACTIVE
                        // and the active description for ACTIVE, matching the texts FhcViewHolder
                        // shows for each status.
                        if (status.equals(BenefitStatus.INACTIVE)){
                            dynamics.put(AnalyticsTracker2.TrackingKey.CONTEXT_TITLE,StringUtils.sanitize(card.getDescription()));
                            dynamics.put(AnalyticsTracker2.TrackingKey.CONTEXT_TITLE_TEXTKEY,card.getDescription());
                        }
                        else if(status.equals(BenefitStatus.ACTIVE)){
                            // FHC_XL configs must be DashboardItemConfigFHC, because the active
                            // description exists only there; FhcViewHolder makes the same cast.
                            dynamics.put(AnalyticsTracker2.TrackingKey.CONTEXT_TITLE,StringUtils.sanitize(((DashboardItemConfigFHC) card).getActiveDescription()));
                            dynamics.put(AnalyticsTracker2.TrackingKey.CONTEXT_TITLE_TEXTKEY,((DashboardItemConfigFHC) card).getActiveDescription());
                        }
                    }
                    break;
                case DEVICEINSURANCE_XL:
                    clickEvent = AnalyticsTracker2.ScreenEvent.CLICK_EVENT_HOMEPAGE_DEVICE_INSURANCE;
                    break;
                case DEVICE_INSURANCE_SUBSCRIPTION_XL:
                    clickEvent = AnalyticsTracker2.ScreenEvent.CLICK_EVENT_HOMEPAGE_DEVICE_INSURANCE_SUBSCRIPTION;
                    break;
                case HAPPY_XL:
                    clickEvent = AnalyticsTracker2.ScreenEvent.CLICK_EVENT_HOMEPAGE_VODAFONE_HAPPY_HOMEPAGE;
                    break;
                case OFFER5G_XL:
                    clickEvent = AnalyticsTracker2.ScreenEvent.CLICK_EVENT_HOMEPAGE_OFFER_5G;
                    break;
                default:
                    // Types without a mapped event, such as MENU and CAMPAIGNS_XL, still get a
                    // navigating listener when they have a click action, but no click event is
                    // tracked.
                    clickEvent = null;
                    break;
            }
        } else {
            return null;
        }

        // Copies into effectively final locals because the anonymous listener below captures them,
        // and dynamics and clickEvent are assigned in the switch.
        final Map finalDynamics = dynamics;
        final AnalyticsTracker2.ScreenEvent finalClickEvent = clickEvent;
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called before the try block, so it runs even when tracking or navigation later
                // throws.
                UiExtensionsKt.postDelayedAvoidDoubleClick(v);

                // Tracking and navigation share one try, so a failed cast of context, a link that
                // fails to resolve or a tracker error is logged as a warning and the click does
                // nothing further.
                try {
                    if (finalClickEvent != null) {
                        analytics.trackClickOnly(analytics.createClickContextWithData(finalClickEvent, finalDynamics));
                    }
                    AppLogger.logDebug(UI, "Gonna execute deeplink dashboardCard clickAction [" + clickAction + "]");
                    ActivityBase activityBase = (ActivityBase) context;


                        // Inside HomeActivity the link opens in its primary flipper; any other
                        // ActivityBase navigates directly. FHC_XL adds a bundle on both paths.
                        if (activityBase instanceof HomeActivity) {
                            if (WidgetType.FHC_XL.equals(card.getType())){
                                BenefitStatusResponse benefitStatusResponse = item.fhcResponse;
                                // The bundle holds ARG_BENEFIT_STATUS only when a status is known;
                                // otherwise an empty bundle is still passed.
                                Bundle bundle = new Bundle();
                                if (benefitStatusResponse != null && benefitStatusResponse.getBenefitStatus() != null) {
                                    bundle.putString("ARG_BENEFIT_STATUS",benefitStatusResponse.getBenefitStatus().toString());
                                }
                                Link.fromUrl(clickAction).navigateInFlipperWithBundle(activityBase, ((HomeActivity) activityBase).getPrimaryFlipper(),bundle);
                            }
                            else{
                                Link.fromUrl(clickAction).navigateInFlipper(activityBase, ((HomeActivity) activityBase).getPrimaryFlipper());
                            }
                        } else {
                            // Same FHC_XL bundle as above, for activities other than HomeActivity.
                            if (WidgetType.FHC_XL.equals(card.getType())){
                                BenefitStatusResponse benefitStatusResponse  = item.fhcResponse;
                                Bundle bundle = new Bundle();
                                if (benefitStatusResponse != null && benefitStatusResponse.getBenefitStatus() != null) {
                                    bundle.putString("ARG_BENEFIT_STATUS",benefitStatusResponse.getBenefitStatus().toString());
                                }
                                Link.fromUrl(clickAction).navigateWithBundle(activityBase,bundle);
                            }
                            else {
                                Link.fromUrl(clickAction).navigate(activityBase);
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.logWarningWithThrowable(UI, "Error deeplink try.", e);
                    }
                }
            };
        }

    @Override
    public void onViewRecycled(@NonNull BaseViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Returns the item's WidgetType ordinal, which onCreateViewHolder matches. A null item, config
     * or type raises NullPointerException here, which is caught so the position falls back to
     * _UNKNOWN and gets an EmptyViewHolder.
     */
    @Override public int getItemViewType(int position) {
        try {
            return getItem(position).config.getType().ordinal();
        } catch (NullPointerException | ArrayIndexOutOfBoundsException e) {
            AppLogger.logWarningWithThrowable(UI, "Exception at item view type", e);
        }
        return WidgetType._UNKNOWN.ordinal();
    }

    /**
     * Call this before campaigns cards bind so their pager adapters are built with it;
     * onPageSelected checks it for null.
     */
    public void setCampaignListener(DiscoveryCampaignsPagerAdapter.CampaignActionListener campaignListener) {
        this.campaignListener = campaignListener;
    }

    /**
     * Removes every item whose state is GONE before diffing, so hidden cards never take a position
     * and never reach getItemViewType. A fresh ArrayList is built on each call, and because
     * ListAdapter ignores a list instance it already holds, a caller that resubmits the same list
     * object still gets a diff. Null is passed through and clears the adapter. Each item's state
     * must be non-null, since equals is called on it.
     */
    @Override public void submitList(@Nullable List<DashboardViewModel.DashboardItem> list) {
        AppLogger.logDebug(UI, "Discovery submitList called");

        List<DashboardViewModel.DashboardItem> displayItems;
        if (list == null) {
            displayItems = null;
        } else {
            displayItems = new ArrayList<>();
            for (DashboardViewModel.DashboardItem item : list) {
                if (!item.state.equals(DashboardViewModel.CardState.GONE)) {
                    displayItems.add(item);
                }
            }
        }
        super.submitList(displayItems);
    }

    /**
     * Shared by all instances. Identity is the widget type alone, so two items with the same
     * WidgetType count as the same item and a changed card is reported as a change rather than a
     * removal and insertion. areItemsTheSame needs a non-null config and type on both items.
     */
    public static final DiffUtil.ItemCallback<DashboardViewModel.DashboardItem> diffCallback = new DiffUtil.ItemCallback<DashboardViewModel.DashboardItem>() {
        @Override public boolean areItemsTheSame(@NonNull DashboardViewModel.DashboardItem oldItem, @NonNull DashboardViewModel.DashboardItem newItem) {
            // Example: with old list [MENU, FHC_XL] and new list [FHC_XL], the two FHC_XL items
            // match by type, so DiffUtil reports MENU removed and FHC_XL kept in place.
            return newItem.config.getType().equals(oldItem.config.getType());
        }

        @Override public boolean areContentsTheSame(@NonNull DashboardViewModel.DashboardItem oldItem, @NonNull DashboardViewModel.DashboardItem newItem) {
            // Relies on DashboardItem.equals; when equals reports a difference, the matched item
            // is rebound in its current holder.
            return newItem.equals(oldItem);
        }
    };

    /**
     * Inner rather than static, so every holder reaches the adapter's context, analytics and
     * campaignListener. onBindViewHolder calls bind on every bind, including after recycling, so
     * views keep whatever an earlier card set unless bind overwrites them.
     */
    abstract class BaseViewHolder extends RecyclerView.ViewHolder {

            public BaseViewHolder(View itemView) {
                super(itemView);
            }

            abstract void bind(DashboardViewModel.DashboardItem item);

            /**
             * Applies one parsed color to all given views and skips null ones; an empty or null
             * color leaves the current colors untouched. The string must be in a form
             * Color.parseColor accepts, such as #RRGGBB or #AARRGGBB.
             */
            void applyTextColor(String textColor, TextView... views) {
                if (!TextUtils.isEmpty(textColor)) {
                    int color = Color.parseColor(textColor);
                    for (TextView view : views) {
                        if (view != null) {
                            view.setTextColor(color);
                        }
                    }
                }
            }
        }

    /**
     * Binds FHC_XL cards. The layout has a loading bar, an error text and a content container;
     * bind first shows one of the three according to CardState, then picks the inactive or active
     * set of image and texts from fhcResponse.
     */
    class FhcViewHolder extends BaseViewHolder {
        private MCareImageView image;
        private MCareTextView title;
        private MCareTextView caption;
        private MCareTextView description;
        private MCareTextView error;
        private ProgressBar loadingBar;
        private MCareLinearLayout contentContainer;
        private MCareTextView link;

         FhcViewHolder(View itemView) {
            super(itemView);
            image = (MCareImageView) itemView.findViewById(R.id.discovery_widget_fhc_image);
            title = (MCareTextView) itemView.findViewById(R.id.discovery_widget_fhc_title);
            caption = (MCareTextView) itemView.findViewById(R.id.discovery_widget_fhc_caption);
            description = (MCareTextView) itemView.findViewById(R.id.discovery_widget_fhc_description);
            error = (MCareTextView) itemView.findViewById(R.id.discovery_widget_fhc_error);
            contentContainer = (MCareLinearLayout) itemView.findViewById(R.id.discovery_widget_fhc_content_container);
            link = (MCareTextView) itemView.findViewById(R.id.discovery_widget_fhc_link);
            loadingBar = (ProgressBar) itemView.findViewById(R.id.discovery_widget_fhc_loading);

        }

        /**
         * The config must be a DashboardItemConfigFHC, because the active image, caption,
         * description and link exist only there.
         */
        @Override   void bind(DashboardViewModel.DashboardItem item) {
            DashboardItemConfigFHC card = (DashboardItemConfigFHC) item.config;
            BenefitStatusResponse benefitStatusResponse = item.fhcResponse;
            if (TextUtils.isEmpty(title.setSanitizedText(card.getTitle()))) {
                title.setVisibility(View.GONE);
            }

            // LOADING hides both content and error; ERROR shows item.errorMessage in place of the
            // content; any other state shows the content.
            if (DashboardViewModel.CardState.LOADING.equals(item.state)) {
                loadingBar.setVisibility(View.VISIBLE);
                contentContainer.setVisibility(View.GONE);
                error.setVisibility(View.GONE);
            } else if (DashboardViewModel.CardState.ERROR.equals(item.state)) {
                loadingBar.setVisibility(View.GONE);
                contentContainer.setVisibility(View.GONE);
                error.setText(item.errorMessage);
                error.setVisibility(View.VISIBLE);
            } else {
                loadingBar.setVisibility(View.GONE);
                contentContainer.setVisibility(View.VISIBLE);
                error.setVisibility(View.GONE);

                // With no response or no status the content container is shown but nothing inside
                // it is rebound, so its views keep their current content.
                if (benefitStatusResponse == null || benefitStatusResponse.getBenefitStatus() == null){
                    AppLogger.logDebug(UI,"Provided detailData is null!");
                }
                else
                 {
                     // INACTIVE uses the base image, caption, description and link, and ACTIVE
                     // uses the active ones; any other status binds nothing further and sends no
                     // impression.
                     if (benefitStatusResponse.getBenefitStatus().equals(BenefitStatus.INACTIVE)) {
                        Glide.with(context)
                                .load(ImageLoader.resolveUrl(card.getImage()))
                                .listener(new RequestListener<Drawable>() {
                                    // Returning true tells Glide the failure is handled, so the
                                    // target's own failure handling is skipped; this listener
                                    // instead clears the image and shows item.errorMessage in the
                                    // error view.
                                    @Override public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        image.setImageDrawable(null);
                                        error.setText(item.errorMessage);
                                        error.setVisibility(View.VISIBLE);
                                        return true;
                                    }

                                    // Returning false lets Glide put the drawable into the image
                                    // view as usual.
                                    @Override public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        return false;
                                    }
                                })
                                .into(image);

                        // Each optional text is shown only when setSanitizedText returns something
                        // non-empty; otherwise it is emptied and hidden, which also undoes what an
                        // earlier bind of this recycled holder showed.
                        if (!TextUtils.isEmpty(caption.setSanitizedText(card.getCaption()))) {
                            caption.setVisibility(View.VISIBLE);
                        } else {
                            caption.setText("");
                            caption.setVisibility(View.GONE);
                        }

                        if (!TextUtils.isEmpty(description.setSanitizedText(card.getDescription()))) {
                            description.setVisibility(View.VISIBLE);
                        } else {
                            description.setText("");
                            description.setVisibility(View.GONE);
                        }

                        if (!TextUtils.isEmpty(link.setSanitizedText(card.getLink()))) {
                            link.setVisibility(View.VISIBLE);
                        } else {
                            link.setText("");
                            link.setVisibility(View.GONE);
                        }

                         // Sends a health-plan impression each time bind reaches this branch, so
                         // rebinding the same card sends it again; the status is INACTIVE and the
                         // title is the sanitized base description.
                         analytics.trackClickOnly(analytics.createClickContextWithData(AnalyticsTracker2.ScreenEvent.EVENT_HEALTH_PLAN_CAMPAIGN_IMPRESSION,
                                 new HashMap<Object, String>(2) {{
                                     BenefitStatus status = BenefitStatus.INACTIVE;
                                     put(AnalyticsTracker2.TrackingKey.CONTEXT_STATUS_HEALTH_PLAN, status.toString().substring(0, 1).toUpperCase() + status.toString().substring(1));
                                     put(AnalyticsTracker2.TrackingKey.CONTEXT_TITLE, StringUtils.sanitize(card.getDescription()));
                                 }}));


                    }
                    else if (benefitStatusResponse.getBenefitStatus().equals(BenefitStatus.ACTIVE)){

                        // Mirrors the INACTIVE branch with the active image, caption, description
                        // and link.
                        Glide.with(context)
                                .load(ImageLoader.resolveUrl(card.getActiveImage()))
                                .listener(new RequestListener<Drawable>() {
                                    @Override public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        image.setImageDrawable(null);
                                        error.setText(item.errorMessage);
                                        error.setVisibility(View.VISIBLE);
                                        return true;
                                    }

                                    @Override public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        return false;
                                    }
                                })
                                .into(image);

                        if (!TextUtils.isEmpty(caption.setSanitizedText(card.getActiveCaption()))) {
                            caption.setVisibility(View.VISIBLE);
                        } else {
                            caption.setText("");
                            caption.setVisibility(View.GONE);
                        }

                        if (!TextUtils.isEmpty(description.setSanitizedText(card.getActiveDescription()))) {
                            description.setVisibility(View.VISIBLE);
                        } else {
                            description.setText("");
                            description.setVisibility(View.GONE);
                        }

                        if (!TextUtils.isEmpty(link.setSanitizedText(card.getActiveLink()))) {
                            link.setVisibility(View.VISIBLE);
                        } else {
                            link.setText("");
                            link.setVisibility(View.GONE);
                        }

                        // Impression for the ACTIVE status, titled by the sanitized active
                        // description.
                        analytics.trackClickOnly(analytics.createClickContextWithData(AnalyticsTracker2.ScreenEvent.EVENT_HEALTH_PLAN_CAMPAIGN_IMPRESSION,
                                new HashMap<Object, String>(2) {{
                                    BenefitStatus status = BenefitStatus.ACTIVE;
                                    put(AnalyticsTracker2.TrackingKey.CONTEXT_STATUS_HEALTH_PLAN, status.toString().substring(0, 1).toUpperCase() + status.toString().substring(1));
                                    put(AnalyticsTracker2.TrackingKey.CONTEXT_TITLE, StringUtils.sanitize(card.getActiveDescription()));
                                }}));

                    }
                }
            }

        }
    }


    /**
     * Binds HIGHLIGHTS_XL cards: colors, background image, title, description and a footer line
     * whose presence also decides the arrow.
     */
    class HighlightsViewHolder extends BaseViewHolder {
        /**
         * The item view itself is the CardView, so the background color is set on the root.
         */
        private final CardView card;
        private MCareImageView image;
        private MCareTextView title;
        private MCareImageView arrow;
        private MCareTextView description;
        private MCareTextView footer;

         HighlightsViewHolder(View itemView) {
            super(itemView);
            card = (CardView) itemView;
            image = (MCareImageView) itemView.findViewById(R.id.discovery_widget_highlightscard_image);
            title = (MCareTextView) itemView.findViewById(R.id.discovery_widget_highlightscard_title);
            arrow = (MCareImageView) itemView.findViewById(R.id.discovery_widget_highlightscard_arrow);
            description = (MCareTextView) itemView.findViewById(R.id.discovery_widget_highlightscard_description);
            footer = (MCareTextView) itemView.findViewById(R.id.discovery_widget_highlightscard_footer);
        }

        @Override   void bind(DashboardViewModel.DashboardItem item) {
            Card card = item.config;

            // The font color applies to the three texts and also tints the arrow; with no font
            // color they keep the colors they already have.
            applyTextColor(card.getFontColor(), title, description, footer);

            if (!TextUtils.isEmpty(card.getFontColor())) {
                arrow.setColorFilter(Color.parseColor(card.getFontColor()));
            }

            // Without a configured background color the card is set to the neutral white palette
            // color, so a recycled card never keeps the color of the card it showed before.
            if (!TextUtils.isEmpty(card.getBackgroundColor())) {
                this.card.setCardBackgroundColor(Color.parseColor(card.getBackgroundColor()));
            } else {
                this.card.setCardBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.PALETTE_Vodafone_Neutral_White));
            }
            // A failed load clears the image view and returns true, so Glide skips its own failure
            // handling; a successful load is applied normally because onResourceReady returns
            // false.
            Glide.with(context)
                .load(ImageLoader.resolveUrl(card.getBackgroundImage()))
                .listener(new RequestListener<Drawable>() {
                    @Override public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        image.setImageDrawable(null);
                        return true;
                    }

                    @Override public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(image);

            // Title and description stay visible even when empty; only their text is cleared.
            if (TextUtils.isEmpty(title.setSanitizedText(card.getTitle()))) {
                title.setText("");
            }

            if (TextUtils.isEmpty(description.setSanitizedText(card.getDescription()))) {
                description.setText("");
            }

            // The footer and arrow go together: both are hidden when the footer is empty and both
            // shown otherwise, with VISIBLE set explicitly to undo an earlier hide on a recycled
            // holder.
            if (TextUtils.isEmpty(footer.setSanitizedText(card.getFooter()))) {
                footer.setText("");
                footer.setVisibility(View.GONE);
                arrow.setVisibility(View.GONE);
            } else {
                footer.setVisibility(View.VISIBLE);
                arrow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds the image-card types that share the imagecard layout. It follows the highlights
     * holder, but the arrow goes with the description instead of a footer.
     */
    class ImageCardViewHolder extends BaseViewHolder {
        private final CardView card;
        private MCareImageView image;
        private MCareTextView title;
        private MCareImageView arrow;
        private MCareTextView description;

        ImageCardViewHolder(View itemView) {
            super(itemView);
            card = (CardView) itemView;
            image = (MCareImageView) itemView.findViewById(R.id.discovery_widget_imagecard_image);
            title = (MCareTextView) itemView.findViewById(R.id.discovery_widget_imagecard_title);
            arrow = (MCareImageView) itemView.findViewById(R.id.discovery_widget_imagecard_arrow);
            description = (MCareTextView) itemView.findViewById(R.id.discovery_widget_imagecard_description);
        }

        @Override   void bind(DashboardViewModel.DashboardItem item) {
            Card card = item.config;

            // The font color covers title and description only; the arrow is tinted separately
            // just below.
            applyTextColor(card.getFontColor(), title, description);

            if (!TextUtils.isEmpty(card.getFontColor())) {
                arrow.setColorFilter(Color.parseColor(card.getFontColor()));
            }

            // Falls back to the neutral white palette color when no background color is
            // configured.
            if (!TextUtils.isEmpty(card.getBackgroundColor())) {
                this.card.setCardBackgroundColor(Color.parseColor(card.getBackgroundColor()));
            } else {
                this.card.setCardBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.PALETTE_Vodafone_Neutral_White));
            }
            Glide.with(context)
                .load(ImageLoader.resolveUrl(card.getBackgroundImage()))
                .listener(new RequestListener<Drawable>() {
                    @Override public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        image.setImageDrawable(null);
                        return true;
                    }

                    @Override public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(image);

            // An empty title keeps its view visible with empty text, unlike the description below.
            if (TextUtils.isEmpty(title.setSanitizedText(card.getTitle()))) {
                title.setText("");
            }

            // Description and arrow are hidden together when the description is empty and shown
            // together otherwise.
            if (TextUtils.isEmpty(description.setSanitizedText(card.getDescription()))) {
                description.setText("");
                description.setVisibility(View.GONE);
                arrow.setVisibility(View.GONE);
            } else {
                description.setVisibility(View.VISIBLE);
                arrow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds MYTARIFF_XL on the text card layout. Unlike SubdescriptionTextCardViewHolder it
     * ignores the item's CardState and never shows the loading bar.
     */
    class TextCardViewHolder extends BaseViewHolder {
        private final CardView card;
        private MCareImageView backgroundImage;
        private final ProgressBar loadingBar;
        private final ViewGroup contentContainer;
        private MCareTextView title;
        private MCareImageView titleIcon;
        private MCareTextView description;

        TextCardViewHolder(View itemView) {
            super(itemView);
            card = (CardView) itemView;
            backgroundImage = (MCareImageView) itemView.findViewById(R.id.discovery_widget_textcard_background_image);
            loadingBar = (ProgressBar) itemView.findViewById(R.id.discovery_widget_textcard_loading);
            contentContainer = (ViewGroup) itemView.findViewById(R.id.discovery_widget_textcard_content_container);
            title = (MCareTextView) itemView.findViewById(R.id.discovery_widget_textcard_title);
            titleIcon = (MCareImageView) itemView.findViewById(R.id.discovery_widget_textcard_title_icon);
            description = (MCareTextView) itemView.findViewById(R.id.discovery_widget_textcard_description);
        }

        @Override   void bind(DashboardViewModel.DashboardItem item) {
            Card card = item.config;

            // The icon loads through ImageLoader, and its visibility follows the load result:
            // shown on success, hidden on failure or when the card has no icon.
            if (!TextUtils.isEmpty(card.getIcon())) {
                ImageLoader.with(itemView.getContext())
                    .load(card.getIcon())
                    .intoWithCallback(titleIcon, new ImageLoader.ImageLoadCallback() {
                        @Override public void onResult(boolean success, MediaCacheEntry entry) {
                            titleIcon.setVisibility(success ? View.VISIBLE : View.GONE);
                        }
                    });
            } else {
                titleIcon.setVisibility(View.GONE);
            }

            applyTextColor(card.getFontColor(), title, description);

            if (!TextUtils.isEmpty(card.getBackgroundColor())) {
                this.card.setCardBackgroundColor(Color.parseColor(card.getBackgroundColor()));
            } else {
                this.card.setCardBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.PALETTE_Vodafone_Neutral_White));
            }
            // The background image is cleared on failure and applied normally by Glide on success.
            Glide.with(context)
                .load(ImageLoader.resolveUrl(card.getBackgroundImage()))
                .listener(new RequestListener<Drawable>() {
                    @Override public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        backgroundImage.setImageDrawable(null);
                        return true;
                    }

                    @Override public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(backgroundImage);

            if (TextUtils.isEmpty(title.setSanitizedText(card.getTitle()))) {
                title.setText("");
            }

            // The loading bar is hidden and the content shown on every bind, whatever state the
            // item is in.
            loadingBar.setVisibility(View.GONE);
            contentContainer.setVisibility(View.VISIBLE);
            // An empty description is cleared and hidden; a non-empty one keeps whatever
            // visibility the view already has.
            if (TextUtils.isEmpty(description.setSanitizedText(card.getDescription()))) {
                description.setText("");
                description.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Text card whose description and subdescription show points and expiry from
     * item.clubeVivaResponse. In ERROR state the subdescription carries item.errorMessage instead.
     */
    class SubdescriptionTextCardViewHolder extends BaseViewHolder {
        private final CardView card;
        private MCareImageView backgroundImage;
        private final ProgressBar loadingBar;
        private final ViewGroup contentContainer;
        private MCareTextView title;
        private MCareImageView titleIcon;
        private MCareTextView description;
        private MCareTextView subdescription;

        SubdescriptionTextCardViewHolder(View itemView) {
            super(itemView);
            card = (CardView) itemView;
            backgroundImage = (MCareImageView) itemView.findViewById(R.id.discovery_widget_textcard_background_image);
            loadingBar = (ProgressBar) itemView.findViewById(R.id.discovery_widget_textcard_loading);
            contentContainer = (ViewGroup) itemView.findViewById(R.id.discovery_widget_textcard_content_container);
            title = (MCareTextView) itemView.findViewById(R.id.discovery_widget_textcard_title);
            titleIcon = (MCareImageView) itemView.findViewById(R.id.discovery_widget_textcard_title_icon);
            description = (MCareTextView) itemView.findViewById(R.id.discovery_widget_textcard_description);
            subdescription = (MCareTextView) itemView.findViewById(R.id.discovery_widget_textcard_subdescription);
        }

        /**
         * Icon, colors, background and title follow the same rules as TextCardViewHolder before
         * CardState decides the rest.
         */
        @Override
        void bind(DashboardViewModel.DashboardItem item) {
            Card card = item.config;
            PointsResponse detailData = item.clubeVivaResponse;

            if (!TextUtils.isEmpty(card.getIcon())) {
                ImageLoader.with(itemView.getContext())
                        .load(card.getIcon())
                        .intoWithCallback(titleIcon, new ImageLoader.ImageLoadCallback() {
                            @Override public void onResult(boolean success, MediaCacheEntry entry) {
                                titleIcon.setVisibility(success ? View.VISIBLE : View.GONE);
                            }
                        });
            } else {
                titleIcon.setVisibility(View.GONE);
            }

            // The font color also applies to the subdescription, which carries either the expiry
            // or the error text.
            applyTextColor(card.getFontColor(), title, description, subdescription);

            if (!TextUtils.isEmpty(card.getBackgroundColor())) {
                this.card.setCardBackgroundColor(Color.parseColor(card.getBackgroundColor()));
            } else {
                this.card.setCardBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.PALETTE_Vodafone_Neutral_White));
            }
            Glide.with(context)
                    .load(ImageLoader.resolveUrl(card.getBackgroundImage()))
                    .listener(new RequestListener<Drawable>() {
                        @Override public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            backgroundImage.setImageDrawable(null);
                            return true;
                        }

                        @Override public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(backgroundImage);

            if (TextUtils.isEmpty(title.setSanitizedText(card.getTitle()))) {
                title.setText("");
            }

            // LOADING hides the content container and shows only the loading bar.
            if (DashboardViewModel.CardState.LOADING.equals(item.state)) {
                loadingBar.setVisibility(View.VISIBLE);
                contentContainer.setVisibility(View.GONE);
            } else if (DashboardViewModel.CardState.ERROR.equals(item.state)) {
                // ERROR keeps the content container visible and puts the error text in the
                // subdescription while hiding the description.
                loadingBar.setVisibility(View.GONE);
                contentContainer.setVisibility(View.VISIBLE);
                subdescription.setText(item.errorMessage);
                description.setVisibility(View.GONE);
                subdescription.setVisibility(View.VISIBLE);
            } else {
                loadingBar.setVisibility(View.GONE);
                contentContainer.setVisibility(View.VISIBLE);

                // Without clubeVivaResponse only a debug line is logged and the text views keep their
                // current content.
                if (detailData == null){
                    AppLogger.logDebug(UI, "Provided detailData is null!");
                } else {
                    // The text returned by setModelText decides visibility: empty points clear and
                    // hide the description, non-empty ones show it, which also restores it after
                    // an ERROR bind hid it.
                    if (TextUtils.isEmpty(description.setModelText(detailData.getPoints()))) {
                        description.setText("");
                        description.setVisibility(View.GONE);
                    } else {
                        description.setVisibility(View.VISIBLE);
                    }
                    // Same rule for the expiry in the subdescription.
                    if (TextUtils.isEmpty(subdescription.setModelText(detailData.getExpire()))) {
                        subdescription.setText("");
                        subdescription.setVisibility(View.GONE);
                    } else {
                        subdescription.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Binds RDBOPROMO_XL on the imagecard layout as a picture only: every text and the arrow are
     * hidden on each bind.
     */
    class ImageOnlyViewHolder extends BaseViewHolder {
        private MCareImageView image;
        private MCareTextView title;
        private MCareImageView arrow;
        private MCareTextView description;

        ImageOnlyViewHolder(View itemView) {
            super(itemView);
            CardView card = (CardView) itemView;
            image = (MCareImageView) itemView.findViewById(R.id.discovery_widget_imagecard_image);
            title = (MCareTextView) itemView.findViewById(R.id.discovery_widget_imagecard_title);
            arrow = (MCareImageView) itemView.findViewById(R.id.discovery_widget_imagecard_arrow);
            description = (MCareTextView) itemView.findViewById(R.id.discovery_widget_imagecard_description);
        }

        @Override   void bind(DashboardViewModel.DashboardItem item) {
            Card card = item.config;

            description.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
            arrow.setVisibility(View.GONE);
            // A null background image clears the view and returns before loading, so no impression
            // is sent for that card.
            if (card.getBackgroundImage() == null) {
                image.setImageDrawable(null);
                return;
            }

            Glide.with(context)
                .load(ImageLoader.resolveUrl(card.getBackgroundImage()))
                .listener(new RequestListener<Drawable>() {
                    @Override public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        image.setImageDrawable(null);
                        return true;
                    }

                    @Override public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(image);

            // Sends a campaign impression on each bind that reaches the load, labeled with the
            // sanitized card title.
            analytics.trackClickOnly(analytics.createClickContextWithData(AnalyticsTracker2.ScreenEvent.EVENT_CAMPAIGN_IMPRESSION, new HashMap<Object, String>(1) {{
                put(AnalyticsTracker2.DynamicKey.EVENT_LABEL, StringUtils.sanitize(card.getTitle()));
            }} ));
        }
    }

    /**
     * Binds MENU cards: a title, a nested list of item.submenus and a toggle that expands or
     * collapses that list when it has more than three entries.
     */
    class MenuViewHolder extends BaseViewHolder {
        private MCareTextView title;
        private MCareTextView viewMore;
        private RecyclerView itemsList;

         /**
          * The layout manager and divider are set once here rather than in bind, because
          * addItemDecoration adds another decoration on each call and rebinding would stack
          * dividers.
          */
         MenuViewHolder(View itemView) {
            super(itemView);
            title = (MCareTextView) itemView.findViewById(R.id.discovery_widget_menu_title);
            viewMore = (MCareTextView) itemView.findViewById(R.id.discovery_widget_menu_view_more);
            itemsList = (RecyclerView) itemView.findViewById(R.id.discovery_widget_menu_items_rv);
            itemsList.setLayoutManager(new LinearLayoutManager(context));
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.divider_notifications_recycler));
            itemsList.addItemDecoration(dividerItemDecoration);
        }

        /**
         * Shows the viewmore text key while collapsed and the viewless key while expanded.
         */
        private void updateViewMoreLabel(boolean isViewMoreLabel) {
            if (!isViewMoreLabel) {
                viewMore.setSanitizedText("texts.mva10.discovery.viewmore");
            } else {
                viewMore.setSanitizedText("texts.mva10.discovery.viewless");
            }
        }

        @Override
        void bind(DashboardViewModel.DashboardItem item){
            // The config must be a DashboardItemConfigMenu; it also carries the expanded flag from
            // one bind to the next.
            final DashboardItemConfigMenu menuConfig = (DashboardItemConfigMenu) item.config;
            // An empty title is cleared and hidden.
            if (TextUtils.isEmpty(title.setSanitizedText(menuConfig.getTitle()))) {
                title.setText("");
                title.setVisibility(View.GONE);
            }

            // A new WidgetMenuItemsAdapter is made on each bind, seeded with the expanded flag
            // held in menuConfig. Because that state lives in the config and not in the adapter,
            // it survives recycling.
            WidgetMenuItemsAdapter menuItemsAdapter = new WidgetMenuItemsAdapter(item.submenus, menuConfig.isExpanded(), new WidgetMenuItemsAdapter.OnWidgetMenuItemClickListener() {
                @Override public void onItemClick(View view, WidgetMenuItem itemData) {
                    // Menu entries without a click action ignore the click entirely, with no
                    // tracking.
                    if (!TextUtils.isEmpty(itemData.getClickAction())) {
                        try {
                            // The event action is the sanitized menu title and the event label the
                            // sanitized entry title.
                            Map analyticsTextsData = new HashMap<Object, String>(2) {{
                                put(AnalyticsTracker2.DynamicKey.EVENT_ACTION, StringUtils.sanitize(menuConfig.getTitle()));
                                put(AnalyticsTracker2.DynamicKey.EVENT_LABEL, StringUtils.sanitize(itemData.getTitle()));
                            }};

                            // Entries whose app-side logic is FHC_ACTIVE or FHC_INACTIVE also send
                            // the health-plan status, capitalized as in the card listener. Their
                            // event action is replaced by the sanitized FHC_XL title key, since
                            // put on an existing key overwrites it.
                            if (itemData.getAppSideLogic().equals(AddonStatus.FHC_ACTIVE)){
                                analyticsTextsData.put(AnalyticsTracker2.TrackingKey.CONTEXT_STATUS_HEALTH_PLAN,
                                        BenefitStatus.ACTIVE.toString().substring(0, 1).toUpperCase() + BenefitStatus.ACTIVE.toString().substring(1));

                                analyticsTextsData.put(AnalyticsTracker2.DynamicKey.EVENT_ACTION, StringUtils.sanitize("texts.mva10.dashboard.fhc_xl.title"));
                            }
                            else if (itemData.getAppSideLogic().equals(AddonStatus.FHC_INACTIVE)) {
                                analyticsTextsData.put(AnalyticsTracker2.TrackingKey.CONTEXT_STATUS_HEALTH_PLAN,
                                        BenefitStatus.INACTIVE.toString().substring(0, 1).toUpperCase() + BenefitStatus.INACTIVE.toString().substring(1));

                                analyticsTextsData.put(AnalyticsTracker2.DynamicKey.EVENT_ACTION, StringUtils.sanitize("texts.mva10.dashboard.fhc_xl.title"));
                            }

                            analytics.trackClickOnly(analytics.createClickContextWithData(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_HOMEPAGE_MENUS, analyticsTextsData));
                            AppLogger.logDebug(UI, "Gonna execute deeplink dashboardCard clickAction [" + itemData .getClickAction() + "]");
                            // Same routing as the card listener: HomeActivity opens the link in
                            // its primary flipper, other activities navigate directly, and a
                            // failed cast or navigation is caught below.
                            ActivityBase activityBase = (ActivityBase) context;
                              if (activityBase instanceof HomeActivity) {
                                 // FHC entries pass a bundle whose ARG_BENEFIT_STATUS comes from
                                 // the dashboard item's fhcResponse, not from the menu entry; with
                                 // no known status the bundle is empty.
                                 if (itemData.getAppSideLogic().equals(AddonStatus.FHC_ACTIVE)
                                         || itemData.getAppSideLogic().equals(AddonStatus.FHC_INACTIVE)){
                                     Bundle bundle = new Bundle();
                                     BenefitStatusResponse benefitStatusResponse  = item.fhcResponse;
                                     if (benefitStatusResponse != null && benefitStatusResponse.getBenefitStatus() != null) {
                                         bundle.putString("ARG_BENEFIT_STATUS", item.fhcResponse.getBenefitStatus().toString());
                                     }
                                     Link.fromUrl(itemData.getClickAction()).navigateInFlipperWithBundle(activityBase,((HomeActivity)activityBase).getPrimaryFlipper(),bundle);
                                 }
                                 else {
                                     Link.fromUrl(itemData.getClickAction()).navigateInFlipper(activityBase, ((HomeActivity) activityBase).getPrimaryFlipper());
                                 }
                              }else {
                                 if (itemData.getAppSideLogic().equals(AddonStatus.FHC_ACTIVE)
                                         || itemData.getAppSideLogic().equals(AddonStatus.FHC_INACTIVE)){
                                     Bundle bundle = new Bundle();
                                     BenefitStatusResponse benefitStatusResponse  = item.fhcResponse;
                                     if (benefitStatusResponse != null && benefitStatusResponse.getBenefitStatus() != null) {
                                         bundle.putString("ARG_BENEFIT_STATUS", item.fhcResponse.getBenefitStatus().toString());
                                     }
                                     Link.fromUrl(itemData.getClickAction()).navigateWithBundle(activityBase,bundle);
                                 }
                                 else {
                                     Link.fromUrl(itemData.getClickAction()).navigate(activityBase);
                                 }

                              }
                            } catch (Exception e) {
                                AppLogger.logWarningWithThrowable(UI, "Error deeplink try.", e);
                            }
                        }
                    }
                });
            // The toggle appears only with more than three entries: four entries show it, three
            // hide it.
            if (menuItemsAdapter.getTotalItemCount() > 3) {
                viewMore.setVisibility(View.VISIBLE);
                viewMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // toggleExpanded returns the new state. Storing it in menuConfig lets the
                        // next bind create its adapter in the same state, and the label is
                        // refreshed to match.
                        menuConfig.setExpanded(menuItemsAdapter.toggleExpanded());
                        updateViewMoreLabel(menuConfig.isExpanded());
                    }
                });
                // Sets the label for the current state at bind time, before any tap.
                updateViewMoreLabel(menuConfig.isExpanded());
            } else {
                viewMore.setVisibility(View.GONE);
            }
            // Attached last, after the toggle is wired; the new adapter replaces the one from any
            // earlier bind.
            itemsList.setAdapter(menuItemsAdapter);
        }
    }

    /**
     * Binds CAMPAIGNS_XL: a ViewPager over item.campaigns with a TabLayout indicator. Selecting a
     * page sends an impression and calls the campaign listener.
     */
    class CampaignsViewHolder extends BaseViewHolder {
        private final ViewPager viewPager;
        private final TabLayout tabLayout;

        CampaignsViewHolder(View itemView) {
            super(itemView);
            viewPager = (ViewPager) itemView.findViewById(R.id.discovery_widget_promotions_pager_viewpager);
            tabLayout = (TabLayout) itemView.findViewById(R.id.discovery_widget_promotions_pager_tablayout);
        }

        @Override   void bind(DashboardViewModel.DashboardItem item) {
            // Page selection tracks EVENT_CAMPAIGN_NBA_IMPRESSION labeled with the sanitized
            // campaign name, then calls onCampaignDismissed on campaignListener, read at call
            // time, for the campaign at that position.
            ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
                @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                @Override public void onPageSelected(int position) {
                    analytics.trackClickOnly(analytics.createClickContextWithData(AnalyticsTracker2.ScreenEvent.EVENT_CAMPAIGN_NBA_IMPRESSION, new HashMap<Object, String>(1) {{
                        put(AnalyticsTracker2.DynamicKey.EVENT_LABEL, StringUtils.sanitize(item.campaigns.get(position).getName()));
                    }}));

                    if (campaignListener != null) {
                        campaignListener.onCampaignDismissed(item.campaigns.get(position));
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };

            // Each bind builds a new pager adapter over item.campaigns with the listener current
            // at this moment.
            DiscoveryCampaignsPagerAdapter adapter = new DiscoveryCampaignsPagerAdapter(itemView.getContext(), item.campaigns, campaignListener);
            viewPager.setAdapter(adapter);
            // Clearing comes before setupWithViewPager on purpose. It drops the listener added by
            // an earlier bind of this recycled holder, and TabLayout registers its own page
            // listener during setup, which a later clear would remove.
            viewPager.clearOnPageChangeListeners();
            tabLayout.setupWithViewPager(viewPager);
            // Tabs show only when there is more than one page; a single campaign shows no
            // indicator.
            if (adapter.getCount() > 1) {
                tabLayout.setVisibility(View.VISIBLE);
            } else {
                tabLayout.setVisibility(View.GONE);
            }
            // Added after the clear and the tab setup, so on a rebind the pager holds this
            // listener and the TabLayout's, not the one from the earlier bind.
            viewPager.addOnPageChangeListener(listener);

            // ViewPager does not report the initial page as selected, so the first page's
            // impression and listener call are triggered by hand. An empty list skips this because
            // get(0) would have no element.
            if (!item.campaigns.isEmpty()) {
                listener.onPageSelected(0);
            }
        }
    }



    /**
     * Fallback holder for _UNKNOWN and for any type onCreateViewHolder does not map. bind does
     * nothing, so it also tolerates the null item that onBindViewHolder passes for missing data.
     */
    class EmptyViewHolder extends BaseViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bind(@NonNull DashboardViewModel.DashboardItem item) {
        }
    }
}
