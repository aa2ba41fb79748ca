/*
 * Consent kinds whose toString string can differ from the constant name, e.g. HAPPY gives
 * "rewards".
 */
package com.ixvoza.mCare.model.types;

/**
 * Describes consents handled by app.
 */
public enum ConsentType {
	GDPR("gdpr"),
	NETPERFORM_ENABLED("optin"),
	NETPERFORM_PERSONALIZED("deanonymization"),
	PARTNERS("partners"),
	HAPPY("rewards"),
	HAPPY_MAIN("happymain");

	private String mNameStr;

	ConsentType(String nameStr) {
		mNameStr = nameStr;
	}

	@Override
	public String toString() {
		return mNameStr;
	}
}
