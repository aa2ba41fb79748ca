/*
 * Maps inflated layouts of this module to their generated data-binding classes. layoutCodes turns
 * an R.layout id into a small local code, and getDataBinder switches on that code, checks the root
 * view's tag and builds the matching binding. getLayoutId and convertBrIdToString answer reverse
 * lookups from lazily built tables. collectDependencies lists the mappers of other modules.
 */
package com.ixvoza.mCare;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixvoza.mCare.databinding.AutomaticTopupBodyItemBindingImpl;
import com.ixvoza.mCare.databinding.AutomaticTopupHistoryItemBindingImpl;
import com.ixvoza.mCare.databinding.AutomaticTopupItemBindingImpl;
import com.ixvoza.mCare.databinding.AutomaticTopupItemBindingImpl2;
import com.ixvoza.mCare.databinding.AutomaticTopupListEmptyViewItemBindingImpl;
import com.ixvoza.mCare.databinding.BillingHistoryDatePickerItemBindingImpl;
import com.ixvoza.mCare.databinding.ButtonsCardBinding;
import com.ixvoza.mCare.databinding.CarouselItemBinding;
import com.ixvoza.mCare.databinding.ConfirmationDialogBinding;
import com.ixvoza.mCare.databinding.CreditCardItemBinding;
import com.ixvoza.mCare.databinding.FhcMenuBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

	/**
	 * Local codes start at 1 because SparseIntArray.get returns 0 for a missing key, and both
	 * getDataBinder methods treat 0 as not handled here.
	 */
	private static final int LAYOUT_FRAGMENTFHC = 1;

	private static final int LAYOUT_MVA10AUTOMATICTOPUPBODYITEM = 2;

	private static final int LAYOUT_MVA10AUTOMATICTOPUPFILTERITEM = 3;

	private static final int LAYOUT_MVA10AUTOMATICTOPUPHISTORYITEM = 4;

	private static final int LAYOUT_MVA10AUTOMATICTOPUPITEM = 5;

	private static final int LAYOUT_MVA10AUTOMATICTOPUPLISTEMPTYVIEWITEM = 6;

	private static final int LAYOUT_MVA10BILLINGHISTORYDATEPICKERITEM = 7;

	private static final int LAYOUT_MVA10CONFIRMATIONBOTTOMSHEETDIALOGFRAGMENT = 8;

	private static final int LAYOUT_MVA10MEMORIZECREDITCARDITEM = 9;

	private static final int LAYOUT_MVA10MYPLANMENUBUTTONSCARD = 10;

	private static final int LAYOUT_SPECIALCAROUSELITEM = 11;

	/**
	 * Built once in the static block, sized for the eleven layouts this module binds.
	 */
	private static final SparseIntArray layoutCodes;

	static {
		// The eleven entries match the eleven case labels below. Adding a layout needs a constant,
		// an entry here, a case and a tag in InnerLayoutIdLookup.
		layoutCodes = new SparseIntArray(11);
		layoutCodes.put(R.layout.fragment_fhc, LAYOUT_FRAGMENTFHC);
		layoutCodes.put(R.layout.mva10_automatic_topup_body_item, LAYOUT_MVA10AUTOMATICTOPUPBODYITEM);
		layoutCodes.put(R.layout.mva10_automatic_topup_filter_item, LAYOUT_MVA10AUTOMATICTOPUPFILTERITEM);
		layoutCodes.put(R.layout.mva10_automatic_topup_history_item, LAYOUT_MVA10AUTOMATICTOPUPHISTORYITEM);
		layoutCodes.put(R.layout.mva10_automatic_topup_item, LAYOUT_MVA10AUTOMATICTOPUPITEM);
		layoutCodes.put(R.layout.mva10_automatic_topup_list_empty_view_item, LAYOUT_MVA10AUTOMATICTOPUPLISTEMPTYVIEWITEM);
		layoutCodes.put(R.layout.mva10_billing_history_date_picker_item, LAYOUT_MVA10BILLINGHISTORYDATEPICKERITEM);
		layoutCodes.put(R.layout.mva10_confirmation_bottom_sheet_dialog_fragment, LAYOUT_MVA10CONFIRMATIONBOTTOMSHEETDIALOGFRAGMENT);
		layoutCodes.put(R.layout.mva10_memorize_credit_card_item, LAYOUT_MVA10MEMORIZECREDITCARDITEM);
		layoutCodes.put(R.layout.mva10_my_plan_menu_buttonscard, LAYOUT_MVA10MYPLANMENUBUTTONSCARD);
		layoutCodes.put(R.layout.special_carousel_item, LAYOUT_SPECIALCAROUSELITEM);
	}

	/**
	 * Returns a new binding for a single-root layout of this module, or null for other layouts.
	 * For example, R.layout.fragment_fhc maps to code 1 and, with tag layout/fragment_fhc_0,
	 * yields FhcMenuBindingImpl.
	 */
	@Override
	public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
		// Any id missing from layoutCodes yields 0 and goes straight to the null return.
		int localizedLayoutId = layoutCodes.get(layoutId);
		if(localizedLayoutId > 0) {
			final Object tag = view.getTag();
			// A known layout whose root has no tag cannot be matched and throws; an unknown layout
			// never reaches this check.
			if(tag == null) {
				throw new RuntimeException("view must have a tag");
			}
			// Each case either returns its binding or throws, so the final return is reached only
			// for unknown ids.
			switch(localizedLayoutId) {
				case  LAYOUT_FRAGMENTFHC: {
					// The tag must equal the expected string exactly. Any other value, even for
					// the right layout, throws IllegalArgumentException naming the received tag.
					if("layout/fragment_fhc_0".equals(tag)) {
						return new FhcMenuBindingImpl(component, view);
					}
					throw new IllegalArgumentException("The tag for fragment_fhc is invalid. Received: " + tag);
				}
				case  LAYOUT_MVA10AUTOMATICTOPUPBODYITEM: {
					if("layout/mva10_automatic_topup_body_item_0".equals(tag)) {
						return new AutomaticTopupBodyItemBindingImpl(component, view);
					}
					throw new IllegalArgumentException("The tag for mva10_automatic_topup_body_item is invalid. Received: " + tag);
				}
				// The filter-item layout is bound by AutomaticTopupItemBindingImpl, while the
				// plain topup item below uses AutomaticTopupItemBindingImpl2.
				case  LAYOUT_MVA10AUTOMATICTOPUPFILTERITEM: {
					if("layout/mva10_automatic_topup_filter_item_0".equals(tag)) {
						return new AutomaticTopupItemBindingImpl(component, view);
					}
					throw new IllegalArgumentException("The tag for mva10_automatic_topup_filter_item is invalid. Received: " + tag);
				}
				case  LAYOUT_MVA10AUTOMATICTOPUPHISTORYITEM: {
					if("layout/mva10_automatic_topup_history_item_0".equals(tag)) {
						return new AutomaticTopupHistoryItemBindingImpl(component, view);
					}
					throw new IllegalArgumentException("The tag for mva10_automatic_topup_history_item is invalid. Received: " + tag);
				}
				case  LAYOUT_MVA10AUTOMATICTOPUPITEM: {
					if("layout/mva10_automatic_topup_item_0".equals(tag)) {
						return new AutomaticTopupItemBindingImpl2(component, view);
					}
					throw new IllegalArgumentException("The tag for mva10_automatic_topup_item is invalid. Received: " + tag);
				}
				case  LAYOUT_MVA10AUTOMATICTOPUPLISTEMPTYVIEWITEM: {
					if("layout/mva10_automatic_topup_list_empty_view_item_0".equals(tag)) {
						return new AutomaticTopupListEmptyViewItemBindingImpl(component, view);
					}
					throw new IllegalArgumentException("The tag for mva10_automatic_topup_list_empty_view_item is invalid. Received: " + tag);
				}
				case  LAYOUT_MVA10BILLINGHISTORYDATEPICKERITEM: {
					if("layout/mva10_billing_history_date_picker_item_0".equals(tag)) {
						return new BillingHistoryDatePickerItemBindingImpl(component, view);
					}
					throw new IllegalArgumentException("The tag for mva10_billing_history_date_picker_item is invalid. Received: " + tag);
				}
				case  LAYOUT_MVA10CONFIRMATIONBOTTOMSHEETDIALOGFRAGMENT: {
					if("layout/mva10_confirmation_bottom_sheet_dialog_fragment_0".equals(tag)) {
						return new ConfirmationDialogBinding(component, view);
					}
					throw new IllegalArgumentException("The tag for mva10_confirmation_bottom_sheet_dialog_fragment is invalid. Received: " + tag);
				}
				case  LAYOUT_MVA10MEMORIZECREDITCARDITEM: {
					if("layout/mva10_memorize_credit_card_item_0".equals(tag)) {
						return new CreditCardItemBinding(component, view);
					}
					throw new IllegalArgumentException("The tag for mva10_memorize_credit_card_item is invalid. Received: " + tag);
				}
				case  LAYOUT_MVA10MYPLANMENUBUTTONSCARD: {
					if("layout/mva10_my_plan_menu_buttonscard_0".equals(tag)) {
						return new ButtonsCardBinding(component, view);
					}
					throw new IllegalArgumentException("The tag for mva10_my_plan_menu_buttonscard is invalid. Received: " + tag);
				}
				case  LAYOUT_SPECIALCAROUSELITEM: {
					if("layout/special_carousel_item_0".equals(tag)) {
						return new CarouselItemBinding(component, view);
					}
					throw new IllegalArgumentException("The tag for special_carousel_item is invalid. Received: " + tag);
				}
			}
		}
		// Null tells the caller that this mapper does not bind the layout.
		return null;
	}

	/**
	 * For the multi-root variant, null or empty views give null. For a layout of this module only
	 * a missing tag throws, and every other path returns null.
	 */
	@Override
	public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
		if(views == null || views.length == 0) {
			return null;
		}
		int localizedLayoutId = layoutCodes.get(layoutId);
		if(localizedLayoutId > 0) {
			// Only the first view's tag is inspected.
			final Object tag = views[0].getTag();
			if(tag == null) {
				throw new RuntimeException("view must have a tag");
			}
		}
		return null;
	}

	/**
	 * Reverse of the tag check: a tag such as layout/special_carousel_item_0 returns
	 * R.layout.special_carousel_item, while a null or unknown tag returns 0.
	 */
	@Override
	public int getLayoutId(String tag) {
		if (tag == null) {
			return 0;
		}
		// The boxed lookup makes a miss null, which becomes 0 instead of throwing on unboxing.
		Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
		return tmpVal == null ? 0 : tmpVal;
	}

	/**
	 * Returns the binding-property name for a local id; for example, 22 gives viewModel, and ids
	 * outside 0 to 23 give null.
	 */
	@Override
	public String convertBrIdToString(int localId) {
		String tmpVal = InnerBrLookup.sKeys.get(localId);
		return tmpVal;
	}

	/**
	 * Returns a new list on each call, holding the base-adapters mapper and six library-module
	 * mappers in this order.
	 */
	@Override
	public List<DataBinderMapper> collectDependencies() {
		ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(7);
		result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
		result.add(new com.lorrania.foundation.DataBinderMapperImpl());
		result.add(new com.lorrania.netperform.DataBinderMapperImpl());
		result.add(new com.lorrania.purchase.DataBinderMapperImpl());
		result.add(new com.lorvolix.mva10.changeplan.DataBinderMapperImpl());
		result.add(new com.lorvolix.mva10.foundation.DataBinderMapperImpl());
		result.add(new com.lorvolix.mva10.framework.tray.DataBinderMapperImpl());
		return result;
	}

	/**
	 * As a static nested holder, its table is filled the first time it is used, not when
	 * DataBinderMapperImpl loads.
	 */
	private static class InnerBrLookup {
		/**
		 * Ids run densely from 0 to 23, sorted by name with _all at 0.
		 */
		static final SparseArray<String> sKeys = new SparseArray<String>(24);

		static {
			sKeys.put(0, "_all");
			sKeys.put(1, "automaticTopup");
			sKeys.put(2, "bannerConfig");
			sKeys.put(3, "currentPosition");
			sKeys.put(4, "fm");
			sKeys.put(5, "fragmentManager");
			sKeys.put(6, "incompatibilities");
			sKeys.put(7, "isAnimatedTutorial");
			sKeys.put(8, "item");
			sKeys.put(9, "itemIcon");
			sKeys.put(10, "itemText");
			sKeys.put(11, "itemTintIconColor");
			sKeys.put(12, "loading");
			sKeys.put(13, "nameAsArr");
			sKeys.put(14, "paymentMethods");
			sKeys.put(15, "planId");
			sKeys.put(16, "progressStepsViewModel");
			sKeys.put(17, "selected");
			sKeys.put(18, "subSelected");
			sKeys.put(19, "subSubSelected");
			sKeys.put(20, "text");
			sKeys.put(21, "titlesKeys");
			sKeys.put(22, "viewModel");
			sKeys.put(23, "visibility");
		}
	}

	/**
	 * Filled on first use like InnerBrLookup; each key is the exact tag string getDataBinder
	 * expects for that layout.
	 */
	private static class InnerLayoutIdLookup {
		static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(11);

		static {
			// A layout missing here makes getLayoutId return 0 for its tag.
			sKeys.put("layout/fragment_fhc_0", R.layout.fragment_fhc);
			sKeys.put("layout/mva10_automatic_topup_body_item_0", R.layout.mva10_automatic_topup_body_item);
			sKeys.put("layout/mva10_automatic_topup_filter_item_0", R.layout.mva10_automatic_topup_filter_item);
			sKeys.put("layout/mva10_automatic_topup_history_item_0", R.layout.mva10_automatic_topup_history_item);
			sKeys.put("layout/mva10_automatic_topup_item_0", R.layout.mva10_automatic_topup_item);
			sKeys.put("layout/mva10_automatic_topup_list_empty_view_item_0", R.layout.mva10_automatic_topup_list_empty_view_item);
			sKeys.put("layout/mva10_billing_history_date_picker_item_0", R.layout.mva10_billing_history_date_picker_item);
			sKeys.put("layout/mva10_confirmation_bottom_sheet_dialog_fragment_0", R.layout.mva10_confirmation_bottom_sheet_dialog_fragment);
			sKeys.put("layout/mva10_memorize_credit_card_item_0", R.layout.mva10_memorize_credit_card_item);
			sKeys.put("layout/mva10_my_plan_menu_buttonscard_0", R.layout.mva10_my_plan_menu_buttonscard);
			sKeys.put("layout/special_carousel_item_0", R.layout.special_carousel_item);
		}
	}
}
