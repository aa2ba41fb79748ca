package com.ixvoza.mCare.model.types;

/**
 * Possible actions to change the consent status between ACTIVE/INACTIVE.
 */
public enum ConsentAction {
	/**
	 * toString() gives the service verb: ACCEPT sends "activate", DENY sends "deactivate".
	 */
	ACCEPT("activate"),
	DENY("deactivate");
	//-E-N-D------E-N-U-M-------------------------------------------------------------------------

	private String mNameStr;

	ConsentAction(String name) {
		mNameStr = name;
	}

	@Override
	public String toString() {
		return mNameStr;
	}
}
