/*
 * Support settings (default tab, FAQ URL, IVR call and campaign, enabled flag) that can travel in
 * an Android Parcel. A Parcel stores no field names, so writeToParcel and the Parcel constructor
 * must handle the fields in the same order and with the same types. CREATOR is the entry point the
 * framework uses to rebuild instances.
 */
package com.ixvoza.mCare.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ixvoza.mCare.model.types.SupportTab;

public class SupportConfig implements Parcelable {

	protected String defaultTab;
	protected String faqUrl;
	protected String ivrCall;
	protected String ivrCampaign;
	protected boolean supportEnabled;

	/**
	 * Declared explicitly because a second constructor exists; without it there would be no way to
	 * create an empty instance, for example when Jackson maps JSON.
	 */
	public SupportConfig() {
	}

	public String getDefaultTab() {
		return defaultTab;
	}

	/**
	 * Not serialized; converts defaultTab through SupportTab.fromString on each call.
	 */
	@JsonIgnore
	public SupportTab getDefaultTabEnum() {
		return SupportTab.fromString(defaultTab);
	}

	public String getFaqUrl() {
		return faqUrl;
	}

	public String getIvrCall() {
		return ivrCall;
	}

	public String getIvrCampaign() {
		return ivrCampaign;
	}

	public boolean isSupportEnabled() {
		return supportEnabled;
	}

	public void setDefaultTab(String defaultTab) {
		this.defaultTab = defaultTab;
	}

	public void setFaqUrl(String faqUrl) {
		this.faqUrl = faqUrl;
	}

	public void setIvrCall(String ivrCall) {
		this.ivrCall = ivrCall;
	}

	public void setIvrCampaign(String ivrCampaign) {
		this.ivrCampaign = ivrCampaign;
	}

	public void setSupportEnabled(boolean supportEnabled) {
		this.supportEnabled = supportEnabled;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.defaultTab);
		out.writeString(this.faqUrl);
		out.writeString(this.ivrCall);
		out.writeString(this.ivrCampaign);
		// The flag is written as one byte, 1 for true and 0 for false; the constructor reads any
		// non-zero byte as true.
		out.writeByte(this.supportEnabled ? (byte) 1 : (byte) 0);
	}

	public static final Parcelable.Creator<SupportConfig> CREATOR = new Parcelable.Creator<SupportConfig>() {
		@Override
		public SupportConfig createFromParcel(Parcel in) {
			return new SupportConfig(in);
		}

		@Override
		public SupportConfig[] newArray(int size) {
			return new SupportConfig[size];
		}
	};

	/**
	 * Reads the four strings and then the byte in exactly the order writeToParcel wrote them;
	 * reordering either side would shift every later field.
	 */
	protected SupportConfig(Parcel in) {
		this.defaultTab = in.readString();
		this.faqUrl = in.readString();
		this.ivrCall = in.readString();
		this.ivrCampaign = in.readString();
		this.supportEnabled = in.readByte() != 0;
	}

}
