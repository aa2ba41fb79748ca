/*
 * Parameters for the "getfixedbundledetail" call, answered with a ServicesSummaryResponse. The
 * service type and the bundle type are taken as enums but stored as strings. The access id and a
 * force-refresh flag are set directly.
 */
package com.ixvoza.mCare.model.requests;

import androidx.annotation.NonNull;

import com.ixvoza.mCare.model.responses.ServicesSummaryResponse;
import com.ixvoza.mCare.model.types.BundleType;
import com.ixvoza.mCare.model.types.ServiceType;
import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

@ServiceCall(target = "getfixedbundledetail", resultType = ServicesSummaryResponse.class)
public class FixedBundleDetailRequest extends SessionAwareRequest<ServicesSummaryResponse> {

	protected String type;
	protected String bundleType;
	protected boolean mForceRefresh;
	protected String accessId;

	public FixedBundleDetailRequest(BaseScreen screen) {
		super(screen);		
	}
	
	public String getAccessId() {
		return accessId;
	}

	public String getBundleType() {
		return bundleType;
	}

	public String getType() {
		return type;
	}

	public boolean ismForceRefresh() {
		return mForceRefresh;
	}

	public void setAccessId(String accessId) {
		this.accessId = accessId;
	}

	public void setBundleType(@NonNull BundleType bundleTypeEnum) {
		this.bundleType = bundleTypeEnum.toString();
	}

	public void setType(@NonNull ServiceType serviceTypeEnum) { this.type = serviceTypeEnum.toString(); }
	
	public void setmForceRefresh(boolean mForceRefresh) {
		this.mForceRefresh = mForceRefresh;
	}
}
