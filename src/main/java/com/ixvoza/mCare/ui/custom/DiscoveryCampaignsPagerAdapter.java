/*
 * Pages through a list of notification products, each page showing the product's HTML name and
 * short description, an image and two buttons. Pages are inflated on demand, added to the pager's
 * container and removed in destroyItem, with the page view itself serving as the page key. Button
 * clicks record an analytics click event labelled with the product name, then notify the optional
 * CampaignActionListener.
 */
package com.ixvoza.mCare.ui.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.extensions.UiExtensionsKt;
import com.ixvoza.mCare.model.NotificationProduct;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareImageView;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.helpers.ImageLoader;
import com.ixvoza.mCare.utils.StringUtils;

import org.koin.java.KoinJavaComponent;

import java.util.HashMap;
import java.util.List;

public class DiscoveryCampaignsPagerAdapter extends PagerAdapter {

    /**
     * Resolved from the Koin container when the adapter is created.
     */
    private AnalyticsTracker2 analytics = KoinJavaComponent.get(AnalyticsTracker2.class);


    /**
     * Callbacks for page actions; the code here invokes onMoreClicked and onLaterClicked.
     */
    public interface CampaignActionListener {
        void onMoreClicked(final NotificationProduct product);
        void onLaterClicked(final NotificationProduct product);
        void onCampaignDismissed(final NotificationProduct product);
    }

    private final Context context;
    private CampaignActionListener listener;
    /**
     * Held by reference as passed in; a null list is treated as having no pages.
     */
    protected List<NotificationProduct> promotions;

    DiscoveryCampaignsPagerAdapter(final Context context, final List<NotificationProduct> promotions, CampaignActionListener listener) {
        this.context = context;
        this.promotions = promotions;
        this.listener = listener;
    }

    @Override
    public void destroyItem(final ViewGroup parent, final int position, final Object object) {
        // Undoes the addView from instantiateItem, since the pager passes back the object that
        // method returned.
        final View view = (View) object; parent.removeView(view);
    }

    @Override
    public int getCount() { return promotions == null ? 0 : promotions.size(); }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull final ViewGroup parent, final int position) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final NotificationProduct product = promotions.get(position);
        // Inflated detached so it can be added explicitly below, as PagerAdapter expects
        // instantiateItem to add its page to the container.
        final ViewGroup pageView = (ViewGroup)inflater.inflate(R.layout.mva10_discovery_widget_promotions_page, parent, false);

        final TextView titleTextView = (MCareTextView) pageView.findViewById(R.id.discovery_widget_promotions_page_title);
        final TextView descriptionTextView = (MCareTextView) pageView.findViewById(R.id.discovery_widget_promotions_page_description);
        final MCareImageView imageTextView = (MCareImageView) pageView.findViewById(R.id.discovery_widget_promotions_page_image);

        final Button moreButton = (MCareButton) pageView.findViewById(R.id.discovery_widget_promotions_page_more_btn);
        final Button laterButton = (MCareButton) pageView.findViewById(R.id.discovery_widget_promotions_page_later_btn);

        titleTextView.setText(Html.fromHtml(product.getName()));
        descriptionTextView.setText(Html.fromHtml(product.getShortDescription()));

        // The banner image is preferred and the plain image is the fallback; with neither, the
        // image view is cleared.
        String imageUrl = product.getBannerImage();

        if (StringUtils.isNullOrEmpty(imageUrl)) {
            imageUrl = product.getImage();
        }

        if (StringUtils.isNullOrEmpty(imageUrl)) {
            imageTextView.setImageDrawable(null);
        }
        else {
            String resolvedUrl = ImageLoader.resolveUrl(imageUrl);
            Glide.with(context).load(resolvedUrl).listener(new RequestListener<Drawable>() {
                // Returning true marks the failure as handled, so Glide skips its own failure
                // handling on the target; the image is cleared here instead.
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    imageTextView.setImageDrawable(null);
                    return true;
                }

                // Returning false lets Glide set the loaded drawable on the image view as usual.
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(imageTextView);
        }

        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
                UiExtensionsKt.postDelayedAvoidDoubleClick(v);
                // The event label is the sanitized product name; the listener call follows
                // tracking and is skipped when no listener was given.
                analytics.trackClickOnly(analytics.createClickContextWithData(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_HOMEPAGE_VIEW_LATER_NBA_CAMPAIGN,
                        new HashMap<Object, String>(1) {{ put(AnalyticsTracker2.DynamicKey.EVENT_LABEL, StringUtils.sanitize(product.getName())); }}));
                if (listener != null) { listener.onLaterClicked(product); }
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
                UiExtensionsKt.postDelayedAvoidDoubleClick(v);
                analytics.trackClickOnly(analytics.createClickContextWithData(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_HOMEPAGE_VIEW_NBA_CAMPAIGN,
                        new HashMap<Object, String>(1) {{ put(AnalyticsTracker2.DynamicKey.EVENT_LABEL, StringUtils.sanitize(product.getName())); }}));
                if (listener != null) { listener.onMoreClicked(product); }
            }
        });


        parent.addView(pageView);

        return pageView;
    }

    @Override
    public boolean isViewFromObject(@NonNull final View view, @NonNull final Object object) {
        // Identity comparison works because instantiateItem returns the page view as its key.
        return view == object;
    }
}
