/*
 * Holds tutorial screen state as six ObservableFields and one MediatorLiveData. All seven are
 * final and created once per instance, so bindings and observers keep attaching to the same
 * objects for the view model's whole life. Every ObservableField value starts as null until set()
 * is called.
 */
package com.lorrania.foundation.ui.tutorialView;

import androidx.databinding.ObservableField;
import androidx.lifecycle.MediatorLiveData;

public final class TutorialViewModel {
	public TutorialViewModel() {
		new ObservableField<>();
	}

	public final ObservableField<Integer> getCurrentPage() {
		return currentPage;
		}

	/**
	 * The page number is boxed, so it is null before the first set() and must not be unboxed
	 * unchecked.
	 */
	private final ObservableField<Integer> currentPage = new ObservableField<>();
	
	
	public final ObservableField<Integer> getAnimationRes() {
		return animationRes;
	}

	private final ObservableField<Integer> animationRes = new ObservableField<>();
	
	
	public final ObservableField<TutorialStep> getFirstStep() {
		return firstStep;
	}

	/**
	 * Both step fields hold TutorialStep objects, whose text and action are read through the
	 * step's own getters.
	 */
	private final ObservableField<TutorialStep> firstStep = new ObservableField<>();
	
	
	public final ObservableField<Boolean> getVisible() {
		return visible;
	}

	private final ObservableField<Boolean> visible = new ObservableField<>();
	
	
	public final ObservableField<TutorialStep> getSecondStep() {
		return secondStep;
	}

	private final ObservableField<TutorialStep> secondStep = new ObservableField<>();
	
	
	public final ObservableField<TutorialItem> getCurrentItem() {
		return currentItem;
	}

	private final ObservableField<TutorialItem> currentItem = new ObservableField<>();
	
	
	public final MediatorLiveData<Boolean> getLoadingLiveData() {
		return loadingLiveData;
	}

	/**
	 * Its value is null until set. As a MediatorLiveData it can merge sources added with
	 * addSource, which it observes only while it has active observers.
	 */
	private final MediatorLiveData<Boolean> loadingLiveData = new MediatorLiveData<>();
}
