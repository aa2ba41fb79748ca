/*
 * Callback pair, invoked as nearby messages appear or disappear.
 */
package com.ixvoza.mCare.nearby;

public interface NearbyListener {

	public void onItemAdded(NearbyMessage nearbyMessage);

	public void onItemRemoved(NearbyMessage nearbyMessage);
}
