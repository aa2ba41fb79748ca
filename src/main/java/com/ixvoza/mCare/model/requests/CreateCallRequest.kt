/*
 * Builds a create-call request from phone, schedule, URL and branch fields plus a map of extra
 * values. The extra values, product id and product type among them, are collected through the
 * marked methods and serialized together into info as one JSON object.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.CallMeBackResponse
import com.ixvoza.mCare.model.types.ProductType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.network.annotations.ServiceMethodMarker
import com.ixvoza.mCare.ui.base.BaseScreen
import org.json.JSONObject

@OverrideUrlServiceCall(
        target = "createcall",
        resultType = CallMeBackResponse::class)
class CreateCallRequest (caller: BaseScreen) : SessionAwareRequest<CallMeBackResponse>(caller) {

    /**
     * A later put with the same key overwrites the earlier value.
     */
    private val dynamicValues = HashMap<String, String>()

    var phone: String? = null
    var scheduleDateTime: String? = null
    var url: String? = null
    var branchId: String? = null

    /**
     * An empty map gives null; otherwise, for example, a product id of P1 alone gives
     * {"productId":"P1"}.
     */
    val info: String?
        get() = if (dynamicValues.isNotEmpty()) JSONObject(dynamicValues as Map<*, *>).toString() else null



    @ServiceMethodMarker
    fun addExtraInfo(key: String, value: String) {
        dynamicValues[key] = value
    }

    @ServiceMethodMarker
    fun setProductId(value: String) = dynamicValues.put("productId", value)

    @ServiceMethodMarker
    fun setProductType(value: ProductType) {
        val productTypeNumber = value.productTypeNumber
        // A type with no number removes any earlier productType entry, so an old value is not
        // sent.
        if (productTypeNumber != null) {
            // The number goes through toInt before it becomes a string, so the stored text is a
            // whole number.
            dynamicValues.put("productType", productTypeNumber.toInt().toString())
        } else {
            dynamicValues.remove("productType")
        }
    }
}
