/*
 * Campaign kinds, each carrying the lowercase string that toString returns; no lookup from string
 * back to constant exists here.
 */
package com.ixvoza.mCare.model.types;

/**
 * Possible campaign types
 */
public enum CampaignType {
	GENERIC("generic"),
	YOU("you"),
	HAPPY("happy"),
	FIXED_INSTALLATION("fixedinstallation"),
	ELIGIBILITY("eligibility");

	//-E-N-D------E-N-U-M-------------------------------------------------------------------------

	private final String type;

	CampaignType(String name) {
		this.type = name;
	}

	@Override
	public String toString() {
		return this.type;
	}
}
