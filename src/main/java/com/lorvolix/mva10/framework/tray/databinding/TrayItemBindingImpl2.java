/*
 * Keeps one tray item's container, icon and title in step with a TrayItemUIModel. setItem and the
 * model's own property changes mark bits in dirtyFlags, and executeBindings redraws only the views
 * those bits cover. A change to the whole item refreshes the click handler, icon, title text and
 * content description, while a selected change only retints the icon and title. Clicks on the
 * container go through a single reused OnClickListenerImpl that forwards them to the bound item.
 */
package com.lorvolix.mva10.framework.tray.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorvolix.mva10.framework.tray.BR2;
import com.lorvolix.mva10.framework.tray.TrayBindingAdapters;
import com.lorvolix.mva10.framework.tray.TrayItemUIModel;
import com.lorvolix.mva10.framework.tray.utils.ViewBindingAdapters;

public class TrayItemBindingImpl2 extends TrayItemBinding2 {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Created on the first bind that has an item, then rebound to each new item instead of being
     * replaced.
     */
    private OnClickListenerImpl clickListener;
    // Bit 0: item, bit 1: selected state, bit 2: full rebind.
    private long dirtyFlags;

    public TrayItemBindingImpl2(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, TrayItemBindingImpl2.sIncludes, TrayItemBindingImpl2.sViewsWithIds));
    }

    private TrayItemBindingImpl2(final DataBindingComponent bindingComponent, final View root, final Object[] array) {
        super(bindingComponent, root, 1, (LinearLayout)array[0], (AppCompatImageView)array[1], (TextView)array[2]);
        this.dirtyFlags = -1L;
        this.container.setTag(null);
        this.icon.setTag(null);
        this.title.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    /**
     * Called for local field 0, the bound item. BR2._all marks bit 0 for a full item refresh and
     * BR2.selected marks bit 1 for the tint only; other property ids are not handled.
     */
    private boolean onItemFieldChanged(final TrayItemUIModel trayItemUIModel, final int n) {
        if (n == BR2._all) {
            synchronized (this) {
                this.dirtyFlags |= 0x1L;
                return true;
            }
        }
        if (n == BR2.selected) {
            synchronized (this) {
                this.dirtyFlags |= 0x2L;
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        final TrayItemUIModel item = this.item;
        boolean selectable = false;
        boolean selected = false;
        String contentDescription = null;
        String iconUrl = null;
        OnClickListenerImpl bindItem = null;
        String itemTitle = null;
        if ((dirtyFlags & 0x7L) != 0x0L) {
            // Requires bit 0 or bit 2; a selected-only change (0x2) skips this, so the title and
            // listener are not read again.
            if ((dirtyFlags & 0x5L) != 0x0L) {
                if (item != null) {
                    iconUrl = item.getIcon();
                    OnClickListenerImpl clickListener = this.clickListener;
                    if (clickListener == null) {
                        clickListener = new OnClickListenerImpl();
                        this.clickListener = clickListener;
                    }
                    bindItem = clickListener.bindItem(item);
                    itemTitle = item.getTitle();
                    selectable = item.isSelectable();
                }
                if ((dirtyFlags & 0x5L) != 0x0L) {
                    dirtyFlags |= selectable ? 0x10L : 0x8L;
                }
            }
            if (item != null) {
                selected = item.isSelected();
            }
        }
        if ((dirtyFlags & 0x5L) != 0x0L) {
            // With a null item selectable stays false, so the description is empty; a selectable
            // item titled X is described as X.
            contentDescription = selectable ? itemTitle : "";
        }
        if ((dirtyFlags & 0x5L) != 0x0L) {
            // bindItem stays null when there is no item, which removes the container's click
            // listener.
            this.container.setOnClickListener(bindItem);
            ViewBindingAdapters.setSrcByMCareUrl(this.icon, iconUrl);
            ViewBindingAdapters.setTextByMCareKey(this.title, itemTitle);
            if (ViewDataBinding.getBuildSdkInt() >= 4) {
                this.title.setContentDescription(contentDescription);
            }
        }
        // Runs for any set bit, so the tint follows selection whether the whole item or only its
        // selected property changed.
        if ((dirtyFlags & 0x7L) != 0x0L) {
            TrayBindingAdapters.updateTrayItemTint(this.icon, selected);
            TrayBindingAdapters.updateTrayItemTint(this.title, selected);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 0x4L;
        }
        this.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int n, final Object o, final int n2) {
        switch (n) {
            default: {
                return false;
            }
            case 0: {
                return this.onItemFieldChanged((TrayItemUIModel)o, n2);
            }
        }
    }

    @Override
    public void setItem(@Nullable final TrayItemUIModel item) {
        // Moves the observer for local field 0 to the new item, so that item's property changes
        // reach onItemFieldChanged.
        this.updateRegistration(0, item);
        this.item = item;
        synchronized (this) {
            this.dirtyFlags |= 0x1L;
        }
        this.notifyPropertyChanged(BR2.item);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(final int n, @Nullable final Object o) {
        if (BR2.item == n) {
            this.setItem((TrayItemUIModel)o);
            return true;
        }
        return false;
    }

    public static class OnClickListenerImpl implements View.OnClickListener
    {
        private TrayItemUIModel item;

        /**
         * Returns null for a null item, so the caller can pass the result straight to
         * setOnClickListener.
         */
        public OnClickListenerImpl bindItem(final TrayItemUIModel item) {
            this.item = item;
            if (item == null) {
                final OnClickListenerImpl onClickListenerImpl = null;
                return onClickListenerImpl;
            }
            final OnClickListenerImpl onClickListenerImpl = this;
            return onClickListenerImpl;
        }

        @Override
        public void onClick(final View view) {
            // Forwards to whichever item was bound last, since one instance is shared across
            // rebinds.
            this.item.onClick(view);
        }
    }
}
