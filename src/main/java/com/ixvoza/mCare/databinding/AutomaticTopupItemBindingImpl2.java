/*
 * Binds an AutomaticTopup to the card views: the msisdn text, a body RecyclerView, and the status
 * icon, subtitle, switch and title, which are set through CustomBindingAdapters. setItem and
 * invalidateAll set bits in mDirtyFlags under the object lock and request a rebind.
 * executeBindings then takes and clears those bits, reads msisdn, body and status from the item,
 * and applies them. The subscription status alone feeds five adapter calls, so one status change
 * updates the icon, both texts and the switch together.
 */
package com.ixvoza.mCare.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixvoza.mCare.R;

public class AutomaticTopupItemBindingImpl2 extends AutomaticTopupItemBinding2 {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Views found by id get slots 7 to 11. Slots 1 to 6 hold views found through their tags,
        // which the constructor clears, and slot 0 holds the root card.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.automatic_topup_item_icon, 7);
        sViewsWithIds.put(R.id.automatic_topup_item_edit, 8);
        sViewsWithIds.put(R.id.automatic_topup_dynamic_content_layout, 9);
        sViewsWithIds.put(R.id.automatic_topup_item_separator, 10);
        sViewsWithIds.put(R.id.automatic_topup_item_status_icon_container, 11);
    }

    public AutomaticTopupItemBindingImpl2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Twelve slots are needed: indices 0 to 11, as read by the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private AutomaticTopupItemBindingImpl2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent constructor's order, not slot order. For example, msisdnText
        // is slot 1 but is the tenth view argument.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[9]
            , (com.ixvoza.mCare.ui.base.MCareTextView) bindings[8]
            , (com.ixvoza.mCare.ui.base.MCareImageView) bindings[7]
            , (android.view.View) bindings[10]
            , (com.ixvoza.mCare.ui.base.MCareImageView) bindings[3]
            , (android.widget.FrameLayout) bindings[11]
            , (com.ixvoza.mCare.ui.base.MCareTextView) bindings[6]
            , (com.ixvoza.mCare.ui.base.MCareSwitch) bindings[5]
            , (com.ixvoza.mCare.ui.base.MCareTextView) bindings[4]
            , (com.ixvoza.mCare.ui.base.MCareTextView) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (androidx.cardview.widget.CardView) bindings[0]
            );
        // Only the views in slots 0 to 6 were located by tag. editText, separator and
        // statusIconContainer were found by id and are not touched here.
        this.iconImage.setTag(null);
        this.statusText.setTag(null);
        this.statusSwitch.setTag(null);
        this.amountText.setTag(null);
        this.msisdnText.setTag(null);
        this.bodyList.setTag(null);
        this.cardView.setTag(null);
        setRootTag(root);
        // Schedules the first bind, so the card is filled even before setItem is called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 alone suffices, because executeBindings tests the 0x3 mask.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 1 is the binding variable id of item
        if (1 == variableId) {
            setItem((com.ixvoza.mCare.model.AutomaticTopup) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable com.ixvoza.mCare.model.AutomaticTopup Item) {
        // The item is stored before the dirty bit is raised, so the triggered rebind reads this
        // new item.
        this.item = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners registered for property 1 that item changed.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and resetting happen in one locked step, so a setItem call made during binding
        // schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.ixvoza.mCare.model.AutomaticTopup item = this.item;
        java.lang.String itemMsisdn = null;
        java.util.List<com.ixvoza.mCare.model.GenericText> itemBody = null;
        com.ixvoza.mCare.model.types.SubscriptionStatus itemStatus = null;

        // For example, after setItem the mask is 0x1, and 0x1 & 0x3 = 1, so the item is read
        // again. Any nonzero result triggers the reads.
        if ((dirtyFlags & 0x3L) != 0) {



                // A null item leaves msisdn, body and status all null for the adapters below.
                if (item != null) {
                    // read item.msisdn
                    itemMsisdn = item.getMsisdn();
                    // read item.body
                    itemBody = item.getBody();
                    // read item.status
                    itemStatus = item.getStatus();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Each status adapter receives the same status, which is null when the item is null or
            // has no status. The body list, which may also be null, goes to bindRecycler with
            // bodyList.
            com.ixvoza.mCare.ui.custom.CustomBindingAdapters.bindStatusIcon(this.iconImage, itemStatus);
            com.ixvoza.mCare.ui.custom.CustomBindingAdapters.bindStatusSubtitle(this.statusText, itemStatus);
            com.ixvoza.mCare.ui.custom.CustomBindingAdapters.bindStatusSwitchEnabled(this.statusSwitch, itemStatus);
            com.ixvoza.mCare.ui.custom.CustomBindingAdapters.bindStatusSwitchChecked(this.statusSwitch, itemStatus);
            com.ixvoza.mCare.ui.custom.CustomBindingAdapters.bindStatusTitle(this.amountText, itemStatus);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.msisdnText, itemMsisdn);
            com.ixvoza.mCare.ui.custom.CustomBindingAdapters.bindRecycler(this.bodyList, itemBody);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): null
    flag mapping end*/
}
