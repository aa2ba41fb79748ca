/*
 * Drives a subscription swap request that may take two steps, and reports outcomes to the UI
 * through one-shot LiveData buses. initialize() sets the product and fisId and clears any form.
 * submitPersonalInfo() then stores a form and sends the personal data. If the server answers with
 * one of two status codes, the form is given a proof type, which is announced on proofTypes.
 * onImageSelected() size-checks a chosen picture and records it on the form. submitWithImage()
 * then encodes that picture on a background thread and resends the request with the picture
 * attached.
 */
package com.ixvoza.mCare.ui.models

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixvoza.mCare.MCareApplication
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.model.Product
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.requests.SwapToYornRequest
import com.ixvoza.mCare.ui.base.BaseScreen
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.arch.ConsumableValue
import com.ixvoza.mCare.utils.arch.SingleLiveEvent
import java.io.ByteArrayOutputStream
import kotlin.concurrent.thread

class SubscriptionViewModel2() : ViewModel() {
    enum class ProofType {
        UNKNOWN,
        NATIONAL_ID,
        STUDENT_ID
    }

    /**
     * onImageSelected() fills uri and compressed, and they are lost whenever the server's reply
     * replaces the whole ProofInfo.
     */
    class ProofInfo(
        val type: ProofType,
        var uri: Uri? = null,
        var compressed: Boolean = false
    )

    /**
     * Filled in by the caller's init block in submitPersonalInfo(). proofId starts as UNKNOWN until the server
     * asks for a proof type.
     */
    class SubscriptionForm(
        var name: String = "",
        var birthYear: String = "",
        var cardIdNumber: String = "",
        var cardIdControlCode: String = "",
        var proofId: ProofInfo = ProofInfo(ProofType.UNKNOWN)
    )


    /**
     * While this is null, both submit methods post an error message instead of sending a request.
     */
    var product: Product? = null
        private set
    /**
     * Stays null until submitPersonalInfo() runs, so hasForm() and hasProofImage() are false
     * before then.
     */
    private var form: SubscriptionForm? = null

    /**
     * Read from the session on first access and then cached for the ViewModel's lifetime, so later
     * session changes are not seen.
     */
    val fullName: String? by lazy(FullNameSupplier)

    //region bus
    private val objectResultBus = SingleLiveEvent<Any>()
    val objectResults: LiveData<Any> = objectResultBus

    class UiMessage(
        val title: String,
        val message: String,
        val uiStatusMessage: String? = null,
        val buttonText: String? = null,
        val operationResult: ScreenContent? = null
    )
    private val uiMessageBus = SingleLiveEvent<UiMessage>()
    val uiMessages: LiveData<UiMessage> = uiMessageBus

    private val operationResultBus = SingleLiveEvent<ScreenContent>()
    val operationResults: LiveData<ScreenContent> = operationResultBus

    private val proofTypeBus = SingleLiveEvent<ProofType>()
    val proofTypes: LiveData<ProofType> = proofTypeBus

    /**
     * Unlike the other buses, this is a plain MutableLiveData, so its last value is kept and
     * delivered again to new observers.
     */
    private val imageUriBus = MutableLiveData<ConsumableValue<Uri>>()
    val imageUris: LiveData<ConsumableValue<Uri>> = imageUriBus

    /**
     * Posted with null when a picked file exceeds the hard size limit, so only the event itself
     * carries meaning.
     */
    private val sizeErrorBus = SingleLiveEvent<Any>()
    val sizeErrors: LiveData<Any> = sizeErrorBus
    //endregion

    private var fisId: String = ""

    /**
     * Decodes the whole image into a bitmap and re-encodes it as JPEG at quality 50 or 100. Any
     * exception while opening, decoding or compressing returns null instead of propagating.
     */
    private fun encodeImage(uri: Uri, compress: Boolean): String? {
        return try {
            MCareApplication.instance.contentResolver.openInputStream(uri)
                .use { imageStream ->
                    val image = BitmapFactory.decodeStream(imageStream)
                    val stream = ByteArrayOutputStream()
                    if (compress) {
                        image.compress(Bitmap.CompressFormat.JPEG, 50, stream)
                    } else {
                        image.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    }
                    // NO_WRAP keeps the Base64 text free of line breaks.
                    Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)
                }
        } catch (e: java.lang.Exception) {
            return null
        }
    }

    /**
     * Is true only once a form exists and an image URI has been stored on its proof.
     */
    fun hasProofImage(): Boolean {
       return form?.let { f ->
            f.proofId.uri != null
        } ?: false
    }

    /**
     * Resets the form, so hasForm() and hasProofImage() are false until requestTask() runs again.
     */
    fun initialize(product: Product?, fisId: String) {
        this.product = product
        this.fisId = fisId
        this.form = null
    }

    fun getProofType(): ProofType {
        return form?.proofId?.type ?: ProofType.UNKNOWN
    }
    
    /**
     * A null URI, such as a cancelled picker, is ignored without any event.
     */
    fun onImageSelected(uri: Uri?) {
        if (uri != null) {
            val sizeInBytes: Long? =
                MCareApplication.instance.contentResolver.openFileDescriptor(uri, "r")?.use {
                    it.statSize
                }
            // When no file descriptor is available, the size counts as 0 MB, so the file passes
            // the limit check and is not compressed.
            val sizeInMB = if (sizeInBytes != null) {
                sizeInBytes.toDouble() / (1024 * 1024)
            } else {
                0.0
            }

            // These config values default to 2 and 6 MB. With the defaults, a 3 MB file is
            // accepted with compressed = true, a 1 MB file is kept at full quality, and a 7 MB
            // file raises a size error.
            val maxSizeInMB: Double = Session.getInstance().getConfigInt("POST_IMAGES_MAX_RESIZE_SIZE_IN_MB", 2).toDouble() /* MB */
            val realMaxSizeInMB : Double = Session.getInstance().getConfigInt("POST_IMAGES_MAX_SIZE_IN_MB", 6).toDouble() /* MB */

            if (sizeInMB >= realMaxSizeInMB) {
                sizeErrorBus.postValue(null)
                return
            }

            // Without a form, the URI is still posted to imageUris but is not stored, so
            // hasProofImage() stays false.
            form?.let { form ->
                form.proofId.uri = uri
                form.proofId.compressed = sizeInMB >= maxSizeInMB
            }

            imageUriBus.postValue(ConsumableValue(uri))
        }
    }

    /**
     * The init lambda fills a new form as its receiver. The form is stored before the request so
     * the error listener can attach a proof type to it.
     */
    fun submitPersonalInfo(caller: BaseScreen, init: SubscriptionForm.() -> Unit) {
        if (product != null) {
            val form = SubscriptionForm()
            init(form)
            this.form = form

            requestTask(SwapToYornRequest(caller)) {
                tariffID = product!!.productID
                clientName = form.name
                // A birth year that is not numeric is sent as null.
                birthYear = form.birthYear.toIntOrNull()
                nationalId = form.cardIdNumber
                nationalIdCheckDigit = form.cardIdControlCode
                fisId = this@SubscriptionViewModel2.fisId
            }.setErrorListener { _, baseResponse ->
                if ("C0209".equals(baseResponse!!.statusMessage, ignoreCase = true)) {
                    // A status message of C0209 or C0210 replaces the proof with a new ProofInfo
                    // of the requested type, dropping any image picked earlier.
                    this.form?.proofId = ProofInfo(ProofType.NATIONAL_ID)
                    proofTypeBus.postValue(ProofType.NATIONAL_ID)
                } else if ("C0210".equals(baseResponse.statusMessage, ignoreCase = true)) {
                    this.form?.proofId = ProofInfo(ProofType.STUDENT_ID)
                    proofTypeBus.postValue(ProofType.STUDENT_ID)
                } else {
                    // Any other error becomes a generic message carrying the server's status text
                    // and operation result.
                    uiMessageBus.postValue(
                        UiMessage(
                            StringUtils.getText("texts.tariff.changetoplan"),
                            StringUtils.getText("texts.tariff.subscribe.error.description"),
                            baseResponse.getUiStatusMessage(Session.getInstance()),
                            StringUtils.getText("texts.tariff.subscribe.error.button"),
                            baseResponse.operationResult
                        )
                    )
                }
            }.setResultListener { _, baseResponse ->
                operationResultBus.postValue(baseResponse!!.operationResult)
            }

            objectResultBus.clear();
        } else {
            // With no product, nothing is sent and only the generic error message is posted.
            uiMessageBus.postValue(
                UiMessage(
                    StringUtils.getText("texts.tariff.changetoplan"),
                    StringUtils.getText("texts.tariff.subscribe.error.description"),
                    null,
                    StringUtils.getText("texts.tariff.subscribe.error.button")
                )
            )
        }
    }

    fun submitWithImage(caller: BaseScreen) {
        // All three are needed: a product, a form from submitPersonalInfo(), and an image stored
        // by onImageSelected().
        if (product == null || !hasForm() || !hasProofImage()) {
            uiMessageBus.postValue(
                UiMessage(
                    StringUtils.getText("texts.tariff.changetoplan"),
                    StringUtils.getText("texts.tariff.subscribe.error.description"),
                    null,
                    StringUtils.getText("texts.tariff.subscribe.error.button")
                )
            )
            return
        }

        objectResultBus.clear()
        val form = this.form!!
        // Decoding and compressing a picture of several megabytes is kept off the caller's thread.
        // postValue lets the listeners publish from whichever thread they run on.
        thread {
            // The form reference is captured above, before the work moves to another thread.
            val compressed = form!!.proofId.compressed
            val uri = form!!.proofId.uri
            // If encoding fails, the request is still sent, with both image fields null.
            val encoded = if (uri != null) encodeImage(uri, compressed) else null

            requestTask(SwapToYornRequest(caller)) {
                tariffID = product!!.productID
                clientName = form!!.name
                birthYear = form!!.birthYear.toIntOrNull()
                nationalId = form!!.cardIdNumber
                nationalIdCheckDigit = form!!.cardIdControlCode


                // The encoded picture goes into at most one field, chosen by the proof type, and
                // an UNKNOWN type sends neither.
                nationalIdFrontImage =
                    if (form!!.proofId.type == ProofType.NATIONAL_ID) encoded else null
                studentCardFrontImage =
                    if (form!!.proofId.type == ProofType.STUDENT_ID) encoded else null

                fisId = this@SubscriptionViewModel2.fisId
            }.setErrorListener { _, baseResponse ->
                uiMessageBus.postValue(
                    UiMessage(
                        StringUtils.getText("texts.tariff.changetoplan"),
                        StringUtils.getText("texts.tariff.subscribe.error.description"),
                        baseResponse!!.getUiStatusMessage(Session.getInstance()),
                        StringUtils.getText("texts.tariff.subscribe.error.button"),
                        baseResponse.operationResult
                    )
                )
            }.setResultListener { _, baseResponse -> operationResultBus.postValue(baseResponse!!.operationResult)  }
        }
    }

    /**
     * Is true from submitPersonalInfo() with a product until the next initialize().
     */
    fun hasForm(): Boolean {
        return form != null
    }
}
