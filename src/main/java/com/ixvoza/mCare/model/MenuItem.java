/*
 * Generic menu entry that carries a payload, icon, texts and child items; the has* methods tell a
 * view which optional parts are present.
 */
package com.ixvoza.mCare.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuItem<T> {
	
	public T data;
	
	public int iconResource;
	public int iconPlaceholder;
	public String iconUrl;

	public String title;
	public String description;
	public String longdescription;

	public boolean boldTitle = true;
	
	public List<MenuItem> subitems = new ArrayList<MenuItem>();
	
	
	/**
	 * An int field defaults to 0, so 0 is read as "no icon resource".
	 */
	public boolean hasIconResource() {
		return (this.iconResource != 0);
	}

	public boolean hasIconUrl() {
		return !TextUtils.isEmpty(this.iconUrl);
	}
	
	public boolean hasSubItems() {
		return (this.subitems!=null && this.subitems.size() > 0);
	}
}
