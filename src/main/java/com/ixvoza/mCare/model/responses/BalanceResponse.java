/*
 * Bundles the pieces of a balance display as GenericText values, a date text, a label and a value,
 * plus an applyWarning flag.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.GenericText;

public class BalanceResponse extends BaseResponse {
	/**
	 * Primitive boolean, so it reads false unless setApplyWarning(true) is called; it cannot
	 * express an unknown state.
	 */
	private boolean applyWarning;

	private GenericText balanceDateText;

	private GenericText currentBalanceText;

	/**
	 * Kept apart from currentBalanceText so the value and its label can be set independently.
	 */
	private GenericText currentBalanceValue;

	public GenericText getBalanceDateText() {
		return balanceDateText;
	}

	public GenericText getCurrentBalanceText() {
		return currentBalanceText;
	}

	public GenericText getCurrentBalanceValue() {
		return currentBalanceValue;
	}

	public boolean isApplyWarning() {
		return applyWarning;
	}

	public void setApplyWarning(boolean newApplyWarning) {
		applyWarning = newApplyWarning;
	}

	public void setBalanceDateText(GenericText newBalanceDateText) {
		balanceDateText = newBalanceDateText;
	}

	public void setCurrentBalanceText(GenericText newCurrentBalanceText) {
		currentBalanceText = newCurrentBalanceText;
	}

	public void setCurrentBalanceValue(GenericText newCurrentBalanceValue) {
		currentBalanceValue = newCurrentBalanceValue;
	}
}
