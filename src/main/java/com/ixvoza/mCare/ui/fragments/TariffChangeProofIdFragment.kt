/*
 * Collects a photo of an identity card as proof for a tariff change. The overlay and its bottom
 * sheet each fetch the same activity-scoped SubscriptionViewModel2 and share state through it. The
 * sheet takes a picture with the camera or picks one from the gallery and hands the URI to the
 * model. The overlay observes the model's imageUris and sizeErrors to show the image, enable the
 * confirm button or warn about size. The overlay closes at once when the model has no form or
 * already holds a proof image; confirm submits through the model and closes, while cancel only
 * closes.
 */
package com.ixvoza.mCare.ui.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorvolix.mva.common.extensions.loadImageUri
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.extensions.setMessageKey
import com.ixvoza.mCare.extensions.setNegativeButton
import com.ixvoza.mCare.extensions.setPositiveButton
import com.ixvoza.mCare.extensions.setTextWithReplacements
import com.ixvoza.mCare.extensions.setTitleKey
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareDialog
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.helpers.ExternalActivityRequestAdapter
import com.ixvoza.mCare.ui.helpers.ExternalActivityRequestFragmentAdapter
import com.ixvoza.mCare.ui.models.SubscriptionViewModel2
import com.ixvoza.mCare.utils.AppInfo
import com.ixvoza.mCare.utils.FileUtils
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.arch.ConsumableValue
import com.ixvoza.mCare.utils.debug.AppLogger
import org.koin.java.KoinJavaComponent
import java.text.SimpleDateFormat
import java.util.Date

class TariffChangeProofIdFragment : AbstractOverlayFragment() {

    /**
     * Activity-scoped, so this is the same instance the bottom sheet writes the chosen image into.
     */
    private lateinit var model: SubscriptionViewModel2

    override fun getTitle(): String {
        return StringUtils.getText("texts.screen.changetariff.title")
    }

    override fun createContent(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_overlay_tariff_change_swap_yorn_proof_id, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        model = ViewModelProviders.of(requireActivity()).get(SubscriptionViewModel2::class.java)

        // With no form, or with an image already present, there is nothing to collect, so the
        // overlay closes and the observers are never registered.
        if (!model.hasForm() || model.hasProofImage()) {
            closeWithDefault()
            return
        } else {
            // The observers use this fragment as lifecycle owner, so they stop when it is
            // destroyed; each emission goes to the image handler or the size-error dialog.
            model.imageUris.observe(this) {
                onProofImageReady(it)
            }

            model.sizeErrors.observe(this) {
                showMaxSizeError()
            }

            // POP close mode is set only on the path where the overlay stays open.
            setCloseMode(AbstractOverlayFragment.CloseMode.POP)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The tariff name is sent as product?.productName.toString(), which gives the text "null"
        // when the product or its name is null.
        val product = model.product
        val screenContext = analyticsTracker.createScreenContextWithData(
            AnalyticsTracker2.ScreenEvent.PAGE_VIEW_TARIFF_PLAN_CHANGE_IDENTITY_VALIDATION_FORM_IDENTITY_CARD,
            mapOf(AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_NAME to product?.productName.toString(),
                AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_CATEGORY to "Tariff"))
        analyticsTracker.trackScreen(screenContext, this)

        val descriptionView = view.findViewById<MCareTextView>(R.id.descriptionView)
        val frontTextView   = view.findViewById<MCareTextView>(R.id.frontTextView)

        // The proof type picks which pair of text keys fills the description and the front-side
        // label; any other type is only logged, and the texts stay as the layout sets them.
        when (model.getProofType()) {
            SubscriptionViewModel2.ProofType.NATIONAL_ID -> {
                descriptionView.setTextWithReplacements("texts.form.swap.yorn.from.onephoto.nationalcard.description")
                frontTextView.setTextWithReplacements("texts.form.swap.yorn.from.photo.nationalcard.front")
            }
            SubscriptionViewModel2.ProofType.STUDENT_ID  -> {
                descriptionView.setTextWithReplacements("texts.form.swap.yorn.from.onephoto.studentcard.description")
                frontTextView.setTextWithReplacements("texts.form.swap.yorn.from.photo.studentcard.front")
            }
            else -> {
                AppLogger.logVerbose(AppLogger.LogCategory.MCARE, "Unknown proof ID type")
            }
        }

        val frontImageContainer = view.findViewById<FrameLayout>(R.id.frontImageContainer)
        frontImageContainer.setOnClickListener { onFrontImageClick(it) }

        val confirmButton = view.findViewById<MCareButton>(R.id.confirmButton)
        confirmButton.setOnClickListener { onConfirmClick(it) }

        val cancelButton  = view.findViewById<MCareButton>(R.id.cancelButton)
        cancelButton.setOnClickListener  { onCancelClick(it)  }
    }

    private fun onFrontImageClick(v: View) {
        showProofPhotoDialog()
    }

    private fun onConfirmClick(v: View) {
        // The model is given this fragment with the submit request, and the overlay then closes at
        // once; no result of the submit is awaited here.
        model.submitWithImage(this)
        closeWithDefault()
    }

    private fun onCancelClick(v: View) {
        closeWithDefault()
    }

    private fun showProofPhotoDialog() {
        ProofIdPhotoDialogFragment.newInstance()
            .show(requireActivity().supportFragmentManager, "proof_id_photo_dialog_fragment")
    }

    /**
     * Consuming the event makes each delivered URI act only once; a null event or a null consumed
     * value leaves the view as it is.
     */
    private fun onProofImageReady(event: ConsumableValue<Uri>?) {
        val uri = event?.consume()
        if (uri != null) {
            // Swaps the empty placeholder for the image view and loads the URI center-cropped.
            view?.findViewById<View>(R.id.frontEmptyView)?.visibility = View.GONE
            view?.findViewById<ImageView>(R.id.frontImageView)?.let {
                it.visibility = View.VISIBLE
                it.loadImageUri(uri) { centerCrop() }
            }
            updateConfirmButton()
        }
    }

    private fun showMaxSizeError() {
        // A cancelable dialog that also closes on an outside touch; OK only dismisses it, so the
        // user can then pick another image.
        MCareDialog.MCareDialogBuilder(activity)
            .setScreenName(analyticsPageName)
            .setCancelable(true)
            .setTitleKey("texts.warning.title")
            .setMessageKey("texts.dailog.imagepicker.image.maxsize")
            .setPositiveButton("texts.inapp.ok", R.string.texts_inapp_ok) { dialog, _ ->
                dialog.dismiss()
            }
            .create()
            .apply { setCanceledOnTouchOutside(true) }
            .show()
    }

    private fun updateConfirmButton() {
        val confirmButton = view?.findViewById<MCareButton>(R.id.confirmButton)
        // Enabled exactly when the model reports a proof image, so the button follows the model
        // rather than what the view shows.
        confirmButton?.isEnabled = model.hasProofImage()
    }

    /***********************************************************************************
     * Dialog
     */

    class ProofIdPhotoDialogFragment : BottomSheetDialogFragment() {

        companion object {

            fun newInstance(): ProofIdPhotoDialogFragment {
                return ProofIdPhotoDialogFragment()
            }
        }

        /**
         * Resolved from Koin on first use; here it only supplies the package name for the settings
         * intent.
         */
        private val appUtils: AppInfo by KoinJavaComponent.inject(AppInfo::class.java)
        private lateinit var model: SubscriptionViewModel2
        private var photoUri: Uri? = null

        /**
         * Lazy, so the adapter is built from a fully constructed fragment on first use.
         */
        private val permissionHelper: ExternalActivityRequestAdapter by lazy {
            ExternalActivityRequestFragmentAdapter(this)
        }

        /**
         * Kept as fields so each camera or gallery request hands the helper the same listener that
         * routes its result back into this sheet.
         */
        private val cameraListener = ExternalActivityRequestAdapter.CameraListener { resultCode, data ->
            handleCameraResult(resultCode, data)
        }

        private val imagePickListener = ExternalActivityRequestAdapter.ImagePickListener { resultCode, data ->
            handlePickResult(resultCode, data)
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_bottom_swap_yorn_proof_id, container, false) as LinearLayout
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            // Every activity result is passed to the helper together with its request code,
            // including the settings screen started with request code 678.
            permissionHelper.handleActivityResult(requestCode, resultCode, data, requireActivity())
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            val takePictureButton = view.findViewById<MCareButton>(R.id.takePictureButton)
            takePictureButton.setOnClickListener { onTakePictureClick(it) }

            val pickPictureButton = view.findViewById<MCareButton>(R.id.pickPictureButton)
            pickPictureButton.setOnClickListener { onPickPictureClick(it) }
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The same activity-scoped model as the overlay, so setProofUri writes to the place
            // the overlay observes.
            model = ViewModelProviders.of(requireActivity()).get(SubscriptionViewModel2::class.java)
        }

        private fun onTakePictureClick(view: View) {
            takePicture()
        }

        private fun onPickPictureClick(view: View) {
            pickFromGallery()
        }

        private fun pickFromGallery() {
            permissionHelper.pickImage(imagePickListener)
        }

        private fun handlePickResult(resultCode: Int, data: Intent?) {
            // Only result code 0 passes the picked content URI on; any other code leaves the model
            // untouched and the sheet open.
            if (resultCode == 0) {
                setProofUri(data?.data)
            }
        }

        private fun takePicture() {
            try {
                // Builds a prefix of the form JPEG_yyyyMMdd_HHmmss_ for the temp file the camera
                // writes into.
                val timestamp    = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
                val fileName     = "JPEG_" + timestamp + "_"
                val file         = FileUtils.createTempImageFile(requireActivity(), fileName)
                // Kept in photoUri because the camera result may carry no data, and
                // handleCameraResult then falls back to this file URI.
                photoUri         = FileUtils.getUriForFile(activity, file)

                permissionHelper.capturePhoto(cameraListener, photoUri)
            } catch (ex: Exception) {
                AppLogger.logErrorWithThrowable(AppLogger.LogCategory.UI, "takePicture", ex)
            }
        }

        // 0: photo taken, 2: camera permission denied
        private fun handleCameraResult(resultCode: Int, data: Intent?) {
            if (resultCode == 0) {
                // Prefers a URI returned in the intent and otherwise uses the file prepared in
                // takePicture.
                setProofUri(data?.data ?: photoUri)
            } else if (resultCode == 2) {
                // Offers to open this app's system settings page; codes other than 0 and 2 do
                // nothing.
                val dialog = MCareDialog.MCareDialogBuilder(requireActivity())
                    .setTitleKey("texts.permissions.dialog.title", R.string.texts_permissions_dialog_title)
                    .setMessageKey("texts.permissions.dialog.message", R.string.texts_permissions_dialog_message)
                    .setCancelable(true)
                    .setPositiveButton("texts.permissions.dialog.positive.button", R.string.texts_permissions_dialog_positive_button) { dialog, _ ->
                        dialog.dismiss()
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        // A package URI built from the app's package name points the settings
                        // screen at this app.
                        intent.data = Uri.fromParts("package", appUtils.getPackageName(), null)
                        startActivityForResult(intent, 678)
                    }
                    .setNegativeButton("texts.permissions.dialog.negative.button", R.string.texts_permissions_dialog_negative_button) { dialog, _ ->
                        dialog.dismiss()
                    }.create()
                dialog.show()
            }
        }

        private fun setProofUri(uri: Uri?) {
            // A null URI is passed through as is; dismissAllowingStateLoss lets the sheet close
            // even if the result arrives after the activity has saved its state.
            model.onImageSelected(uri)
            dismissAllowingStateLoss()
        }
    }
}
