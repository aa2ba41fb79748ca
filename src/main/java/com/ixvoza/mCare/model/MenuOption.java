/*
 * Plain holder for one menu option's click action, icon, item identifier and title, all strings
 * read and written through getters and setters that do no checks; MenuOptions groups these.
 */
package com.ixvoza.mCare.model;

public class MenuOption {
	private String clickAction;
	private String icon;
	private String itemIdentifier;
	private String title;

	public String getClickAction() {
		return clickAction;
	}

	public String getIcon() {
		return icon;
	}

	public String getItemIdentifier() {
		return itemIdentifier;
	}

	public String getTitle() {
		return title;
	}

	public void setClickAction(String clickAction) {
		this.clickAction = clickAction;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setItemIdentifier(String itemIdentifier) {
		this.itemIdentifier = itemIdentifier;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
