package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoza.mCare.MCareApplication;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.links.LinkDestination;
import com.ixvoza.mCare.model.GenericText;
import com.ixvoza.mCare.model.MenuEntry;
import com.ixvoza.mCare.model.PaymentScreen;
import com.ixvoza.mCare.model.Product;
import com.ixvoza.mCare.model.types.MenuType;
import com.ixvoza.mCare.model.types.PaymentType2;
import com.ixvoza.mCare.model.types.ProductType;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareLinearLayout;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.SerializableHolder;
import com.ixvoza.mCare.utils.StringUtils;

import java.util.HashMap;
import java.util.List;

public class TariffChangeFragment extends TariffChangeCheckoutOverlayFragment {

    /**
     * Instances built here always carry IS_TARIFF, so setupAmounts takes its tariff layout for
     * them. The product is wrapped in a SerializableHolder before being stored in the bundle.
     */
    public static TariffChangeFragment newInstance(final Product product, PaymentScreen resultScreen, final String title) {
        TariffChangeFragment fragment = new TariffChangeFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("ARG_PRODUCT", new SerializableHolder<>(product));
        arguments.putParcelable("ARG_RESULT_SCREEN_OBJECT", resultScreen);
        arguments.putString("ARG_TITLE", title);
        arguments.putBoolean("IS_TARIFF", true);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Override the title only if the personalized title has been set
     *
     * @return the title
     */
    @Override
    public String getTitle() {
        // Bundle.getString with a default also returns the default when the stored value is null.
        // A null title passed to newInstance therefore still shows the localized change-tariff
        // title.
        if (getArguments() != null) {
            return getArguments().getString("ARG_TITLE", getText("texts.screen.changetariff.title"));
        } else {
            return getText("texts.screen.changetariff.title");
        }
    }

    @Override
    protected void setupCheckboxes(
            MCareButton productPurchaseConfirm,
            MCareLinearLayout checkboxesContainer) {

        // No checkboxes have to be ticked on this screen, so confirm is enabled straight away and
        // their container is hidden.
        productPurchaseConfirm.setEnabled(true);

        checkboxesContainer.setVisibility(View.GONE);

    }

    @Override
    protected void setupAmounts(
            LinearLayout amountsContainer,
            List<GenericText> amountTexts,
            List<Integer> amounts,
            MCareTextView disclaimer) {

        LinearLayout amountsFirstContainer = (LinearLayout) amountsContainer.findViewById(R.id.amountsFirstContainer);
        TextView amountsFirstTitle = (MCareTextView) amountsContainer.findViewById(R.id.amountsFirstTitle);
        MCareTextView amountsFirstValue = (MCareTextView) amountsContainer.findViewById(R.id.amountsFirstValue);
        MCareTextView amountsFirstCrossedValue = (MCareTextView) amountsContainer.findViewById(R.id.amountsFirstCrossed);

        LinearLayout amountsSecondContainer = (LinearLayout) amountsContainer.findViewById(R.id.amountsSecondContainer);
        TextView amountsSecondTitle = (MCareTextView) amountsContainer.findViewById(R.id.amountsSecondTitle);
        MCareTextView amountsSecondValue = (MCareTextView) amountsContainer.findViewById(R.id.amountsSecondValue);

        LinearLayout amountsTotalContainer = (LinearLayout) amountsContainer.findViewById(R.id.amountsTotalContainer);
        TextView amountsTotalTitle = (MCareTextView) amountsContainer.findViewById(R.id.amountsTotalTitle);
        MCareTextView amountsTotalValue = (MCareTextView) amountsContainer.findViewById(R.id.amountsTotalValue);

        View divider1 = (View) amountsContainer.findViewById(R.id.divider1);

        // If either list is empty the whole amounts block is hidden, the total row included.
        if (ListUtils.isEmpty(amountTexts) || ListUtils.isEmpty(amounts)) {

            amountsContainer.setVisibility(View.GONE);

        } else {

            // Only the presence of IS_TARIFF is checked, not its value. Even an explicit false
            // selects the tariff layout, where only the total row can remain.
            if (getArguments() != null && getArguments().containsKey("IS_TARIFF")) {
                divider1.setVisibility(View.GONE);
                amountsFirstContainer.setVisibility(View.GONE);
                amountsSecondContainer.setVisibility(View.GONE);
                disclaimer.setVisibility(View.GONE);
                // 36dp is converted to pixels and truncated by the cast, e.g. 72px at density 2.0
                // and 94px at 2.625.
                int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36f,
                        getResources().getDisplayMetrics());
                // The cast requires the parent layout to give amountsContainer margin-capable
                // layout params.
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) amountsContainer.getLayoutParams();
                mlp.topMargin = topMargin;
                amountsContainer.setLayoutParams(mlp);
            } else {
                // Index 0 exists in both lists because the emptiness check above ruled out empty
                // lists.
                if (amountTexts.get(0) != null && amounts.get(0) != null) {
                    amountsFirstTitle.setText(amountTexts.get(0).toString());
                    amountsFirstValue.setText(StringUtils.formatAmount(amounts.get(0), true));
                    amountsFirstCrossedValue.setVisibility(View.GONE);
                } else {
                    amountsFirstContainer.setVisibility(View.GONE);
                }

                // The second row needs at least two entries in both lists and non-null values at
                // index 1.
                if (!(amountTexts.size() >= 2) || !(amounts.size() >= 2) || amountTexts.get(1) == null || amounts.get(1) == null) {
                    amountsSecondContainer.setVisibility(View.GONE);
                } else {
                    amountsSecondTitle.setText(amountTexts.get(1).toString());
                    amountsSecondValue.setText(StringUtils.formatAmount(amounts.get(1), true));
                }
            }

            // Index 2 is the total. It is evaluated in both layouts and needs three entries in
            // each list.
            if (!(amountTexts.size() >= 3) || !(amounts.size() >= 3) || amountTexts.get(2) == null || amounts.get(2) == null) {
                amountsTotalContainer.setVisibility(View.GONE);
            } else {
                amountsTotalTitle.setText(amountTexts.get(2).toString());
                amountsTotalValue.setText(StringUtils.formatAmount(amounts.get(2), true));
            }
        }
    }

    @Override
    public Drawable getTitleDrawable() {
        return getResources().getDrawable(R.drawable.ic_exclamation_orange);
    }


    @Override
    protected void handleCancel() {
        eventTracker.trackScreenEvent(getScreenName(), "homepage");
        analyticsTracker.trackClick(
                analyticsTracker.createClickContextWithData(
                        AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CANCEL_AT_TARIFF_PLAN_CHANGE_PENDING,
                        new HashMap<Object, String>(2) {{
                            put(AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_NAME, product.getProductName());
                            put(AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_CATEGORY, "Tariff");
                        }}),
                this);
        // The application's current activity is used to start HomeActivity. CLEAR_TOP with
        // SINGLE_TOP reuses an existing HomeActivity and drops the screens above it.
        Activity ctx = MCareApplication.getInstance().getCurrentActivity();
        Intent intent = new Intent(ctx, HomeActivity.class);
        intent.putExtra("goToHomeScreen", "goToHomeScreen");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ctx.startActivity(intent);
    }

    @Override
    protected void handleConfirm() {
        analyticsTracker.trackClick(
                analyticsTracker.createClickContextWithData(
                        AnalyticsTracker2.ScreenEvent.EVENT_CLICK_TOP_UP_AT_TARIFF_PLAN_CHANGE_PENDING,
                        new HashMap<Object, String>(2) {{
                            put(AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_NAME, product.getProductName());
                            put(AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_CATEGORY, "Tariff");
                        }}),
                this);
        Bundle bundle = new Bundle();
        // The payment amount in cents is added only when a result screen was supplied. Without it,
        // the top-up screen gets only the payment type and the target.
        bundle.putInt("PAYMENT_TYPE", PaymentType2.TOPUP.getValue());
        if (resultScreen != null) {
            bundle.putInt("PAYMENT_AMOUNT", resultScreen.getAmountToPayInCents());
        }
        Session currentSession = Session.getInstance();
        // In account or fixed-service context the target is the default service identifier, or an
        // empty string when there is none. Otherwise it is the session MSISDN.
        if (currentSession.isAccountContext() || currentSession.isFixedServiceContext()) {
            bundle.putString("TOPUP_TARGET_MSISDN", currentSession.getDefaultService() != null ? currentSession.getDefaultService().getServiceIdentifier() : "");
        } else {
            bundle.putString("TOPUP_TARGET_MSISDN", Session.getInstance().getMsisdn());
        }
        // For add-ons the session is refreshed and top-up opens inside the current navigation. For
        // other product types HomeActivity is restarted with a TOPUP_HOME menu entry, and the same
        // bundle goes in as extras.
        if (product != null && product.getTypeEnum() == ProductType.ADDON) {
            refreshSession();
            Link.fromLinkDescriptor(LinkDestination.TOPUP_HOME).navigateFragmentWithBundle(this, bundle);
        } else {
            Intent newIntent = new Intent((ActivityBase) getActivity(), HomeActivity.class);
            newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            MenuEntry menuEntrySettings = new MenuEntry(MenuType.PAGE.toString(), LinkDestination.TOPUP_HOME.getLabel());
            newIntent.putExtras(bundle);
            newIntent.putExtra("menu_entry", menuEntrySettings);
            ((ActivityBase) getActivity()).startActivity(newIntent);
        }


    }

    @Override
    protected void trackPageView() {
        analyticsTracker.trackScreen(
                analyticsTracker.createScreenContextWithData(
                        AnalyticsTracker2.ScreenEvent.PAGE_VIEW_TARIFF_PLAN_PENDING_DUE_TO_INSUFFICIENT_BALANCE,
                        new HashMap<Object, String>(2) {{
                            put(AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_NAME, product.getProductName());
                            put(AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_CATEGORY, "Tariff");
                        }}),
                this);
    }
}
