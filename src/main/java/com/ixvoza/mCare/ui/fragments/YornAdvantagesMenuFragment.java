/*
 * Lists the Yorn advantages (discounts) and opens the detail screen for the one tapped.
 * inflateFooter tracks the landing page and inflates the layout, then clears the discount
 * container. It removes the header image row or loads the configured image, and finally calls
 * loadDiscounts. The list callback saves the response in Session, reads the list back and adds one
 * button per discount, using the list index as the button's view id. A tap requests that
 * discount's code, and the detail callback passes the discount and response fields in a bundle to
 * the detail screen. selectedDiscount links a tap to its callback and blocks further taps while a
 * request runs.
 */
package com.ixvoza.mCare.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.OmnitureEntry;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.executors.TaskGroup;
import com.ixvoza.mCare.executors.bindings.ServiceCallTask;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.links.LinkDestination;
import com.ixvoza.mCare.model.Discount;
import com.ixvoza.mCare.model.requests.YornPromotionCodeRequest;
import com.ixvoza.mCare.model.requests.YornPromotionListRequest;
import com.ixvoza.mCare.model.responses.DiscountResponse;
import com.ixvoza.mCare.model.responses.PromotionCodeResponse2;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.custom.MenuCompositeButton;
import com.ixvoza.mCare.ui.drawables.MCareDrawableFactory;
import com.ixvoza.mCare.ui.helpers.ImageLoader;
import com.ixvoza.mCare.ui.rows.RecyclerScrollView;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.List;

public class YornAdvantagesMenuFragment extends AbstractMenuFragment {

    private LinearLayout discountContainer;
    private List<Discount> discounts;
    protected RecyclerScrollView scrollView;
    private LinearLayout imageContainer;
    private ImageView headerImage;
    /**
     * Non-null only between a tap and its detail response; discountDetailCallback clears it before
     * navigating.
     */
    private Discount selectedDiscount;

    View.OnClickListener discountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // While a detail request is running, later taps are ignored, so one tap yields one
            // request and one navigation.
            if (YornAdvantagesMenuFragment.this.selectedDiscount != null) {
                AppLogger.logDebug(AppLogger.LogCategory.UI, "already with a selected discount, will skip");
                return;
            }
            showLoader();
            eventTracker.trackScreenEvent(getScreenName(), "details");
            // The view id is the list index set in addDiscountButton. For example, the third
            // button has id 2 and selects discounts.get(2). This relies on discounts still holding
            // the list the buttons were built from.
            selectedDiscount = discounts.get(v.getId());
            YornPromotionCodeRequest yornPromotionCodeRequest = new YornPromotionCodeRequest(YornAdvantagesMenuFragment.this);
            yornPromotionCodeRequest.setKeyword(selectedDiscount.getKeyword());
            ServiceCallTask serviceCallTask = TaskExecutor.getDefault().submitRequest(yornPromotionCodeRequest);

            // Both results and errors go to discountDetailCallback, which clears selectedDiscount
            // and unblocks taps.
            serviceCallTask.setResultListener(discountDetailCallback);
            serviceCallTask.setErrorListener(discountDetailCallback);
        }
    };
    private ServiceCallTask.ServiceCallListener<DiscountResponse> discountsCallback = new ServiceCallTask.ServiceCallListener<DiscountResponse>() {
        @Override
        public void onServiceCallResult(ServiceCallTask<DiscountResponse> task, DiscountResponse response) {
            hideLoading();
            if (response.getStatusCodeEnum().isSuccess()) {
                Session.getInstance().updateYornAdvantages(response);
                // A null or empty list inflates the no-advantages view into the container. Because
                // a root is given, inflate attaches it there.
                if (response.getDiscount() == null || response.getDiscount().isEmpty()) {
                    LinearLayout emptyYornView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_notification_center_no_yorn_advantages, discountContainer);
                } else {
                    // The list is read back from Session after updateYornAdvantages, not from the
                    // response directly, and a null result adds no buttons.
                    discounts = Session.getInstance().getYornAdvantages();
                    if (discounts != null) {
                        for (int i = 0; i < discounts.size(); i++) {
                            addDiscountButton(i, discounts.get(i));
                        }
                    }
                }
            } else {
                // With a root given, inflate returns that root, so divider is the discount
                // container itself. findViewById then finds the message inside the section just
                // attached.
                LinearLayout divider = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.section_menu_my_products_and_services_error_shadowed, discountContainer);
                MCareTextView message = (MCareTextView) divider.findViewById(R.id.section_my_products_and_services_error_shadowed_message);
                message.setText(getText("texts.screen.yorn.advantages.message.error"));
            }
        }
    };

    private ServiceCallTask.ServiceCallListener<PromotionCodeResponse2> discountDetailCallback = new ServiceCallTask.ServiceCallListener<PromotionCodeResponse2>() {
        @Override
        public void onServiceCallResult(ServiceCallTask task, PromotionCodeResponse2 response) {
            hideLoading();
            Bundle bundle = new Bundle();
            bundle.putString("yornAdvantageTitle", selectedDiscount.getName());
            bundle.putString("yornAdvantageDescription", selectedDiscount.getDiscountMessage());
            bundle.putString("yornAdvantageConditions", response.getConditions());
            bundle.putString("yornAdvantageCode", response.getCode());
            bundle.putString("yornAdvantageKeyword", selectedDiscount.getKeyword());
            // Cleared before navigating, so the list accepts a new tap when the user comes back.
            YornAdvantagesMenuFragment.this.selectedDiscount = null;
            Link.fromLinkDescriptor(LinkDestination.YORN_ADVANTAGE_DETAIL).navigateFragmentWithBundle(YornAdvantagesMenuFragment.this, bundle);
        }
    };

    /**
     * Inflating with discountContainer as root appends the new button as the last child.
     * getChildAt(position) finds it only while the container holds nothing but discount buttons in
     * list order. For example, after buttons 0 and 1, the next inflate creates child 2, which is
     * fetched with position 2.
     */
    private void addDiscountButton(int position, Discount discount) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_composite_button_simple, discountContainer);
        final MenuCompositeButton discountView = (MenuCompositeButton) discountContainer.getChildAt(position);
        discountView.getLeftIconImageView().setVisibility(View.GONE);
        discountView.setBackground(MCareDrawableFactory.getDrawable(getContext(), "TurquoiseMenuButtonDrawable"));
        discountView.setTitleText(discount.getName());
        discountView.setDescriptionText(discount.getDiscountMessage());
        // The id stores the list index that discountClickListener reads back.
        discountView.setId(position);
        discountView.setOnClickListener(discountClickListener);
    }

    private void loadDiscounts() {
        showLoader();
        YornPromotionListRequest yornPromotionListRequest = new YornPromotionListRequest(YornAdvantagesMenuFragment.this);
        // Submitted in the home activity task group, and the loader shown above is hidden by
        // discountsCallback.
        ServiceCallTask serviceCallTaskTermsAndConditions = TaskExecutor.getDefault().submitRequestInGroup(yornPromotionListRequest, TaskGroup.ACTIVITY_HOME_GROUP);
        serviceCallTaskTermsAndConditions.setResultListener(discountsCallback);
        serviceCallTaskTermsAndConditions.setErrorListener(discountsCallback);
    }

    @Override
    protected void inflateFooter(LayoutInflater inflater, RecyclerScrollView parent, @Nullable Bundle savedInstanceState) {

        trackingData.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "yornadvantages - landing page"));
        omnitureTracker.trackByList(getActivity(), Session.getInstance(), trackingData);

        this.scrollView = (RecyclerScrollView) inflater.inflate(R.layout.fragment_menu_yorn_advantages, parent, true);
        this.discountContainer = (LinearLayout) scrollView.findViewByRowViewId(R.id.fragment_yorn_add_advantages_section);
        // Clearing the container keeps child indices equal to discount positions, which
        // addDiscountButton depends on.
        this.discountContainer.removeAllViews();
        this.imageContainer = (LinearLayout) scrollView.findViewByRowViewId(R.id.fragment_yorn_advantage_detail_image_container);
        this.headerImage = (ImageView) imageContainer.findViewById(R.id.fragment_yorn_advantage_detail_image);

        String partnershipHeaderImageUrl = Session.getInstance().getConfigValue("YORN_ADVANTAGES_HEADER_IMAGE");
        // A null, empty or literal "''" config value counts as no image, and the whole image row
        // is removed from the scroll view.
        if (StringUtils.isNullOrEmpty(partnershipHeaderImageUrl) || "''".equals(partnershipHeaderImageUrl)) {
            scrollView.removeRowByView(imageContainer);
        } else {
            ImageLoader.with(getContext()).loadDeprecated(partnershipHeaderImageUrl).into(headerImage);
        }

        loadDiscounts();
    }

}
