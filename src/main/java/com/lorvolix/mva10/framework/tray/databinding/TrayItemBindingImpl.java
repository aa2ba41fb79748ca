/*
 * Keeps a tray entry's views in step with a SubTrayItem by recording changes in a bit mask and
 * applying them in one pass. setItem, invalidateAll and item change callbacks (through
 * onFieldChange) only set bits in mDirtyFlags under the object lock and request a rebind.
 * executeBindings then takes a snapshot of the mask, clears it and reads the item. From that it
 * derives visibilities, colors, drawables and accessibility descriptions, and it writes only the
 * view groups whose bits are set. A change to the item's state alone (bit 1) redoes colors,
 * background and the active and inactive icons, but leaves texts, the icon source and the
 * descriptions as they were.
 */
package com.lorvolix.mva10.framework.tray.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.lorrania.commonui.widgets.VfgBaseTextView;
import com.lorvolix.mva10.framework.tray.BR2;
import com.lorvolix.mva10.framework.tray.SubTrayItem;
import com.lorvolix.mva10.framework.tray.TrayColors;
import com.lorvolix.mva10.framework.tray.TrayDrawables;
import com.lorvolix.mva10.framework.tray.utils.ViewBindingAdapters;

public class TrayItemBindingImpl extends TrayItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // Bit 0: item, bit 1: item's selection state, bit 2: full rebind; higher bits record evaluated branches
    private long mDirtyFlags = 0xffffffffffffffffL;
    /**
     * These three icons exist only in this class and are not public fields of TrayItemBinding;
     * they come from bindings slots 3, 4 and 5.
     */
    @NonNull
    private final AppCompatImageView statusIcon;
    @NonNull
    private final AppCompatImageView activeIcon;
    @NonNull
    private final AppCompatImageView inactiveIcon;

    /**
     * mapBindings walks the root's view tree into nine slots, and the private constructor casts
     * each slot to its view type. The layout must therefore put the matching class at each index:
     * 0 container, 1 divider, 2 subtitle, 6 label, 7 icon, 8 edit label.
     */
    public TrayItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private TrayItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (ConstraintLayout) bindings[0]
            , (TextView) bindings[6]
            , (VfgBaseTextView) bindings[8]
            , (ImageView) bindings[7]
            , (TextView) bindings[2]
            , (View) bindings[1]
            );
        this.statusIcon = (AppCompatImageView) bindings[3];
        // Clears the tag each view carried for mapping, so the tag is free once the views are held
        // in fields.
        this.statusIcon.setTag(null);
        this.activeIcon = (AppCompatImageView) bindings[4];
        this.activeIcon.setTag(null);
        this.inactiveIcon = (AppCompatImageView) bindings[5];
        this.inactiveIcon.setTag(null);
        this.itemContainer.setTag(null);
        this.label.setTag(null);
        this.editLabel.setTag(null);
        this.portfolioItemIcon.setTag(null);
        this.portfolioItemSubtitle.setTag(null);
        this.trayDivider.setTag(null);
        setRootTag(root);
        // Starts with a full rebind, so the first executeBindings fills every view, including the
        // edit label's underlined text, which only a full rebind writes.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the mask rather than ORing into it: bit 2 alone is enough, because
                // every apply group in executeBindings tests a mask that includes bit 2.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means executeBindings still owes work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the item variable is accepted, and any other id returns false so the caller knows
        // it was ignored. A value of another type fails the cast with ClassCastException.
        if (BR2.item == variableId) {
            setItem((SubTrayItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable SubTrayItem Item) {
        // Observes the new item as local field 0, replacing any earlier registration, so its later
        // property changes arrive in onFieldChange with localFieldId 0.
        updateRegistration(0, Item);
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of this binding that its item property changed, then schedules the
        // pass that applies bit 0.
        notifyPropertyChanged(BR2.item);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is the item registered in setItem; no other field is registered,
                // so other ids return false and request no rebind.
                return onChangeItem((SubTrayItem) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItem(SubTrayItem Item, int fieldId) {
        // A change to all properties marks the whole item dirty, and an itemState change sets only
        // bit 1, which only the 0x7 masks in executeBindings test. Other properties return false,
        // so no rebind is requested.
        if (fieldId == BR2._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
                return true;
            }
        }
        if (fieldId == BR2.itemState) {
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
        // Reading and clearing the mask under the lock means a change that lands during this pass
        // sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        SubTrayItem item = mItem;
        // First holds whether the accent tint applies, then the resolved tint color
        int statusIconTint = 0;
        boolean accessibilityEnabled;
        boolean statusIconVisible;
        int editVisibility;
        boolean itemSelected;
        boolean selectionEnabled;
        String editDescription;
        String itemTitle;
        String itemIcon;
        String itemSubtitle;
        int statusIconVisibility;
        if ((dirtyFlags & 0x7L) != 0L) {
            long itemDirty = dirtyFlags & 0x5L;
            // Title, subtitle, icon URL, the edit and status icon visibility and the accessibility
            // flag are read only for an item or full rebind. On a state-only pass the else branch
            // fills placeholders, and the 0x5-guarded writes below never use them.
            if (itemDirty != 0L) {
                Boolean editVisibleValue;
                Boolean statusIconVisibleValue;
                if (item != null) {
                    editVisibleValue = item.isEditVisible();
                    itemTitle = item.getTitle();
                    itemIcon = item.getIcon();
                    accessibilityEnabled = item.isAccessibilityEnabled();
                    itemSubtitle = item.getSubtitle();
                    statusIconVisibleValue = item.isStatusIconVisible();
                } else {
                    accessibilityEnabled = false;
                    editVisibleValue = null;
                    itemTitle = null;
                    itemIcon = null;
                    itemSubtitle = null;
                    statusIconVisibleValue = null;
                }
                if (itemDirty != 0L) {
                    if (accessibilityEnabled) {
                        // The higher bits set here and further on record which branch was taken.
                        // Later blocks test some of them, such as 0x2000 and 0x400000000, to
                        // decide whether to read more of the item.
                        dirtyFlags = dirtyFlags | 0x10L | 0x40L | 0x1000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x8L | 0x20L | 0x800L;
                    }
                }
                boolean editVisible = ViewDataBinding.safeUnbox(editVisibleValue);
                editDescription = accessibilityEnabled ? "texts.mva10.portfolio.edit" : "";
                statusIconVisible = ViewDataBinding.safeUnbox(statusIconVisibleValue);
                if ((dirtyFlags & 0x5L) != 0L) {
                    dirtyFlags |= editVisible ? 0x1000000000L : 0x800000000L;
                }
                if ((dirtyFlags & 0x5L) != 0L) {
                    if (statusIconVisible) {
                        dirtyFlags = dirtyFlags | 0x10000L | 0x400000000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x8000L | 0x200000000L;
                    }
                }
                // The edit label turns INVISIBLE (4) and keeps its space, while the status icon
                // turns GONE (8). Example: isEditVisible false gives 4, and isStatusIconVisible
                // false gives 8.
                editVisibility = editVisible ? 0 : 4;
                statusIconVisibility = statusIconVisible ? 0 : 8;
            } else {
                editVisibility = 0;
                accessibilityEnabled = false;
                statusIconVisible = false;
                statusIconVisibility = 0;
                editDescription = null;
                itemTitle = null;
                itemIcon = null;
                itemSubtitle = null;
            }
            Boolean selectedValue;
            Boolean selectionEnabledValue;
            if (item != null) {
                // Selection and selection-enabled are read on every pass, including a state-only
                // one, because colors, background and the active and inactive icons depend on
                // them.
                selectedValue = item.isSelected();
                selectionEnabledValue = item.isSelectionEnabled();
            } else {
                selectedValue = null;
                selectionEnabledValue = null;
            }
            itemSelected = ViewDataBinding.safeUnbox(selectedValue);
            selectionEnabled = ViewDataBinding.safeUnbox(selectionEnabledValue);
            if ((dirtyFlags & 0x7L) != 0L) {
                // Not selected sets 0x2000 and 0x80000, and selection enabled sets 0x400000 and
                // 0x100000000; together these make up the 0x100482000 test below.
                if (itemSelected) {
                    dirtyFlags = dirtyFlags | 0x4000L | 0x100000L;
                } else {
                    dirtyFlags = dirtyFlags | 0x2000L | 0x80000L;
                }
            }
            if ((dirtyFlags & 0x7L) != 0L) {
                if (selectionEnabled) {
                    dirtyFlags = dirtyFlags | 0x400000L | 0x100000000L;
                } else {
                    dirtyFlags = dirtyFlags | 0x200000L | 0x80000000L;
                }
            }
        } else {
            editVisibility = 0;
            accessibilityEnabled = false;
            statusIconVisible = false;
            itemSelected = false;
            selectionEnabled = false;
            statusIconVisibility = 0;
            itemTitle = null;
            editDescription = null;
            itemIcon = null;
            itemSubtitle = null;
        }

        boolean itemActive;
        boolean showInactiveIcon;
        Drawable background;
        // isActive is read only when the item is not selected or selection is enabled. For a
        // selected item with selection off it stays false, which changes nothing, since the
        // selected background and highlight colors apply anyway.
        if ((dirtyFlags & 0x100482000L) != 0L) {
            itemActive = ViewDataBinding.safeUnbox(item != null ? item.isActive() : null);
            if ((dirtyFlags & 0x2000L) != 0L) {
                dirtyFlags |= itemActive ? 0x40000L : 0x20000L;
            }
            if ((dirtyFlags & 0x100000000L) != 0L) {
                // The inactive icon is offered only when selection is enabled and the item is not
                // active.
                showInactiveIcon = !itemActive;
            } else {
                showInactiveIcon = false;
            }
            if ((dirtyFlags & 0x2000L) != 0L) {
                // The active or default background is picked only for an unselected item; a
                // selected one gets the selected drawable further down.
                background = AppCompatResources.getDrawable(trayDivider.getContext(),
                        itemActive ? TrayDrawables.activeBackground : TrayDrawables.defaultBackground);
            } else {
                background = null;
            }
        } else {
            showInactiveIcon = false;
            itemActive = false;
            background = null;
        }

        long descriptionDirty = dirtyFlags & 0x5L;
        String containerDescription;
        String iconDescription;
        if (descriptionDirty != 0L) {
            boolean describeSelected;
            // Descriptions are filled only when the item reports accessibility enabled, and empty
            // strings are set otherwise. Example: accessibility on and selected gives the
            // container "isSelected"; accessibility off gives "" for the container, edit label and
            // icon.
            if (accessibilityEnabled) {
                describeSelected = itemSelected;
            } else {
                describeSelected = false;
            }
            iconDescription = accessibilityEnabled ? itemIcon : "";
            if (descriptionDirty != 0L) {
                dirtyFlags |= describeSelected ? 0x1000000L : 0x800000L;
            }
            containerDescription = describeSelected ? "isSelected" : "";
        } else {
            containerDescription = null;
            iconDescription = null;
        }

        // Gives 1 when the status icon is visible (branch bit 0x400000000) and the item is not
        // selected, else 0; only the tint step below uses it.
        int notSelected = (dirtyFlags & 0x400000000L) != 0L
                ? !ViewDataBinding.safeUnbox(item != null ? item.isSelected() : null) ? 1 : 0 : 0;

        long colorDirty = dirtyFlags & 0x7L;
        int titleColor;
        int subtitleColor;
        int activeIconVisibility;
        int inactiveIconVisibility;
        if (colorDirty != 0L) {
            if (itemSelected) {
                // Selection overrides the active or default background chosen earlier.
                background = AppCompatResources.getDrawable(trayDivider.getContext(), TrayDrawables.selectedBackground);
            }
            boolean highlighted;
            // Highlight means selected or active. Example: unselected and active gives highlight
            // colors on title and subtitle; unselected and inactive gives the default colors.
            if (itemSelected) {
                highlighted = true;
            } else {
                highlighted = itemActive;
            }
            // With selection disabled, neither the active nor the inactive icon shows. This reset
            // comes after highlighted is taken, so an active item still gets highlight colors.
            if (!selectionEnabled) {
                itemActive = false;
            }
            if (!selectionEnabled) {
                showInactiveIcon = false;
            }
            if (colorDirty != 0L) {
                if (highlighted) {
                    dirtyFlags = dirtyFlags | 0x100L | 0x400L;
                } else {
                    dirtyFlags = dirtyFlags | 0x80L | 0x200L;
                }
            }
            if ((dirtyFlags & 0x7L) != 0L) {
                dirtyFlags |= itemActive ? 0x10000000L : 0x8000000L;
            }
            if ((dirtyFlags & 0x7L) != 0L) {
                dirtyFlags |= showInactiveIcon ? 0x4000000L : 0x2000000L;
            }
            titleColor = highlighted ? ViewDataBinding.getColorFromResource(this.label, TrayColors.highlightColor)
                    : ViewDataBinding.getColorFromResource(this.label, TrayColors.defaultColor);
            subtitleColor = ViewDataBinding.getColorFromResource(portfolioItemSubtitle,
                    highlighted ? TrayColors.highlightColor : TrayColors.defaultColor);
            // Example: selection enabled and active gives the active icon 0 (VISIBLE) and the
            // inactive icon 8 (GONE); enabled and inactive gives the reverse; selection disabled
            // gives 8 for both.
            activeIconVisibility = itemActive ? 0 : 8;
            inactiveIconVisibility = showInactiveIcon ? 0 : 8;
        } else {
            titleColor = 0;
            subtitleColor = 0;
            inactiveIconVisibility = 0;
            activeIconVisibility = 0;
            background = null;
        }

        long tintDirty = dirtyFlags & 0x5L;
        if (tintDirty != 0L) {
            // Only a visible, unselected status icon gets the accent tint. Example: visible with
            // notSelected 1 resolves accentColor, while visible and selected, or hidden, resolves
            // highlightColor.
            if (statusIconVisible) {
                statusIconTint = notSelected;
            }
            if (tintDirty != 0L) {
                dirtyFlags |= statusIconTint != 0 ? 0x40000000L : 0x20000000L;
            }
            statusIconTint = ViewDataBinding.getColorFromResource(statusIcon,
                    statusIconTint != 0 ? TrayColors.accentColor : TrayColors.highlightColor);
        }

        // Item-derived values are written only on item or full rebinds, since only those passes
        // read them.
        if ((dirtyFlags & 0x5L) != 0) {
            this.statusIcon.setVisibility(statusIconVisibility);
            TextViewBindingAdapter.setText(this.label, itemTitle);
            this.editLabel.setVisibility(editVisibility);
            // The icon view must really be an AppCompatImageView, or this cast fails; the adapter
            // receives the item's icon string, which is null when the item is null.
            ViewBindingAdapters.setSrcByMCareUrl((AppCompatImageView) this.portfolioItemIcon, itemIcon);
            TextViewBindingAdapter.setText(this.portfolioItemSubtitle, itemSubtitle);
            // Image tint lists need API 21, so below that the status icon keeps the tint from its
            // layout.
            if (getBuildSdkInt() >= 21) {
                this.statusIcon.setImageTintList(Converters.convertColorToColorStateList(statusIconTint));
            }
            if (getBuildSdkInt() >= 4) {
                this.itemContainer.setContentDescription(containerDescription);
                this.editLabel.setContentDescription(editDescription);
                this.portfolioItemIcon.setContentDescription(iconDescription);
            }
        }
        // State-dependent writes run on every pass, so a state-only change still updates both
        // icons, the text colors and the background of trayDivider.
        if ((dirtyFlags & 0x7L) != 0) {
            this.activeIcon.setVisibility(activeIconVisibility);
            this.inactiveIcon.setVisibility(inactiveIconVisibility);
            this.label.setTextColor(titleColor);
            this.portfolioItemSubtitle.setTextColor(subtitleColor);
            ViewBindingAdapter.setBackground(this.trayDivider, background);
        }
        // The edit label's underlined text comes from a fixed key and is written only on a full
        // rebind, such as the first pass after construction.
        if ((dirtyFlags & 0x4L) != 0) {
            ViewBindingAdapters.setUnderlinedTextByKey(this.editLabel, "texts.mva10.portfolio.edit", null);
        }
    }
}
