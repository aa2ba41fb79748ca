package com.lorrania.foundation.ui.tobi;

import android.graphics.drawable.Drawable;

import androidx.databinding.ObservableField;

/**
 * Getters hand out the holder, not its value. Bindings observe the holder, so values change
 * through set() rather than by replacing it.
 */
public final class TobiState {
	public final ObservableField<LottieAnimationMarker> getLayoutType() {
		return layoutType;
	}

	private ObservableField<LottieAnimationMarker> layoutType;
	
	public final ObservableField<Boolean> getVisible() {
		return visible;
	}

	private ObservableField<Boolean> visible;
	
	public final ObservableField<Drawable> getDrawable() {
		return drawable;
	}

	private ObservableField<Drawable> drawable;
	
	
	public final ObservableField<Integer> getImageResId() {
		return imageResId;
	}

	private ObservableField<Integer> imageResId;
	
	
	public final ObservableField<TobiMode> getTobiMode() {
		return tobiMode;
	}

	private ObservableField<TobiMode> tobiMode;
}
