/*
 * Summarises fixed services, an internet line, TV boxes and voice equipment, alongside devices,
 * default manuals and a super WiFi flag; getTypeEnum derives one bundle type from which of the
 * first three are present.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.BoxList;
import com.ixvoza.mCare.model.Devices;
import com.ixvoza.mCare.model.LineDevice;
import com.ixvoza.mCare.model.VoiceEquipmentList;
import com.ixvoza.mCare.model.types.BundleType;
import com.ixvoza.mCare.model.types.SupportIssueTexts;

public class ServicesSummaryResponse extends BaseResponse {

	protected Devices acdServices;

	protected SupportIssueTexts defaultManuals;

	protected LineDevice fixedNet;

	protected BoxList fixedTv;

	protected VoiceEquipmentList fixedVoice;

	/**
	 * Boxed Boolean, so it can be null as well as true or false.
	 */
	protected Boolean superWifi;

	public Devices getAcdServices() {
		return acdServices;
	}

	public SupportIssueTexts getDefaultManuals() {
		return defaultManuals;
	}

	public LineDevice getFixedNet() {
		return fixedNet;
	}

	public BoxList getFixedTv() {
		return fixedTv;
	}

	public VoiceEquipmentList getFixedVoice() {
		return fixedVoice;
	}

	public Boolean getSuperWifi() {
		return superWifi;
	}

	/**
	 * Checks in a fixed order, net then TV then voice, and returns the first that is non-null;
	 * with both fixedNet and fixedTv set the result is NET, and with none of the three set it is
	 * _UNKNOWN. The other fields have no effect.
	 */
	public BundleType getTypeEnum() {
		if (getFixedNet() != null) {
			return BundleType.NET;
		}
		if (getFixedTv() != null) {
			return BundleType.TV;
		}
		if (getFixedVoice() != null) {
			return BundleType.VOICE;
		}
		return BundleType._UNKNOWN;
	}

	public void setAcdServices(Devices newAcdServices) {
		acdServices = newAcdServices;
	}

	public void setDefaultManuals(SupportIssueTexts newDefaultManuals) {
		defaultManuals = newDefaultManuals;
	}

	public void setFixedNet(LineDevice newFixedNet) {
		fixedNet = newFixedNet;
	}

	public void setFixedTv(BoxList newFixedTv) {
		fixedTv = newFixedTv;
	}

	public void setFixedVoice(VoiceEquipmentList newFixedVoice) {
		fixedVoice = newFixedVoice;
	}

	public void setSuperWifi(Boolean newSuperWifi) {
		superWifi = newSuperWifi;
	}
}
