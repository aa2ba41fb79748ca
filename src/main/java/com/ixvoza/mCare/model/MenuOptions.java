/*
 * Groups MenuOption items into one center option and left and right lists. The getters return the
 * stored references, so each one is null until its setter has been called.
 */
package com.ixvoza.mCare.model;

import java.util.List;

public class MenuOptions {
	private MenuOption centerOption;
	private List<MenuOption> leftOptions;
	private List<MenuOption> rightOptions;

	public MenuOption getCenterOption() {
		return centerOption;
	}

	public List<MenuOption> getLeftOptions() {
		return leftOptions;
	}

	public List<MenuOption> getRightOptions() {
		return rightOptions;
	}

	public void setCenterOption(MenuOption centerOption) {
		this.centerOption = centerOption;
	}

	public void setLeftOptions(List<MenuOption> leftOptions) {
		this.leftOptions = leftOptions;
	}

	public void setRightOptions(List<MenuOption> rightOptions) {
		this.rightOptions = rightOptions;
	}
}
