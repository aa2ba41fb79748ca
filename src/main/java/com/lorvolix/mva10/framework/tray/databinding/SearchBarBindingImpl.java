/*
 * Keeps a search bar's views in step with a TrayViewModel and its sub tray LiveData, and forwards
 * focus, text and clear-button events back to that model. Setters and LiveData changes mark bits
 * in dirtyFlags and request a rebind. executeBindings then snapshots and clears those bits under
 * the lock and updates only the views those bits cover. Listeners are created once and attached
 * only on a full rebind, and each callback reads viewModel when the event fires, so swapping the
 * model needs no reattachment.
 */
package com.lorvolix.mva10.framework.tray.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lorvolix.mva10.framework.tray.BR2;
import com.lorvolix.mva10.framework.tray.TrayViewModel;
import com.lorvolix.mva10.framework.tray.TrayAction;
import com.lorvolix.mva10.framework.tray.TrayBindingAdapters;
import com.lorvolix.mva10.framework.tray.generated.callback.FocusChangeListener;
import com.lorvolix.mva10.framework.tray.generated.callback.TextChangeListener;
import com.lorvolix.mva10.framework.tray.generated.callback.ViewClickListener;
import com.lorvolix.mva10.framework.tray.utils.ViewBindingAdapters;

public class SearchBarBindingImpl extends SearchBarBinding implements FocusChangeListener.FocusHandler, 
        ViewClickListener.ClickHandler, TextChangeListener.TextChangeHandler {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @Nullable
    private final View.OnFocusChangeListener focusListener;
    @Nullable
    private final View.OnClickListener clickListener;
    @Nullable
    private final TextViewBindingAdapter.OnTextChanged textWatcher;
    // Bit 0: sub tray live data, bit 1: view model, bit 2: full rebind.
    private long dirtyFlags = -1L;

    public SearchBarBindingImpl(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        // mapBindings collects 3 views into an array whose indexes the private constructor reads:
        // 0 is the container, 1 the input and 2 the clear button.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, SearchBarBindingImpl.sIncludes, SearchBarBindingImpl.sViewsWithIds));
    }

    private SearchBarBindingImpl(final DataBindingComponent bindingComponent, final View root, final Object[] array) {
        super(bindingComponent, root, 1, (EditText)array[1], (AppCompatImageView)array[2], (ConstraintLayout)array[0]);
        this.searchInput.setTag(null);
        this.clearButton.setTag(null);
        this.searchContainer.setTag(null);
        this.setRootTag(root);
        // Each listener calls back into this binding's handler methods, which don't read the id
        // because each handler serves only one view.
        this.focusListener = new FocusChangeListener(this, 2);
        this.clickListener = new ViewClickListener(this, 3);
        this.textWatcher = new TextChangeListener(this, 1);
        // This replaces the initial flag value with the full-rebind bit, so the first
        // executeBindings attaches the listeners and reads every value.
        this.invalidateAll();
    }

    /**
     * Called for local field 0, the sub tray LiveData registered in executeBindings. Only a change
     * reported with BR2._all marks bit 0 and is reported as handled.
     */
    private boolean onLiveDataChanged(final MutableLiveData<TrayViewModel.SubTrayState> mutableLiveData, final int n) {
        if (n == BR2._all) {
            synchronized (this) {
                this.dirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onItemClick(final int n, final View view) {
        // The model is read when the event fires, so the handler reaches whichever model is
        // current; with no model the click is dropped.
        final TrayViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            viewModel.onClearSearchClicked(view);
        }
    }

    @Override
    public final void onItemTextChanged(final int n, final CharSequence charSequence, final int n2, final int n3, final int n4) {
        final TrayViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            viewModel.onSearchTextChanged(charSequence);
        }
    }

    @Override
    public final void onItemFocusChange(final int n, final View view, final boolean b) {
        final TrayViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            viewModel.onSearchFocusChanged(view, b);
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The flags are snapshotted and cleared under the lock, so a change that arrives while
        // bindings run sets fresh bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        final TrayViewModel viewModel = this.viewModel;
        TrayViewModel.SubTrayState value;
        boolean hasItems;
        TrayAction uiState;
        boolean noItems;
        boolean isSearch;
        String hint;
        String clearDescription;
        // Any of bits 0 to 2 means the sub tray state may have changed, so it is read again; a
        // null model or null LiveData value falls back to no items and a null ui state.
        if ((dirtyFlags & 0x7L) != 0x0L) {
            LiveData subTrayLiveData;
            if (viewModel != null) {
                subTrayLiveData = viewModel.getSubTrayLiveData();
            }
            else {
                subTrayLiveData = null;
            }
            // Moves the observer for local field 0 to the current LiveData, so that LiveData's
            // later changes reach onLiveDataChanged.
            this.updateLiveDataRegistration(0, subTrayLiveData);
            if (subTrayLiveData != null) {
                value = (TrayViewModel.SubTrayState)subTrayLiveData.getValue();
            }
            else {
                value = null;
            }
            if (value != null) {
                hasItems = value.getHasItems();
                uiState = value.getUiState();
            }
            else {
                hasItems = false;
                uiState = null;
            }
            noItems = !hasItems;
            isSearch = uiState == TrayAction.SEARCH;
            if ((dirtyFlags & 0x7L) != 0x0L) {
                if (noItems) {
                    dirtyFlags |= 0x400L;
                }
                else {
                    dirtyFlags |= 0x200L;
                }
            }
            if ((dirtyFlags & 0x7L) != 0x0L) {
                if (isSearch) {
                    dirtyFlags |= 0x100L;
                }
                else {
                    dirtyFlags |= 0x80L;
                }
            }
            // Content descriptions depend only on the model, so a change with only bit 0 set (0x1
            // & 0x6 == 0) leaves them untouched.
            if ((dirtyFlags & 0x6L) != 0x0L) {
                boolean hasSubTrayData;
                if (viewModel != null) {
                    hasSubTrayData = viewModel.getHasSubTrayData();
                }
                else {
                    hasSubTrayData = false;
                }
                if ((dirtyFlags & 0x6L) != 0x0L) {
                    if (hasSubTrayData) {
                        dirtyFlags |= 0x40L | 0x1000L;
                    }
                    else {
                        dirtyFlags |= 0x20L | 0x800L;
                    }
                }
                clearDescription = hasSubTrayData ? "ic_close" : "";
                hint = hasSubTrayData ? "texts.mva10.portfolio.search.hint" : "";
            }
            else {
                hint = null;
                clearDescription = null;
            }
        }
        else {
            hint = null;
            clearDescription = null;
            value = null;
            hasItems = false;
            isSearch = false;
            uiState = null;
            noItems = false;
        }
        boolean focusSearch;
        // Bit 0x100 is set only when uiState is SEARCH, so outside search focusSearch stays false;
        // safeUnbox turns a null flag into false.
        if ((dirtyFlags & 0x100L) != 0x0L) {
            focusSearch = ViewDataBinding.safeUnbox(value != null ? value.getShouldFocusSearch() : null);
        }
        else {
            focusSearch = false;
        }
        final boolean notSearchState = (dirtyFlags & 0x200L) != 0x0L && uiState != TrayAction.SEARCH;
        boolean clearSearch;
        if ((dirtyFlags & 0x7L) != 0x0L) {
            if (!isSearch) {
                focusSearch = false;
            }
            // The text is cleared when there are no items or the state isn't SEARCH. For example,
            // hasItems true with uiState SEARCH gives false and keeps the text.
            clearSearch = noItems ? true : notSearchState;
            if ((dirtyFlags & 0x7L) != 0x0L) {
                if (focusSearch) {
                    dirtyFlags |= 16L;
                }
                else {
                    dirtyFlags |= 8L;
                }
            }
        }
        else {
            focusSearch = false;
            clearSearch = false;
        }
        final long bindDirty = dirtyFlags & 0x7L;
        // Focus is requested only when all three hold: the state is SEARCH, the state asks for
        // focus, and the tray has items.
        final boolean requestFocus = bindDirty != 0x0L && focusSearch && hasItems;
        if ((dirtyFlags & 0x6L) != 0x0L && ViewDataBinding.getBuildSdkInt() >= 4) {
            this.searchInput.setContentDescription(hint);
            this.clearButton.setContentDescription(clearDescription);
        }
        if (bindDirty != 0x0L) {
            TrayBindingAdapters.animateTrayFooters(this.searchInput, hasItems);
            TrayBindingAdapters.requestSearchFocus(this.searchInput, requestFocus);
            TrayBindingAdapters.clearSearchText(this.searchInput, clearSearch);
            TrayBindingAdapters.animateTrayFooters(this.clearButton, hasItems);
        }
        // Only a full rebind (0x4, from invalidateAll) attaches the listeners and the hint, so the
        // 0x2 set by setViewModel never reattaches them.
        if ((dirtyFlags & 0x4L) != 0x0L) {
            this.searchInput.setOnFocusChangeListener(this.focusListener);
            TextViewBindingAdapter.setTextWatcher(this.searchInput, null, this.textWatcher, null, null);
            ViewBindingAdapters.setHintByKey(this.searchInput, "texts.mva10.portfolio.search.hint", null);
            this.clearButton.setOnClickListener(this.clickListener);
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
            // This assigns rather than ORs, so pending bits are replaced by the full-rebind bit,
            // which the 0x7 and 0x6 masks in executeBindings still match.
            this.dirtyFlags = 0x4L;
        }
        this.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int n, final Object o, final int n2) {
        // Only local field 0, the sub tray LiveData, is observed; any other field id is ignored.
        switch (n) {
            default: {
                return false;
            }
            case 0: {
                return this.onLiveDataChanged((MutableLiveData)o, n2);
            }
        }
    }

    @Override
    public void setViewModel(@Nullable final TrayViewModel viewModel) {
        // The model itself is not registered as an observed field; only its sub tray LiveData is,
        // once executeBindings runs.
        this.viewModel = viewModel;
        synchronized (this) {
            this.dirtyFlags |= 0x2L;
        }
        this.notifyPropertyChanged(BR2.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(final int n, @Nullable final Object o) {
        // Returns false for any other variable id, so the caller can tell that the variable
        // doesn't belong to this layout.
        if (BR2.viewModel == n) {
            this.setViewModel((TrayViewModel)o);
            return true;
        }
        return false;
    }
}
