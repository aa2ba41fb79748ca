/*
 * Pairs a step's text with a no-argument callback returning Unit, exposed only through getters.
 */
package com.lorrania.foundation.ui.tutorialView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class TutorialStep {

	private String text;

	private Function0<Unit> action;

	public final Function0<Unit> getAction() {
		return action;
	}

	public final String getText() {
		return text;
	}
}
