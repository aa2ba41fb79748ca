/*
 * Keeps a tray tab's texts, background, colors and content description in step with a
 * SubSubTrayItem. setItem and item change callbacks set bits in mDirtyFlags under the lock and
 * request a rebind. executeBindings snapshots and clears the mask, then reads the selected, active
 * and accessibility state. It picks a background drawable and highlight or default colors, and
 * writes only the view groups whose bits are set. Selection outranks the active state: a selected
 * tab always gets the selected background and highlight colors.
 */
package com.lorvolix.mva10.framework.tray.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.lorvolix.mva10.framework.tray.BR2;
import com.lorvolix.mva10.framework.tray.SubSubTrayItem;
import com.lorvolix.mva10.framework.tray.TrayColors;
import com.lorvolix.mva10.framework.tray.TrayDrawables;

public class TrayTabBindingImpl extends TrayTabBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // Bit 0: item, bit 1: item's tab state, bit 2: full rebind; higher bits record evaluated branches
    private long mDirtyFlags = 0xffffffffffffffffL;

    public TrayTabBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Maps three views, and the private constructor casts slot 0 as the container, slot 2 as
        // the title and slot 1 as the subtitle, so the layout must put them at those indexes.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private TrayTabBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (LinearLayout) bindings[0]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            );
        // Clears the tags the views carried for mapping, leaving them free afterwards.
        this.container.setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        setRootTag(root);
        // Starts with a full rebind, so the first pass writes the texts as well as the styling.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 2 alone is enough, because both apply tests in executeBindings include it.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a pass is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the item variable is handled; other ids return false, and a value of another type
        // fails the cast.
        if (BR2.item == variableId) {
            setItem((SubSubTrayItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable SubSubTrayItem Item) {
        // Observes the new item as local field 0 in place of any earlier one, so its property
        // changes reach onFieldChange.
        updateRegistration(0, Item);
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR2.item);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is the only observed value; any other id yields false and no
                // rebind.
                return onChangeItem((SubSubTrayItem) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItem(SubSubTrayItem Item, int fieldId) {
        // A full item change (0x1) refreshes text, description, background and colors. A tabState
        // change (0x2) falls only under the 0x7 masks, so it refreshes description, background and
        // colors and leaves the texts alone.
        if (fieldId == BR2._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
                return true;
            }
        }
        if (fieldId == BR2.tabState) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing under the lock lets a change that arrives mid-pass set bits for the next
            // pass instead of being lost.
            mDirtyFlags = 0L;
        }
        SubSubTrayItem item = mItem;
        long stateDirty = dirtyFlags & 0x7L;
        Drawable background = null;
        boolean itemSelected;
        boolean accessibilityEnabled;
        String itemTitle;
        String itemSubtitle;
        if (stateDirty != 0L) {
            // Selection is read on every pass, because background, colors and the description all
            // depend on it.
            itemSelected = ViewDataBinding.safeUnbox(item != null ? item.isSelected() : null);
            if (stateDirty != 0L) {
                if (itemSelected) {
                    dirtyFlags = dirtyFlags | 0x10L | 0x1000L;
                } else {
                    dirtyFlags = dirtyFlags | 0x8L | 0x800L;
                }
            }
            // Texts are read only for an item or full rebind (0x5); on a tabState-only pass they
            // stay null and are not written. The accessibility flag is read on every pass.
            long itemDirty = dirtyFlags & 0x5L;
            if (itemDirty != 0L) {
                if (item != null) {
                    itemTitle = item.getTitle();
                    accessibilityEnabled = item.isAccessibilityEnabled();
                    itemSubtitle = item.getSubtitle();
                } else {
                    itemTitle = null;
                    itemSubtitle = null;
                    accessibilityEnabled = false;
                }
                if (itemDirty != 0L) {
                    dirtyFlags |= accessibilityEnabled ? 0x100L : 0x80L;
                }
            } else {
                itemTitle = null;
                itemSubtitle = null;
                accessibilityEnabled = item != null && item.isAccessibilityEnabled();
            }
        } else {
            itemTitle = null;
            itemSubtitle = null;
            itemSelected = false;
            accessibilityEnabled = false;
        }

        // Holds the item's active state; a selected item is highlighted as well
        boolean highlighted;
        Drawable unselectedBackground;
        // 0x808 are the not-selected branch bits, so isActive is read only for an unselected tab.
        // A selected tab leaves highlighted false here, and it is set to true further down.
        if ((dirtyFlags & 0x808L) != 0L) {
            highlighted = ViewDataBinding.safeUnbox(item != null ? item.isActive() : null);
            if ((dirtyFlags & 0x800L) != 0L) {
                dirtyFlags |= highlighted ? 0x400L : 0x200L;
            }
            // Active drawable for an active unselected tab, default drawable for an inactive one.
            unselectedBackground = (dirtyFlags & 0x800L) != 0L
                    ? AppCompatResources.getDrawable(container.getContext(),
                    highlighted ? TrayDrawables.activeBackground : TrayDrawables.defaultBackground) : null;
        } else {
            unselectedBackground = null;
            highlighted = false;
        }

        long descriptionDirty = dirtyFlags & 0x7L;
        String containerDescription;
        if (descriptionDirty != 0L) {
            boolean describeSelected;
            // Example: accessibility on and selected gives "isSelected"; accessibility off, or not
            // selected, gives "".
            if (accessibilityEnabled) {
                describeSelected = itemSelected;
            } else {
                describeSelected = false;
            }
            if (descriptionDirty != 0L) {
                dirtyFlags |= describeSelected ? 0x40L : 0x20L;
            }
            containerDescription = describeSelected ? "isSelected" : "";
        } else {
            containerDescription = null;
        }

        long colorDirty = dirtyFlags & 0x7L;
        int titleColor;
        int subtitleColor;
        if (colorDirty != 0L) {
            // Example: selected gives the selected background and highlight colors. Unselected and
            // active gives the active background with highlight colors, and unselected and
            // inactive gives the default background and colors.
            if (itemSelected) {
                highlighted = true;
            }
            background = itemSelected
                    ? AppCompatResources.getDrawable(container.getContext(), TrayDrawables.selectedBackground)
                    : unselectedBackground;
            if (colorDirty != 0L) {
                if (highlighted) {
                    dirtyFlags = dirtyFlags | 0x4000L | 0x10000L;
                } else {
                    dirtyFlags = dirtyFlags | 0x2000L | 0x8000L;
                }
            }
            titleColor = ViewDataBinding.getColorFromResource(titleText,
                    highlighted ? TrayColors.highlightColor : TrayColors.defaultColor);
            subtitleColor = ViewDataBinding.getColorFromResource(subtitleText,
                    highlighted ? TrayColors.highlightColor : TrayColors.defaultColor);
        } else {
            subtitleColor = 0;
            titleColor = 0;
        }

        if ((dirtyFlags & 0x5L) != 0) {
            // Null texts here come only from a null item, since these writes run only on the
            // passes that read the texts.
            TextViewBindingAdapter.setText(this.titleText, itemTitle);
            TextViewBindingAdapter.setText(this.subtitleText, itemSubtitle);
        }
        // Description, background and colors are applied on any of bits 0 to 2, so a tabState
        // change alone still restyles the tab.
        if ((dirtyFlags & 0x7L) != 0) {
            if (getBuildSdkInt() >= 4) {
                this.container.setContentDescription(containerDescription);
            }
            ViewBindingAdapter.setBackground(this.container, background);
            this.titleText.setTextColor(titleColor);
            this.subtitleText.setTextColor(subtitleColor);
        }
    }
}
