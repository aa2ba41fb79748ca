/*
 * Binds a six-view dialog layout to a DialogViewModel. setViewModel marks data dirty and requests
 * a rebind, and executeBindings later copies the model's title, subtitle, button text, background
 * and icon into the views. mDirtyFlags uses bit 0x1 for a new model and 0x2 for a full refresh,
 * and it is read and written under the binding's own lock. Icon and button clicks reach
 * handleClick through ClickCallback ids 2 and 1.
 */
package com.lorrania.foundation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorrania.foundation.BR;

public class DialogDataBinding extends com.lorrania.foundation.databinding.DialogBaseBinding implements com.lorrania.foundation.generated.callback.ClickCallback.ClickHandler {

	@Nullable
	private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
	@Nullable
	private static final android.util.SparseIntArray sViewsWithIds;

	static {
		sIncludes = null;
		sViewsWithIds = null;
	}

	// views
	@NonNull
	private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
	@NonNull
	private final android.widget.ImageView iconView;
	@NonNull
	private final android.widget.Button actionButton;
	// listeners
	@Nullable
	private final android.view.View.OnClickListener onClickListenerTwo;
	@Nullable
	private final android.view.View.OnClickListener onClickListenerOne;

	public DialogDataBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
		// mapBindings collects the 6 views into the array that the private constructor indexes; no
		// includes or id table are used.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
	}

	private DialogDataBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// Indexes 3 to 5 fill the base class's views and indexes 0 to 2 fill this class's views;
		// the 0 count means no observable fields are tracked.
		super(bindingComponent, root, 0
			, (android.widget.ImageView) bindings[3]
			, (android.widget.TextView) bindings[5]
			, (android.widget.TextView) bindings[4]
		);
		this.icon.setTag(null);
		this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
		this.rootLayout.setTag(null);
		this.iconView = (android.widget.ImageView) bindings[1];
		this.iconView.setTag(null);
		this.actionButton = (android.widget.Button) bindings[2];
		this.actionButton.setTag(null);
		this.title.setTag(null);
		this.message.setTag(null);
		setRootTag(root);
		// listeners
		onClickListenerTwo = new com.lorrania.foundation.generated.callback.ClickCallback(this, 2);
		onClickListenerOne = new com.lorrania.foundation.generated.callback.ClickCallback(this, 1);
		// Replaces the all-ones start value with 0x2, so the first executeBindings attaches the
		// listeners and fills the views.
		invalidateAll();
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}

	@Override
	public final void handleClick(int sourceId , android.view.View view) {
		switch(sourceId) {
		case 1: {
			// localize variables for thread safety
			// viewModel != null
			boolean viewModelJavaLangObjectNull = false;
			// viewModel
			com.lorrania.foundation.ui.dialog.DialogViewModel viewModel = this.viewModel;



			// The local copy keeps the null check and the call on one object even if setViewModel
			// runs between them; with no model the click is ignored.
			viewModelJavaLangObjectNull = (viewModel) != (null);
			if (viewModelJavaLangObjectNull) {




				// Action button clicks, id 1, trigger the secondary action.
				viewModel.triggerSecondary();
			}
			break;
		}
		case 2: {
			// localize variables for thread safety
			// viewModel != null
			boolean viewModelJavaLangObjectNull = false;
			// viewModel
			com.lorrania.foundation.ui.dialog.DialogViewModel viewModel = this.viewModel;



			viewModelJavaLangObjectNull = (viewModel) != (null);
			if (viewModelJavaLangObjectNull) {




				// Icon clicks, id 2, trigger the primary action.
				viewModel.triggerPrimary();
			}
			break;
		}
		}
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
				// Assigns rather than ORs, so a pending 0x1 is dropped, but 0x2 alone still
				// refreshes the values because executeBindings tests mask 0x3.
				mDirtyFlags = 0x2L;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable)  {
		boolean variableSet = true;
		// Any other id returns false; a value of another type throws ClassCastException on the
		// cast.
		if (BR.viewModel == variableId) {
			setViewModel((com.lorrania.foundation.ui.dialog.DialogViewModel) variable);
		}
		else {
			variableSet = false;
		}
		return variableSet;
	}

	public void setViewModel(@Nullable com.lorrania.foundation.ui.dialog.DialogViewModel ViewModel) {
		this.viewModel = ViewModel;
		synchronized(this) {
			// Only 0x1 is added, so the values refresh but the listeners are not reattached.
			mDirtyFlags |= 0x1L;
		}
		notifyPropertyChanged(BR.viewModel);
		super.requestRebind();
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0;
		synchronized(this) {
			// Taking and clearing the flags in one locked step leaves any bit set during this pass
			// for the next one.
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		// localize variables for thread safety
		// viewModel
		com.lorrania.foundation.ui.dialog.DialogViewModel viewModel = this.viewModel;
		// viewModel.buttonText
		java.lang.String viewModelButtonText = null;
		// viewModel.subtitle
		java.lang.String viewModelSubtitle = null;
		// viewModel.backgroundResId
		int viewModelBackgroundResId = 0;
		// viewModel.iconResId
		int viewModelIconResId = 0;
		// viewModel.title
		java.lang.String viewModelTitle = null;
		// viewModel != null
		boolean viewModelJavaLangObjectNull = false;
		// viewModel


		viewModelJavaLangObjectNull = (viewModel) != (null);
		// Example: 0x1 or 0x2 each pass the 0x3 mask; with a null model the null and 0 defaults
		// are still pushed to the views below.
		if (((dirtyFlags & 0x3L) != 0) && viewModelJavaLangObjectNull) {


			viewModelButtonText = viewModel.getButtonText();
			viewModelSubtitle = viewModel.getSubtitle();
			viewModelBackgroundResId = viewModel.getBackgroundResId();
			viewModelIconResId = viewModel.getIconResId();
			viewModelTitle = viewModel.getTitle();
		}

		if ((dirtyFlags & 0x2L) != 0) {

			this.icon.setOnClickListener(onClickListenerTwo);
			this.actionButton.setOnClickListener(onClickListenerOne);
		}
		if ((dirtyFlags & 0x3L) != 0) {

			com.lorrania.foundation.utils.ResourceBindingAdapters.setBackgroundResId(this.rootLayout, viewModelBackgroundResId);
			com.lorrania.foundation.utils.ResourceBindingAdapters.setSrcResId(this.iconView, viewModelIconResId);
			androidx.databinding.adapters.TextViewBindingAdapter.setText(this.actionButton, viewModelButtonText);
			androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, viewModelTitle);
			androidx.databinding.adapters.TextViewBindingAdapter.setText(this.message, viewModelSubtitle);
		}
	}
	// dirty flag
	private  long mDirtyFlags = 0xffffffffffffffffL;
	/* flag mapping
		flag 0 (0x1L): viewModel
		flag 1 (0x2L): null
	flag mapping end*/
}
