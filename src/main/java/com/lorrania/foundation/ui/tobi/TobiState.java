/*
 * Holds five observable values a layout can bind to: a layout-type marker, visibility, a drawable,
 * an image resource id and a TobiMode. Each field starts empty, so get() returns null until
 * something calls set(). The getters always hand back the same field object, so observers
 * registered once see every later change.
 */
package com.lorrania.foundation.ui.tobi;

import android.graphics.drawable.Drawable;

import androidx.databinding.ObservableField;

public final class TobiState {
	public final ObservableField<LottieAnimationMarker> getLayoutType() {
		return layoutType;
	}

	private ObservableField<LottieAnimationMarker> layoutType = new ObservableField<>();
	
	public final ObservableField<Boolean> getVisible() {
		return visible;
	}

	/**
	 * The boxed Boolean is null before the first set(), so unboxing get() straight into a boolean
	 * throws.
	 */
	private ObservableField<Boolean> visible = new ObservableField<>();
	
	public final ObservableField<Drawable> getDrawable() {
		return drawable;
	}

	private ObservableField<Drawable> drawable = new ObservableField<>();
	
	
	public final ObservableField<Integer> getImageResId() {
		return imageResId;
	}

	/**
	 * Boxed Integer that is also null until set, so callers need to check it before using it as a
	 * resource id.
	 */
	private ObservableField<Integer> imageResId = new ObservableField<>();
	
	
	public final ObservableField<TobiMode> getTobiMode() {
		return tobiMode;
	}

	private ObservableField<TobiMode> tobiMode = new ObservableField<>();
}
