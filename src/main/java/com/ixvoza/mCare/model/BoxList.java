/*
 * Wraps a list of Box items; getBoxes returns a new empty list while the field is null.
 */
package com.ixvoza.mCare.model;

import java.util.ArrayList;
import java.util.List;

public class BoxList {
	
	protected List<Box> boxes;
	
	public List<Box> getBoxes() {
		return boxes == null ? new ArrayList<Box>() : boxes;
	}

	public void setBoxes(List<Box> boxes) {
		this.boxes = boxes;
	}
}
