package com.ixvoza.mCare.ui.custom;

import com.ixvoza.mCare.utils.geom.Circle2;

/**
 * Interface which defines properties of an attachable object.
 *
 * @see android.view.View
 * @see SnapConnectionView.Connection
 */
/*package*/ interface Attachable {

	/**
	 * Get the value used as this object's color in the connection gradient.
	 *
	 * @return the gradient color of this end of the connection.
	 */
	int getColor();

	/**
	 * Get the anchor point that connections can use.
	 *
	 * @return the anchor point.
	 */
	Circle2 getAnchorPoint();

	/**
	 * Attach this object to a connection hosted by the given layout.
	 *
	 * @param layout the host layout.
	 * @param parent the parent connection object.
	 * @param target the target attachable object.
	 */
	void attachTo(SnapConnectionView layout, SnapConnectionView.Connection parent, Attachable target);

}
