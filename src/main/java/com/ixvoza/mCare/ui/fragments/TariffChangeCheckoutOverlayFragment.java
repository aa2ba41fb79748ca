/*
 * Shows the confirmation overlay for a tariff change and carries out the confirm or cancel choice.
 * newInstance packs the product, the PaymentScreen and an optional campaign into the arguments,
 * and onCreate unpacks them into fields. onCreate then binds a TariffChangeViewModel and observes
 * its success, pending and error outcomes, each of which opens a follow-up fragment with tracking.
 * createContent reads those same fields to fill the title, buttons, amount table, body texts and
 * two checkboxes, so it relies on onCreate having set them. Confirm stays disabled until both
 * checkboxes are checked, then calls viewModel.confirmChange with the screen's FIS id.
 */
package com.ixvoza.mCare.ui.fragments;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.analytics.OmnitureEntry;
import com.ixvoza.mCare.analytics.OmnitureTrackState;
import com.ixvoza.mCare.model.ActionButton;
import com.ixvoza.mCare.model.GenericText;
import com.ixvoza.mCare.model.PaymentScreen;
import com.ixvoza.mCare.model.PegaCampaignContext;
import com.ixvoza.mCare.model.Product;
import com.ixvoza.mCare.extensions.UiExtensionsKt;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareCheckBox;
import com.ixvoza.mCare.ui.base.MCareLinearLayout;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.models.TariffChangeViewModel;
import com.ixvoza.mCare.utils.DeepLinkUtils;
import com.ixvoza.mCare.utils.FisPdfHelper;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.SerializableHolder;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import org.koin.android.compat.ViewModelCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TariffChangeCheckoutOverlayFragment extends AbstractOverlayFragment {


   /**
    * Unwrapped from ARG_PRODUCT in onCreate; a null value closes the fragment. setupCheckboxes
    * reads its YOU flag, and setupAmounts reads its flash-offer flag and payment frequency.
    */
   protected Product product = null;
   /**
    * Optional; stays null when newInstance got no campaign, and is passed to the view model
    * together with the product.
    */
   protected PegaCampaignContext campaign = null;
   /**
    * Source of every text, button, amount row and the FIS id shown or sent by this fragment; a
    * null value closes the fragment in onCreate.
    */
   protected PaymentScreen resultScreen = null;

   private TariffChangeViewModel viewModel;
   /**
    * Attached to the execute and cancel buttons in createContent; they route clicks to
    * handleConfirm and handleCancel.
    */
   private View.OnClickListener confirmClickListener = v -> handleConfirm();
   private View.OnClickListener cancelClickListener = v -> handleCancel();

   /**
    * Each change re-checks every given box, not only the toggled one, so unchecking either box
    * disables the button again.
    */
   private CompoundButton.OnCheckedChangeListener createCheckedChangeListener(MCareButton button, MCareCheckBox... boxes) {
      return (compoundButton, b) -> button.setEnabled(UiExtensionsKt.allChecked(boxes));
   }

   /**
    * The product goes in wrapped in a SerializableHolder under ARG_PRODUCT, and onCreate unwraps
    * it with the same key, so both keys must stay in step. The campaign is only stored when
    * non-null, so onCreate then reads null for it.
    */
   public static TariffChangeCheckoutOverlayFragment newInstance(Product product, PegaCampaignContext campaign, PaymentScreen resultScreen) {
      TariffChangeCheckoutOverlayFragment tariffChangeCheckoutOverlayFragment = new TariffChangeCheckoutOverlayFragment();
      Bundle bundle = new Bundle();
      bundle.putSerializable("ARG_PRODUCT", new SerializableHolder<>(product));
      bundle.putParcelable("ARG_RESULT_SCREEN_OBJECT", resultScreen);
      if (campaign != null) bundle.putParcelable("ARG_CAMPAIGN", campaign);
      tariffChangeCheckoutOverlayFragment.setArguments(bundle);
      return tariffChangeCheckoutOverlayFragment;
   }

   /**
    * Null or empty links are ignored after logging. A link starting with "fisdownload" in any
    * letter case (for example "FISDownload") opens the FIS PDF for resultScreen's FIS id. Any
    * other link goes to DeepLinkUtils.openUrl, with the current page name taken from the analytics
    * screen fields.
    */
   private void onTermsLinkClick(String link) {
      AppLogger.logDebug(AppLogger.LogCategory.MCARE, " Terms and conditions click handler action: " + link);
      if (link == null || link.isEmpty()) return;

      if (link.toLowerCase().startsWith("fisdownload")) {
         new FisPdfHelper().showFisPdf(this, resultScreen.getFisId());
      } else {
         DeepLinkUtils.openUrl(this, link, analyticsTracker.getScreenField(getAnalytics(), AnalyticsTracker2.TrackingKey.PAGE_NAME.getValue()));
      }
   }

   /**
    * Uses the screen's title text when it is non-empty, falls back to the title's key when that
    * text is empty, and uses the localized change-tariff title only when there is no title object.
    * The result is also reused as the title of the follow-up fragments.
    */
   @Override
   public String getTitle() {
      return resultScreen.getTitleScreen() != null ?
            !StringUtils.isEmpty(resultScreen.getTitleScreen().toString()) ?
                  resultScreen.getTitleScreen().toString() :
                  resultScreen.getTitleScreen().getKey() :
            getText("texts.screen.changetariff.title");
   }

   @Override
   @NonNull
   public View createContent(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

      // The layout is inflated without attaching it to the container; the caller is left to add
      // the returned view.
      View view = inflater.inflate(R.layout.fragment_overlay_tariff_change_checkout, container, false);

      // Sends the Omniture state each time the content is created, before any view is filled.
      initTracking();

      MCareTextView innerTitle = (MCareTextView) view.findViewById(R.id.innerTitle);
      MCareTextView innerSubtitle = (MCareTextView) view.findViewById(R.id.innerSubtitle);
      LinearLayout bodyBox = (LinearLayout) view.findViewById(R.id.bodyBox);
      TextView description = (MCareTextView) view.findViewById(R.id.description);
      TextView subDescription = (MCareTextView) view.findViewById(R.id.subDescription);
      TextView buttonsHeader = (MCareTextView) view.findViewById(R.id.buttonsHeader);
      MCareButton executeButton = (MCareButton) view.findViewById(R.id.executeButton);
      MCareButton cancelButton = (MCareButton) view.findViewById(R.id.cancelButton);
      MCareLinearLayout checkBoxes = (MCareLinearLayout) view.findViewById(R.id.checkbox_container);

      // Title priority: subtitle first, then description; with neither, the inner title is hidden.
      if(resultScreen.getSubtitleScreen() != null) {
         innerTitle.setText(resultScreen.getSubtitleScreen().toString());
      }
      else if(resultScreen.getDescriptionScreen() != null) {
         innerTitle.setText(resultScreen.getDescriptionScreen().toString());
      }
      else
         innerTitle.setVisibility(View.GONE);

      // The drawable is applied even when the inner title is hidden. The base getTitleDrawable
      // returns null, which clears any left drawable.
      Drawable titleDrawable = getTitleDrawable();
         innerTitle.setCompoundDrawables(titleDrawable, null, null, null);


      if(resultScreen.getTitleDescriptionScreen() != null) {
         innerSubtitle.setText(resultScreen.getTitleDescriptionScreen().toString());
      }
      else
         innerSubtitle.setVisibility(View.GONE);

      if(resultScreen.getButtonsHeader() != null) {
         buttonsHeader.setText(resultScreen.getButtonsHeader().toString());
      }
      else
         buttonsHeader.setVisibility(View.GONE);

      // Both buttons start hidden, and each is shown only if the list holds a button of its type.
      // If several buttons share a type, the last one wins, because each overwrites the text, tag
      // and background.
      executeButton.setVisibility(View.GONE);
      cancelButton.setVisibility(View.GONE);

      executeButton.setOnClickListener(confirmClickListener);
      cancelButton.setOnClickListener(cancelClickListener);

      // Entries that are null or have no label are skipped; types other than main and secondary
      // are ignored.
      for(ActionButton button : resultScreen.getButtons()) {
         if(button != null &&  button.getLabel() != null) {
            if(button.getType() == ActionButton.ButtonType.main) {
               executeButton.setText(button.getLabel().toString());
               executeButton.setVisibility(View.VISIBLE);
               executeButton.setTag(button.getAction());
               executeButton.setBackgroundResource(R.drawable.btn_rect_solid_red);
            }
            else if(button.getType() == ActionButton.ButtonType.secondary) {
               cancelButton.setText(button.getLabel().toString());
               cancelButton.setVisibility(View.VISIBLE);
               cancelButton.setTag(button.getAction());
               cancelButton.setBackgroundResource(R.drawable.btn_rect_solid_grey);
            }
         }
      }

      // setupCheckboxes disables the execute button, so it has to run after the loop above.
      // Otherwise the button is visible but stays disabled until both boxes are checked.
      setupAmounts(bodyBox, resultScreen.getTableLeftColumn(), resultScreen.getTableRightColumn(), innerSubtitle);
      setupCheckboxes(executeButton, checkBoxes);

      List<GenericText> body = resultScreen.getBody();

      // Body item 0 fills the description and item 1 fills the sub-description. For example, a
      // one-item body shows only the description, and a null or empty body hides both.
      if(!ListUtils.isEmpty(body) && body.size() >= 1)
         description.setText(body.get(0).toString());
      else
         description.setVisibility(View.GONE);

      if(!ListUtils.isEmpty(body) && body.size() >= 2)
         subDescription.setText(body.get(1).toString());
      else
         subDescription.setVisibility(View.GONE);

      // Closing this overlay clears the stack back to the last menu fragment.
      setCloseMode(CloseMode.CLEARSTACK_TO_LAST_MENU_FRAGMENT);

      return view;

   }

   /**
    * Picks the two checkbox text keys by product type, renders them as HTML with clickable links,
    * and ties the button's enabled state to both boxes.
    */
   protected void setupCheckboxes(MCareButton button, MCareLinearLayout checkBoxes) {
      button.setEnabled(false);

      String firstCheckboxKey;
      String secondCheckboxKey;

      // Boolean.TRUE.equals treats a null YOU flag as false, so such products get the regular
      // texts.
      if (Boolean.TRUE.equals(product.isYouTariff())) {
         firstCheckboxKey = "texts.mva10.pre2pre.you.checkout.first.checkbox.text";
         secondCheckboxKey = "texts.mva10.pre2pre.you.checkout.second.checkbox.text";
      } else {
         firstCheckboxKey = "texts.mva10.pre2pre.checkout.first.checkbox.text";
         secondCheckboxKey = "texts.mva10.pre2pre.checkout.second.checkbox.text";
      }

      // The container is forced visible whatever its state in the layout.
      checkBoxes.setVisibility(View.VISIBLE);
      MCareCheckBox firstCheckbox = (MCareCheckBox) checkBoxes.findViewById(R.id.first_checkbox);
      MCareTextView firstCheckboxText = (MCareTextView) checkBoxes.findViewById(R.id.first_checkbox_text);
      MCareCheckBox secondCheckbox = (MCareCheckBox) checkBoxes.findViewById(R.id.second_checkbox);
      MCareTextView secondCheckboxText = (MCareTextView) checkBoxes.findViewById(R.id.second_checkbox_text);

      // The confirm button is enabled only once every checkbox is checked
      firstCheckbox.setOnCheckedChangeListener(createCheckedChangeListener(button, firstCheckbox, secondCheckbox));
      // Links inside the checkbox texts are handled by onTermsLinkClick, so a "fisdownload" link
      // there opens the FIS PDF.
      firstCheckboxText.setHtmlTextWithLinks(StringUtils.getText(firstCheckboxKey),
            (textView, link) -> onTermsLinkClick(link));
      secondCheckbox.setOnCheckedChangeListener(createCheckedChangeListener(button, firstCheckbox, secondCheckbox));
      secondCheckboxText.setHtmlTextWithLinks(StringUtils.getText(secondCheckboxKey),
            (textView, link) -> onTermsLinkClick(link));

   }

   /**
    * Rows map by index: leftColumn holds labels and rightColumn holds the amounts passed to
    * StringUtils.formatAmount. Each row is filled only when both lists reach that index and both
    * entries are non-null. In the regular layout, index 0 is the first amount, 1 the monthly
    * value, 2 the total, 3 the current balance and 4 the top-up. For flash offers, indexes 1 to 6
    * are laid out again with two discount rows.
    */
   protected void setupAmounts(LinearLayout bodyBox, List<GenericText> leftColumn, List<Integer> rightColumn, MCareTextView innerSubtitle) {

      LinearLayout amountsFirstContainer = (LinearLayout) bodyBox.findViewById(R.id.amountsFirstContainer);
      TextView amountsFirstTitle = (MCareTextView) bodyBox.findViewById(R.id.amountsFirstTitle);
      MCareTextView amountsFirstValue = (MCareTextView) bodyBox.findViewById(R.id.amountsFirstValue);
      TextView amountsFirstCrossed = (MCareTextView) bodyBox.findViewById(R.id.amountsFirstCrossed);
      LinearLayout amountsSecondContainer = (LinearLayout) bodyBox.findViewById(R.id.amountsSecondContainer);
      TextView amountsSecondTitle = (MCareTextView) bodyBox.findViewById(R.id.amountsSecondTitle);
      TextView amountsSecondValue = (MCareTextView) bodyBox.findViewById(R.id.amountsSecondValue);
      LinearLayout amountsTotalContainer = (LinearLayout) bodyBox.findViewById(R.id.amountsTotalContainer);
      TextView amountsTotalTitle = (MCareTextView) bodyBox.findViewById(R.id.amountsTotalTitle);
      TextView amountsTotalValue = (MCareTextView) bodyBox.findViewById(R.id.amountsTotalValue);
      LinearLayout currentBalanceContainer = (LinearLayout) bodyBox.findViewById(R.id.currentBalanceContainer);
      TextView currentBalanceTitle = (MCareTextView) bodyBox.findViewById(R.id.currentBalanceTitle);
      TextView currentBalanceValue = (MCareTextView) bodyBox.findViewById(R.id.currentBalanceValue);
      LinearLayout topUpBalanceContainer = (LinearLayout) bodyBox.findViewById(R.id.topUpBalanceContainer);
      TextView topUpBalanceTitle = (MCareTextView) bodyBox.findViewById(R.id.topUpBalanceTitle);
      TextView topUpBalanceValue = (MCareTextView) bodyBox.findViewById(R.id.topUpBalanceValue);
      View divider = bodyBox.findViewById(R.id.divider2);

      LinearLayout discountInfoContainer = bodyBox.findViewById(R.id.discountInfoContainer);

      LinearLayout firstDiscountContainer = bodyBox.findViewById(R.id.firstDiscountContainer);
      TextView firstDiscountDescriptionTitle = (MCareTextView) bodyBox.findViewById(R.id.firstDiscountDescriptionTitle);
      TextView firstDiscountDescriptionValue = (MCareTextView) bodyBox.findViewById(R.id.firstDiscountDescriptionValue);
      TextView firstDiscountDescriptionCrossed = (MCareTextView) bodyBox.findViewById(R.id.firstDiscountDescriptionCrossed);
      LinearLayout secondDiscountContainer = bodyBox.findViewById(R.id.secondDiscountContainer);
      MCareTextView secondDiscountDescriptionTitle = bodyBox.findViewById(R.id.secondDiscountDescriptionTitle);
      TextView secondDiscountDescriptionValue = (MCareTextView) bodyBox.findViewById(R.id.secondDiscountDescriptionValue);
      TextView secondDiscountDescriptionExtra = (MCareTextView) bodyBox.findViewById(R.id.secondDiscountDescriptionExtra);

      // A null or empty list on either side hides the whole box and returns before any row is
      // touched.
      if (ListUtils.isEmpty(leftColumn) || ListUtils.isEmpty(rightColumn)) {
         bodyBox.setVisibility(View.GONE);
         return;
      }

      // On a first change, the value shows formatAmount(0, false) in bold, and the real amount
      // appears beside it in parentheses with strike-through. For example, with rightColumn[0] =
      // 1500, the value is formatAmount(0, false) and the crossed text is "(" + formatAmount(1500,
      // true) + ")".
      if(leftColumn.get(0) != null && rightColumn.get(0) != null) {
         amountsFirstTitle.setText(leftColumn.get(0).toString());
         if (resultScreen.isFirstChange()) {
            amountsFirstValue.setTypeface(null, Typeface.BOLD);
            amountsFirstValue.setText(StringUtils.formatAmount(0, false));
            amountsFirstCrossed.setVisibility(View.VISIBLE);
            amountsFirstCrossed.setText("(" + StringUtils.formatAmount(rightColumn.get(0), true) + ")");
            amountsFirstCrossed.setPaintFlags(amountsFirstCrossed.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

         } else {
            amountsFirstValue.setText(StringUtils.formatAmount(rightColumn.get(0), true));
            amountsFirstCrossed.setVisibility(View.GONE);

         }
      } else
         amountsFirstContainer.setVisibility(View.GONE);

      // The monthly row also needs the screen's isShowMonthlyValue flag; the flash branch below
      // shows it without that flag.
      if(resultScreen.isShowMonthlyValue() && leftColumn.size() >= 2 && rightColumn.size() >=2 && leftColumn.get(1) != null && rightColumn.get(1) != null) {
         amountsSecondTitle.setText(leftColumn.get(1).toString());
         amountsSecondValue.setText(StringUtils.formatAmount(rightColumn.get(1), true));

      } else
         amountsSecondContainer.setVisibility(View.GONE);

      // Index 2 is the total row in the regular layout; the flash branch moves the total to index
      // 4.
      if(leftColumn.size() >= 3 && rightColumn.size() >=3 && leftColumn.get(2) != null && rightColumn.get(2) != null) {
         amountsTotalTitle.setText(leftColumn.get(2).toString());
         amountsTotalValue.setText(StringUtils.formatAmount(rightColumn.get(2), true));

      } else
         amountsTotalContainer.setVisibility(View.GONE);

      // A current-balance row also gives the total row a 16dp bottom margin, converted to pixels
      // with the display metrics (32px at density 2.0). Without that row, the margin is left as it
      // is.
      if(leftColumn.size() >= 4 && rightColumn.size() >= 4 && leftColumn.get(3) != null && rightColumn.get(3) != null) {
         currentBalanceTitle.setText(leftColumn.get(3).toString());
         currentBalanceValue.setText(StringUtils.formatAmount(rightColumn.get(3), true));

         currentBalanceContainer.setVisibility(View.VISIBLE);
         int bottomMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
               16.0F,
               getResources().getDisplayMetrics());
         ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) amountsTotalContainer.getLayoutParams();
         layoutParams.bottomMargin = bottomMarginPx;
         amountsTotalContainer.setLayoutParams(layoutParams);
      }

      // The top-up row also reveals the divider above the balance rows.
      if(leftColumn.size() >= 5 && rightColumn.size() >= 5 && leftColumn.get(4) != null && rightColumn.get(4) != null) {
         topUpBalanceTitle.setText(leftColumn.get(4).toString());
         topUpBalanceValue.setText(StringUtils.formatAmount(rightColumn.get(4), true));

         topUpBalanceContainer.setVisibility(View.VISIBLE);
         divider.setVisibility(View.VISIBLE);
      }

      // Flash offers lay the table out again, with the discount rows included
      if (product.getFlashOffer() != null && product.getFlashOffer()) {

         // The regular pass above has already set these views, so this branch sets each row's
         // visibility both ways to override it. The discount containers are only hidden here,
         // never in the regular pass.
         discountInfoContainer.setVisibility(View.VISIBLE);

         // Unlike the regular pass, this row does not depend on isShowMonthlyValue.
         if(leftColumn.size() >= 2 && rightColumn.size() >= 2 && leftColumn.get(1) != null&& rightColumn.get(1) != null) {
            amountsSecondTitle.setText(leftColumn.get(1).toString());
            amountsSecondValue.setText(StringUtils.formatAmount(rightColumn.get(1), true));
            amountsSecondContainer.setVisibility(View.VISIBLE);
         } else
            amountsSecondContainer.setVisibility(View.GONE);

         if(leftColumn.size() >= 3 && rightColumn.size() >= 3 && leftColumn.get(2) != null && rightColumn.get(2) != null) {
            firstDiscountDescriptionTitle.setText(leftColumn.get(2).toString());
            firstDiscountDescriptionValue.setText(StringUtils.formatAmount(rightColumn.get(2), true));
            // The crossed-out figure comes from the screen's renovation amount, not from the table
            // columns.
            firstDiscountDescriptionCrossed.setText("(" + StringUtils.formatAmount(resultScreen.getRenovationAmountInCents(), true) + ")");
            firstDiscountDescriptionCrossed.setPaintFlags(amountsFirstCrossed.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
         } else
            firstDiscountContainer.setVisibility(View.GONE);

         if(leftColumn.size() >= 4 && rightColumn.size() >= 4 && leftColumn.get(3) != null && rightColumn.get(3) != null) {
            secondDiscountDescriptionTitle.setTextAsHtml(leftColumn.get(3).toString());
            secondDiscountDescriptionValue.setText(StringUtils.formatAmount(rightColumn.get(3), true));
            // The suffix is built from the product's payment frequency followed by a fixed word.
            secondDiscountDescriptionExtra.setText("/ " + product.getPaymentFrequency() + " semanas");
         } else
            secondDiscountContainer.setVisibility(View.GONE);

         // In the flash layout the total is at index 4, and the balance and top-up rows shift to 5
         // and 6.
         if(leftColumn.size() >= 5 && rightColumn.size() >= 5 && leftColumn.get(4) != null && rightColumn.get(4) != null) {
            amountsTotalTitle.setText(leftColumn.get(4).toString());
            amountsTotalValue.setText(StringUtils.formatAmount(rightColumn.get(4), true));
            amountsTotalContainer.setVisibility(View.VISIBLE);
         } else
            amountsTotalContainer.setVisibility(View.GONE);

         if(leftColumn.size() >= 6 && rightColumn.size() >= 6 && leftColumn.get(5) != null && rightColumn.get(5) != null) {
            currentBalanceTitle.setText(leftColumn.get(5).toString());
            currentBalanceValue.setText(StringUtils.formatAmount(rightColumn.get(5), true));
            currentBalanceContainer.setVisibility(View.VISIBLE);
         } else
            currentBalanceContainer.setVisibility(View.GONE);

         if(leftColumn.size() >= 7 && rightColumn.size() >= 7 && leftColumn.get(6) != null && rightColumn.get(6) != null) {
            topUpBalanceTitle.setText(leftColumn.get(6).toString());
            topUpBalanceValue.setText(StringUtils.formatAmount(rightColumn.get(6), true));
            topUpBalanceContainer.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
         } else
            topUpBalanceContainer.setVisibility(View.GONE);

      }

   }

   /**
    * Hook for subclasses to put an icon left of the inner title. A returned drawable needs its
    * bounds set, because setCompoundDrawables uses the bounds as they are.
    */
   protected Drawable getTitleDrawable() { return null; }

   /**
    * Reads the arguments, closes early on missing data, then wires the view model observers. The
    * page view is tracked last because it reads the view model's product.
    */
   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);

      final Bundle arguments = getArguments();
      if (arguments != null) {
         // Expects ARG_PRODUCT as written by newInstance whenever arguments exist; the holder is
         // cast and unwrapped without a check.
         product = ((SerializableHolder<Product>) getArguments().getSerializable("ARG_PRODUCT")).getValue();

         campaign = arguments.getParcelable("ARG_CAMPAIGN");
         resultScreen = arguments.getParcelable("ARG_RESULT_SCREEN_OBJECT");

         // newInstance does not set these tracking keys; a caller adds them to the arguments, as
         // the pending branch below does for TariffChangeFragment.
         mOmnitureTrackingScreen = arguments.getString("omnitureTrackScreen");
         mOmnitureTrackingReplacers = arguments.getParcelableArrayList("omnitureTrackReplacers");
      }

      // Returning here skips the view model, the observers and the page view, so none of them run
      // on invalid data.
      if (product == null || resultScreen == null) {
         AppLogger.logDebug(AppLogger.LogCategory.MCARE, "The provided data is not valid for this fragment! Closing fragment...");
         closeFragment();
         return;
      }

      // The product context is set before the observers are registered, so later results belong to
      // this product and campaign.
      viewModel = ViewModelCompat.getViewModel(this, TariffChangeViewModel.class);
      viewModel.setProductContext(product, campaign);

      // A subscribe event only hides the overlay.
      viewModel.getSubscribeEvents().observe(this, v -> hideOverlay());

      // Success: with a tracking screen set, sends its name plus " - success" (for example
      // "checkout" becomes "checkout - success") together with any replacers. It then logs the
      // success page view with tariff name and category, and opens a success
      // OperationResultFragment2 with the returned content. The page name comes from the same
      // tracking list, which is empty when no screen was set.
      viewModel.getOperationResultLive().observe(this, screenContent -> {

         hideLoading();
         List<Pair<OmnitureEntry.OmnitureKey, String>> tracking = new ArrayList<>();

         if (!TextUtils.isEmpty(mOmnitureTrackingScreen)) {
            tracking.add(new OmnitureTrackState(mOmnitureTrackingScreen + " - success"));
            if (!ListUtils.isEmpty(mOmnitureTrackingReplacers))
               tracking.addAll(mOmnitureTrackingReplacers);
            omnitureTracker.trackByList(getActivity(), Session.getInstance(), tracking);
         }

         final Map<Object, String> extraData = new HashMap<Object, String>(2) {{
            put(AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_NAME, viewModel.getProduct().getProductName());
            put(AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_CATEGORY, "Tariff");
         }};

         analyticsTracker.trackScreen(analyticsTracker.createScreenContextWithData(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_TARIFF_PLAN_CHANGED_WITH_SUCCESS, extraData), this);
         showFragment(OperationResultFragment2.createFragment(getTitle(), omnitureTracker.getPageName(tracking),
               screenContent, OperationResultFragment2.resultTypeSuccess, AbstractOverlayFragment.CloseMode.CLEARSTACK_TO_LAST_MENU_FRAGMENT));
      });

      // Pending: opens TariffChangeFragment with the returned screen and this title. The tracking
      // screen, suffixed with " - pending topup", and the replacers are written into the new
      // fragment's arguments before it is shown.
      viewModel.getPendingChangeLive().observe(this, screen -> {
         hideLoading();

         TariffChangeFragment fragment = TariffChangeFragment.newInstance(viewModel.getProduct(), screen, TariffChangeCheckoutOverlayFragment.this.getTitle());
         if (!TextUtils.isEmpty(mOmnitureTrackingScreen)) {
            fragment.getArguments().putString("omnitureTrackScreen", mOmnitureTrackingScreen + " - pending topup");
            if (!ListUtils.isEmpty(mOmnitureTrackingReplacers))
               fragment.getArguments().putParcelableArrayList("omnitureTrackReplacers", mOmnitureTrackingReplacers);
         }

         showFragment(fragment);
      });

      // Error: mirrors the success path with a " - error" suffix, the error page-view event, and a
      // failure result built from the dialog data's operation result.
      viewModel.getErrorDialogEvents().observe(this, errorDialogData -> {

         hideLoading();
         List<Pair<OmnitureEntry.OmnitureKey, String>> tracking = new ArrayList<>();

         if (!TextUtils.isEmpty(mOmnitureTrackingScreen)) {
            tracking.add(new OmnitureTrackState(mOmnitureTrackingScreen + " - error"));
            if (!ListUtils.isEmpty(mOmnitureTrackingReplacers))
               tracking.addAll(mOmnitureTrackingReplacers);
            omnitureTracker.trackByList(getActivity(), Session.getInstance(), tracking);
         }

         final Map<Object, String> extraData = new HashMap<Object, String>(2) {{
            put(AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_NAME, viewModel.getProduct().getProductName());
            put(AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_CATEGORY, "Tariff");
         }};

         analyticsTracker.trackScreen(analyticsTracker.createScreenContextWithData(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_TARIFF_PLAN_CHANGED_WITH_ERROR, extraData), this);
         showFragment(OperationResultFragment2.createFragment(getTitle(), omnitureTracker.getPageName(tracking),
               errorDialogData.getOperationResult(), OperationResultFragment2.resultTypeFailure, AbstractOverlayFragment.CloseMode.CLEARSTACK_TO_LAST_MENU_FRAGMENT));
      });

      // Runs only after the early-return check, because trackPageView dereferences viewModel.
      trackPageView();
   }

   /**
    * Logs the confirm click, then asks the view model to confirm with the screen's FIS id. The
    * outcome arrives through the observers set in onCreate, each of which hides the loading state.
    */
   protected void handleConfirm() {

      analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CONFIRM_AT_CONFIRM_TARIFF_PLAN_CHANGE, new HashMap<Object, String>(2) {{
         put(AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_NAME, viewModel.getProduct().getProductName());
         put(AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_CATEGORY, "Tariff");
      }}), this);
      viewModel.confirmChange(this, resultScreen.getFisId());
   }

   /**
    * Logs the cancel click and closes the fragment without calling the view model.
    */
   protected void handleCancel() {

      analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CANCEL_AT_CONFIRM_TARIFF_PLAN_CHANGE, new HashMap<Object, String>(2) {{
         put(AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_NAME, viewModel.getProduct().getProductName());
         put(AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_CATEGORY, "Tariff");
      }}), this);
      closeFragment();
   }

   /**
    * Called from createContent. It replaces trackingData and sends the state even when the list is
    * empty, which happens when no track screen was passed.
    */
   protected void initTracking() {
      List<Pair<OmnitureEntry.OmnitureKey, String>> list = new ArrayList<>();
      // The check is for null, unlike the observers' emptiness check, so an empty screen name
      // still adds a TRACK_STATE entry.
      if (mOmnitureTrackingScreen != null) {
         list.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, mOmnitureTrackingScreen));
         if (!ListUtils.isEmpty(mOmnitureTrackingReplacers))
            list.addAll(mOmnitureTrackingReplacers);
      }
      // The list is kept in trackingData before it is sent.
      trackingData = list;
      omnitureTracker.trackByList(getActivity(), Session.getInstance(), list);
   }

   /**
    * Logs the confirm-screen page view with tariff name and category; it needs viewModel set,
    * which onCreate only does after its validity check.
    */
   protected void trackPageView() {

      analyticsTracker.trackScreen(analyticsTracker.createScreenContextWithData(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_CONFIRM_TARIFF_PLAN_CHANGE, new HashMap<Object, String>(2) {{
         put(AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_NAME, viewModel.getProduct().getProductName());
         put(AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_CATEGORY, "Tariff");
      }}), this);
   }
}
