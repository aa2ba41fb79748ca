/*
 * Provides an abstract session-aware request base that holds optional campaign details and exposes
 * the offer name, issue, campaign id, contact id and group read from them. The details come from
 * the constructor or from a later call to setPegaDetails. Each getter returns null while no
 * details are held.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.CampaignDetails
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.network.annotations.ServiceMethodMarker
import com.ixvoza.mCare.ui.base.BaseScreen

abstract class PegaDetailsRequest<T : BaseResponse>
constructor(caller: BaseScreen?, pegaDetails : CampaignDetails? = null) : SessionAwareRequest<T>(caller) {

    val offerName: String?
        get() = _pegaDetails?.offerName

    val issue: String?
        get() = _pegaDetails?.issue

    val campaignId: String?
        get() = _pegaDetails?.campaignId

    val campaignContactId: String?
        get() = _pegaDetails?.campaignContactId

    val group: String?
        get() = _pegaDetails?.group

    /**
     * The getters read this field on every access, so setPegaDetails changes what they return.
     */
    private var _pegaDetails : CampaignDetails? = null

    init {
        this._pegaDetails = pegaDetails
    }

    @ServiceMethodMarker
    fun getPegaDetails() : CampaignDetails? {
        return _pegaDetails
    }

    @ServiceMethodMarker
    fun setPegaDetails(pegaDetails: CampaignDetails) {
        this._pegaDetails = pegaDetails
    }
}
