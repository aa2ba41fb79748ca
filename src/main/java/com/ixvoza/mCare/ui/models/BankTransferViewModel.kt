/*
 * Sends a direct-debit create or update request, chosen by IBAN type and a create flag, and
 * reports the outcome through the results stream. submitBankTransfer copies the form values onto
 * the chosen request inside the requestTask configuration block. It then attaches an error
 * listener and a result listener, and each posts a ResultPayload holding the server's
 * operationResult. Screens observe results and reset as read-only LiveData, while only this class
 * posts to the backing signals.
 */
package com.ixvoza.mCare.ui.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.requests.InternationalDirectDebitCreateRequest
import com.ixvoza.mCare.model.requests.InternationalDirectDebitUpdateRequest
import com.ixvoza.mCare.model.requests.NationalDirectDebitCreateRequest
import com.ixvoza.mCare.model.requests.NationalDirectDebitUpdateRequest
import com.ixvoza.mCare.model.types.IbanType
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.utils.arch.SingleLiveEvent

class BankTransferViewModel : ViewModel() {

    /**
     * Backing signal for results, written with postValue so the request listeners may fire from
     * any thread.
     */
    private val resultSignal = SingleLiveEvent<ResultPayload>()
    private val resetSignal = SingleLiveEvent<Any>()

    /**
     * Upcast view of the same object as resultSignal, so observers can read but not post.
     */
    val results = resultSignal as LiveData<ResultPayload>
    val reset = resetSignal as LiveData<Any>

    /**
     * A null type matches none of the four branches, so no request is sent and nothing is posted;
     * for example NATIONAL with isCreate false selects the national update request.
     */
    fun submitBankTransfer(isCreate: Boolean, type: IbanType?, iban: String?, bankSwiftCode: String?, bankName: String?, limitAmount: Int?, expirationDateInMillis: Long?) {
        // Runs before any branch is tested, so it also happens when type is null and no request
        // follows.
        resetSignal.clear()
        if (type == IbanType.INTERNATIONAL && isCreate) {
            // The international requests get no bank name, so bankName is ignored on both
            // international branches.
            requestTask(InternationalDirectDebitCreateRequest(ScreenInfo()), {
                this.iban = iban
                bicSwift = bankSwiftCode
                maxAmount = limitAmount
                expiryDate = expirationDateInMillis
            }).setErrorListener { _, result ->
                resultSignal.postValue(ResultPayload(success = false, operationResult = result.operationResult))
            }.setResultListener { _, result ->
                resultSignal.postValue(ResultPayload(success = true, operationResult = result.operationResult))
            }

        } else if (type == IbanType.INTERNATIONAL && !isCreate) {
            requestTask(InternationalDirectDebitUpdateRequest(ScreenInfo()), {
                this.iban = iban
                bicSwift = bankSwiftCode
                maxAmount = limitAmount
                expiryDate = expirationDateInMillis
            }).setErrorListener { _, result ->
                resultSignal.postValue(ResultPayload(success = false, operationResult = result.operationResult))
            }.setResultListener { _, result ->
                resultSignal.postValue(ResultPayload(success = true, operationResult = result.operationResult))
            }
        } else if (type == IbanType.NATIONAL && isCreate) {
            requestTask(NationalDirectDebitCreateRequest(ScreenInfo()), {
                this.iban = iban
                bicSwift = bankSwiftCode
                // Only the national requests carry the bank name, alongside the same IBAN, SWIFT
                // code, limit and expiry fields.
                bank = bankName
                maxAmount = limitAmount
                expiryDate = expirationDateInMillis
            }).setErrorListener { _, result ->
                resultSignal.postValue(ResultPayload(success = false, operationResult = result.operationResult))
            }.setResultListener { _, result ->
                resultSignal.postValue(ResultPayload(success = true, operationResult = result.operationResult))
            }
        } else if (type == IbanType.NATIONAL && !isCreate) {
            requestTask(NationalDirectDebitUpdateRequest(ScreenInfo()), {
                this.iban = iban
                bicSwift = bankSwiftCode
                bank = bankName
                maxAmount = limitAmount
                expiryDate = expirationDateInMillis
            }).setErrorListener { _, result ->
                resultSignal.postValue(ResultPayload(success = false, operationResult = result.operationResult))
            }.setResultListener { _, result ->
                resultSignal.postValue(ResultPayload(success = true, operationResult = result.operationResult))
            }
        }
    }

    /**
     * success is true only from the result listener and false only from the error listener, while
     * operationResult carries the server content in both cases.
     */
    data class ResultPayload(val success: Boolean, val operationResult: ScreenContent)
}
