package com.lorvolix.mva10.framework.tray.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrania.commonui.widgets.VfgBaseButton;
import com.lorrania.commonui.widgets.VfgBaseTextView;
import com.lorrania.foundation.localization.Localizer;
import com.lorvolix.mva10.framework.tray.BR2;
import com.lorvolix.mva10.framework.tray.TrayBindingAdapters;
import com.lorvolix.mva10.framework.tray.TrayEdge;
import com.lorvolix.mva10.framework.tray.TrayViewModel;

/**
 * Binds the tray screen (fragment_tray) to its TrayViewModel: the tray items in the two halves of the bar, the
 * open sub-tray with its header, items, sub-items and main button, and the clicks that close the sub-tray or
 * reach the main item. Slot 0 observes the sub-tray, slot 1 the sub-sub-tray.
 */
public class FragmentTrayBinding extends TrayScreenBinding {

    @NonNull
    private final FrameLayout mboundView0;

    private long mDirtyFlags = -1L;

    public FragmentTrayBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, null, null));
    }

    private FragmentTrayBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2, (Barrier) bindings[1], (Barrier) bindings[2],
                (AppCompatImageView) bindings[3], (View) bindings[4], (View) bindings[5], (TextView) bindings[6],
                (TextView) bindings[7], (ConstraintLayout) bindings[8], (LinearLayout) bindings[9],
                (LinearLayout) bindings[10], (ConstraintLayout) bindings[11], (VfgBaseButton) bindings[12],
                (VfgBaseTextView) bindings[13], (VfgBaseTextView) bindings[14], (View) bindings[15],
                (RecyclerView) bindings[16], (RecyclerView) bindings[17], (FrameLayout) bindings[18],
                (FrameLayout) bindings[19], (LinearLayout) bindings[20]);
        this.mboundView0 = (FrameLayout) bindings[0];
        for (Object view : bindings) {
            ((View) view).setTag(null);
        }
        // Clicks read the model at click time.
        View.OnClickListener close = view -> {
            if (mModel != null) {
                mModel.onCloseSubTrayClicked(view);
            }
        };
        this.headerIcon.setOnClickListener(close);
        this.background.setOnClickListener(close);
        this.addLineButton.setOnClickListener(view -> {
            if (mModel != null) {
                mModel.onMainButtonClicked(view);
            }
        });
        this.singleTabContainer.setOnClickListener(view -> {
            if (mModel != null) {
                mModel.onTobiClicked(view);
            }
        });
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR2.viewModel == variableId) {
            setModel((TrayViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setModel(@Nullable TrayViewModel model) {
        this.mModel = model;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR2.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (fieldId != BR2._all || localFieldId > 1) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        TrayViewModel model = mModel;
        LiveData<TrayViewModel.SubTrayState> subTrayLiveData = model != null ? model.getSubTrayLiveData() : null;
        LiveData<TrayViewModel.SubSubTrayState> subSubTrayLiveData = model != null ? model.getSubSubTrayLiveData() : null;
        updateLiveDataRegistration(0, subTrayLiveData);
        updateLiveDataRegistration(1, subSubTrayLiveData);
        // The bar's items are laid out again only when the model is set or everything is rebound.
        if ((dirtyFlags & 0xcL) != 0 && model != null) {
            TrayBindingAdapters.addTrayItems(this.leftContent, model.getTrayItems(), TrayEdge.START_OF_TRAY);
            TrayBindingAdapters.addTrayItems(this.wrapper, model.getTrayItems(), TrayEdge.END_OF_TRAY);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            TrayViewModel.SubTrayState subTray = subTrayLiveData != null ? subTrayLiveData.getValue() : null;
            boolean open = subTray != null && subTray.getHasItems();
            int openVisibility = open ? View.VISIBLE : View.GONE;
            this.layout.setVisibility(openVisibility);
            this.background.setVisibility(openVisibility);
            TextViewBindingAdapter.setText(this.headerTitle, open ? Localizer.INSTANCE.translate(subTray.getTitle(), null) : null);
            TextViewBindingAdapter.setText(this.headerSubtitle, open ? Localizer.INSTANCE.translate(subTray.getSubTitle(), null) : null);
            String category = subTray != null ? subTray.getCategory() : null;
            TextViewBindingAdapter.setText(this.addLineButton, category != null ? Localizer.INSTANCE.translate(category, null) : null);
            this.addLineButton.setVisibility(category != null ? View.VISIBLE : View.GONE);
            TextViewBindingAdapter.setText(this.expandableItemTitle, subTray != null ? subTray.getFootnote() : null);
            TextViewBindingAdapter.setText(this.expandableItemTitleCaption, subTray != null ? subTray.getDescription() : null);
            TrayBindingAdapters.setSubTrayItems(this.recycler, subTray);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            TrayViewModel.SubSubTrayState subSubTray = subSubTrayLiveData != null ? subSubTrayLiveData.getValue() : null;
            this.secondRecycler.setVisibility(subSubTray != null && subSubTray.getHasItems() ? View.VISIBLE : View.GONE);
            TrayBindingAdapters.setSubSubTrayItems(this.secondRecycler, subSubTray);
        }
    }
}
