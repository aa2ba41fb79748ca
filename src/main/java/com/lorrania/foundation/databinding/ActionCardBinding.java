/*
 * Binds a CvmViewModel, and the PageBannerViewModel its getHelper returns, onto an action card:
 * texts, visibilities, toggle state, background and button listeners. Setters and observed changes
 * set bits in dirtyFlags under the binding's lock and request a rebind. executeBindings later
 * takes and clears those bits and writes only the view groups they select. Icon clicks and toggle
 * changes go the other way, through handleClick and onChecked, to whatever viewModel is current at
 * that moment.
 */
package com.lorrania.foundation.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.lorrania.foundation.BR2;
import com.lorrania.foundation.Ids;
import com.lorrania.foundation.generated.callback.CheckedChangeCallback;
import com.lorrania.foundation.generated.callback.ClickCallback;
import com.lorrania.foundation.ui.cvm.BannerBindingAdapters;
import com.lorrania.foundation.ui.cvm.BannerColors;
import com.lorrania.foundation.ui.cvm.CvmViewModel;
import com.lorrania.foundation.ui.cvm.PageBannerViewModel;
import com.lorrania.foundation.ui.mva10layout.MVA10Layout;

public class ActionCardBinding extends ActionCardBaseBinding implements CheckedChangeCallback.CheckedChangeHandler, ClickCallback.ClickHandler {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Built once in the constructor with source id 2 and attached to the toggle only when bit 4 is
     * processed.
     */
    @Nullable
    private final CompoundButton.OnCheckedChangeListener checkedListener;
    /**
     * Built once with source id 1 and attached to the icon under the same bit-4 rule.
     */
    @Nullable
    private final View.OnClickListener clickListener;

    static {
        includedLayouts = null;
        // There are no included layouts, and only cardContainer is located by view id rather than
        // by binding tag, so mapBindings puts it at bindings[8].
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(Ids.cardContainer, 8);
    }

    @NonNull
    private final ConstraintLayout root;
    /**
     * Reused across rebinds; each rebind only swaps the banner item it forwards to, so the button
     * keeps one listener object.
     */
    private OnTClickListener tClickListener;
    private OnSClickListener sClickListener;
    /**
     * Bit 1 means the helper item changed, bit 2 means viewModel was set or changed, and bit 4
     * means a full invalidation. The initial -1 has every bit set, and the constructor's
     * invalidateAll replaces it with 4.
     */
    private long dirtyFlags = -1L;

    public ActionCardBinding(@Nullable DataBindingComponent component, @NonNull View view) {
        // mapBindings walks the view tree into a 9-slot array: tagged views at 0 to 7 and
        // cardContainer at 8.
        this(component, view, ViewDataBinding.mapBindings(component, view, 9, includedLayouts, sViewsWithIds));
    }

    /**
     * Only a whole-object change (BR2._all) marks the view model dirty; single-property
     * notifications return false and cause no rebind.
     */
    private boolean onChangeViewModel(CvmViewModel item, int i2) {
        if (i2 != BR2._all) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 2L;
        }
        return true;
    }

    /**
     * Listens on observable slot 0, the helper item, and sets bit 1.
     */
    private boolean onChangeItem(PageBannerViewModel item, int i2) {
        if (i2 != BR2._all) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 1L;
        }
        return true;
    }

    @Override
    public final void handleClick(int sourceId, View view) {
        // The model is read when the event fires, so a click after setViewModel reaches the new
        // model even before the next rebind; with no model the click is dropped.
        CvmViewModel model = this.viewModel;
        boolean variableSet = model != null;
        if (variableSet) {
            model.dismiss();
        }
    }

    @Override
    public final void onChecked(int sourceId, CompoundButton buttonView, boolean isChecked) {
        // Uses the same lookup as handleClick and passes the new checked state through; both
        // handlers ignore sourceId.
        CvmViewModel model = this.viewModel;
        boolean variableSet = model != null;
        if (variableSet) {
            model.onToggle(isChecked);
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Taking and clearing the flags in one locked step means a change that arrives during this
        // pass sets fresh bits and schedules another rebind instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        OnTClickListener bannerOnTapAction = null;
        OnSClickListener bannerOnSecondTapAction = null;
        boolean visible = false;
        int secondaryVisibility = 0;
        String subtitleText = null;
        int iconVisibility = 0;
        int primaryVisibility = 0;
        int actionVisibility = 0;

        String titleText = null;
        BannerColors pageBannerColors = null;
        String actionLabel = null;
        CvmViewModel model = this.viewModel;
        // Mask 7 covers every bit, so any pending change rebinds all values. Example: after
        // setViewModel dirtyFlags is 2, and 2 & 7 = 2 rebinds values while 2 & 4 = 0 skips
        // listener setup. With a null model or helper, each local keeps its default: null text,
        // visibility 0, toggle unchecked and no button listeners.
        if ((dirtyFlags & 7L) != 0L) {
            PageBannerViewModel item = model != null ? model.getHelper() : null;
            // Moves the slot-0 observer to the current helper, or clears it when null, so only
            // that helper's whole-object changes reach onChangeItem.
            updateRegistration(0, item);
            if (item != null) {
                titleText = item.getTitle();
                item.getSecondaryAction();
                {
                    OnTClickListener tmp = this.tClickListener;
                    if (tmp == null) {
                        tmp = new OnTClickListener();
                        this.tClickListener = tmp;
                    }
                    bannerOnTapAction = tmp.setItem(item);
                }
                item.getBackground();
                visible = item.getVisible();
                secondaryVisibility = item.getSecondaryVisibility();
                actionLabel = item.getActionLabel();
                pageBannerColors = item.getBackgroundColors();
                subtitleText = item.getSubtitle();
                iconVisibility = item.getIconVisibility();
                item.getPrimaryAction();
                primaryVisibility = item.getPrimaryVisibility();
                actionVisibility = item.getActionVisibility();
                {
                    OnSClickListener tmp = this.sClickListener;
                    if (tmp == null) {
                        tmp = new OnSClickListener();
                        this.sClickListener = tmp;
                    }
                    bannerOnSecondTapAction = tmp.setItem(item);
                }
            }
        }
        if ((dirtyFlags & 7L) != 0L) {

            BannerBindingAdapters.applyPageBannerBackground(this.root, pageBannerColors);
            TextViewBindingAdapter.setText(this.title, titleText);
            BannerBindingAdapters.setTextColorRes(this.title, 0);
            this.icon.setVisibility(iconVisibility);
            MVA10Layout.applyTint(this.icon, 0);
            this.positiveButton.setOnClickListener(bannerOnTapAction);
            TextViewBindingAdapter.setText(this.positiveButton, null);
            this.positiveButton.setVisibility(primaryVisibility);
            BannerBindingAdapters.applyButtonBackground(this.positiveButton, null);
            BannerBindingAdapters.setTextColorRes(this.positiveButton, null);
            this.negativeButton.setOnClickListener(bannerOnSecondTapAction);
            TextViewBindingAdapter.setText(this.negativeButton, null);
            BannerBindingAdapters.applyButtonBackground(this.negativeButton, null);
            BannerBindingAdapters.setTextColorRes(this.negativeButton, null);
            TextViewBindingAdapter.setText(this.subtitle, subtitleText);
            BannerBindingAdapters.setTextColorRes(this.subtitle, 0);
            // The toggle's checked state comes from the helper's getVisible, not from the view
            // model.
            CompoundButtonBindingAdapter.setChecked(this.toggle, visible);
            this.toggle.setVisibility(actionVisibility);
            this.image.setVisibility(secondaryVisibility);
            BannerBindingAdapters.setImageByKey(this.image, actionLabel);
        }
        // Only invalidateAll sets bit 4, so the icon and toggle listeners are attached after
        // construction or a full invalidation and are left alone on ordinary data changes.
        if ((dirtyFlags & 4L) != 0L) {
            this.icon.setOnClickListener(this.clickListener);
            CompoundButtonBindingAdapter.setListeners(this.toggle, this.checkedListener, null);
        }
    }

    public void setViewModel(@Nullable CvmViewModel item) {
        // Re-points observable slot 1 from the old model to the new one before storing it and
        // marking bit 2.
        updateRegistration(1, item);
        this.viewModel = item;
        synchronized (this) {
            dirtyFlags |= 2L;
        }
        // Notifies observers of this binding, then schedules executeBindings instead of running it
        // right away.
        notifyPropertyChanged(BR2.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs; 4 alone is enough because the mask 7 in
            // executeBindings includes it.
            this.dirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers match the updateRegistration calls: 0 is the helper and 1 the view model;
        // any other slot returns false.
        switch (localFieldId) {
            case 0:
                return onChangeItem((PageBannerViewModel) object, fieldId);
            case 1:
                return onChangeViewModel((CvmViewModel) object, fieldId);
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        boolean variableSet = true;
        // Only the viewModel id is applied; any other id returns false so the caller can tell it
        // was ignored.
        if (BR2.viewModel == variableId) {
            setViewModel((CvmViewModel) value);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    private ActionCardBinding(DataBindingComponent component, View view, Object[] bindings) {
        // Slots follow the layout: 0 root, 1 negativeButton, 2 positiveButton, 3 icon, 4 toggle, 5
        // image, 6 title, 7 subtitle, 8 container. The 2 is the observable slot count.
        super(component, view, 2, (TextView) bindings[6], (AppCompatImageView) bindings[3], (Button) bindings[2], (Button) bindings[1], (TextView) bindings[7], (ToggleButton) bindings[4], (ImageView) bindings[5], (FrameLayout) bindings[8]);
        this.root = (ConstraintLayout) bindings[0];
        // Clears the binding tags of the views in slots 0 to 7; the container was found by id and
        // carries no such tag.
        this.root.setTag(null);
        this.title.setTag(null);
        this.icon.setTag(null);
        this.positiveButton.setTag(null);
        this.negativeButton.setTag(null);
        this.subtitle.setTag(null);
        this.toggle.setTag(null);
        this.image.setTag(null);
        setRootTag(view);
        // The callbacks are created after super returns, and invalidateAll comes last to queue the
        // first full bind.
        this.checkedListener = new CheckedChangeCallback(this, 2);
        this.clickListener = new ClickCallback(this, 1);
        invalidateAll();
    }

    public static class OnTClickListener implements View.OnClickListener {

        private PageBannerViewModel value;

        /**
         * Returns null for a null item, so the button gets no listener instead of one with nothing
         * to call.
         */
        public OnTClickListener setItem(PageBannerViewModel item) {
            value = item;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            // Forwards to onPrimaryClick on the item set by the most recent rebind.
            value.onPrimaryClick(view);
        }
    }

    /**
     * Mirrors OnTClickListener for the negative button, forwarding clicks to onSecondaryClick.
     */
    public static class OnSClickListener implements View.OnClickListener {

        private PageBannerViewModel value;

        public OnSClickListener setItem(PageBannerViewModel item) {
            value = item;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            value.onSecondaryClick(view);
        }
    }
}
