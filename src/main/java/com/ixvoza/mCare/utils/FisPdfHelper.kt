/*
 * Requests a FIS document PDF for a fragment and reacts to the outcome. showFisPdf asks an
 * activity-scoped PdfViewModel to load it, then sends the loading flag to the fragment's spinner.
 * The result goes either to an external viewer activity or to an error overlay. Each step records
 * an analytics event through one shared tracker, and an empty id skips loading and goes straight
 * to the error overlay.
 */
package com.ixvoza.mCare.utils

import androidx.fragment.app.DialogFragment
import com.lorvolix.mva10.foundation.ui.resultoverlay.ButtonClickListener
import com.lorvolix.mva10.foundation.ui.resultoverlay.ResultOverlayBuilder
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.BaseFragment
import com.ixvoza.mCare.ui.models.NavigationResult
import com.ixvoza.mCare.ui.models.PdfViewModel
import com.ixvoza.mCare.utils.debug.AppLogger
import org.koin.android.compat.ViewModelCompat
import org.koin.java.KoinJavaComponent

class FisPdfHelper {

    /**
     * Resolved from Koin when the helper is constructed, so Koin must already be started before
     * any instance is created.
     */
    private val analytics: AnalyticsTracker2 = KoinJavaComponent.get(AnalyticsTracker2::class.java)

    private fun setLoadingState(fragment: BaseFragment, inLoading: Boolean) {
        if (inLoading) {
            fragment.showLoading()
        } else {
            fragment.hideLoading()
        }
    }

    /**
     * A successful result launches its intent from the host activity. If that launch throws, the
     * error is only logged and the user sees no overlay. An unsuccessful result shows the error
     * overlay instead.
     */
    private fun onPdfResult(fragment: BaseFragment, navigationResult: NavigationResult) {
        if (navigationResult.success) {
            try {
                AppLogger.logDebug(AppLogger.LogCategory.MCARE, " Opening PDF in External App")
                analytics.trackScreen(analytics.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_FIS_PDF_SCREEN))
                fragment.requireActivity().startActivity(navigationResult.intent)
            } catch (e: Exception) {
                AppLogger.logDebugWithThrowable(AppLogger.LogCategory.MCARE, " Error Opening PDF in external App", e)
            }
        } else {
            showPdfError(fragment)
        }
    }

    private fun showPdfError(fragment: BaseFragment) {
        analytics.trackScreen(analytics.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_FIS_PDF_SCREEN_ERROR))
        // Both buttons log their own click event and then dismiss; neither one retries the
        // download.
        ResultOverlayBuilder()
                .setBackgroundColor(R.color.white)
                .setIcon(R.drawable.ic_warning_red)
                .setContentStyle(R.style.Mva10ResultOverlayContentStyle)
                .setTitle(StringUtils.getText("texts.mva10.pdf.terms.error.title"))
                .setSubtitle(StringUtils.getText("texts.mva10.pdf.terms.error.description"))
                .setPositiveButtonText(StringUtils.getText("texts.mva10.pdf.terms.error.primary.button"))
                .setPositiveAction(object : ButtonClickListener {
                    override fun onButtonClick(dialog: DialogFragment) {
                        analytics.trackClick(analytics.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_FIS_PDF_SCREEN_ERROR_MAIN_BUTTON))
                        dialog.dismiss()
                    }
                })
                .setNegativeAction(object : ButtonClickListener {
                    override fun onButtonClick(dialog: DialogFragment) {
                        analytics.trackClick(analytics.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_FIS_PDF_SCREEN_ERROR_CLOSE_BUTTON))
                        dialog.dismiss()
                    }
                })
                .build()
                .show(fragment.requireActivity().supportFragmentManager, "TermsAndConditionsErrorScreen")
    }

    fun showFisPdf(fragment: BaseFragment, fisId: String) {
        analytics.trackClick(analytics.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_REQUEST_FIS_PDF))

        if (fisId.isNotEmpty()) {
            // Scoped to the activity rather than the fragment, so fragments of the same activity
            // get the same view model instance on each call.
            val pdfViewModel = ViewModelCompat.getViewModel(fragment.requireActivity(), PdfViewModel::class.java)
            // Falls back to a fixed title when the config key is absent.
            val title = Session.getInstance().getConfigValue("FIS_PDF_NAME") ?: "Acme Document"
            val ownerActivity = fragment.requireActivity() as ActivityBase
            // The request path is the id appended to "mva/fis/", so id "123" becomes
            // "mva/fis/123".
            pdfViewModel.loadPdf(ownerActivity, "mva/fis/$fisId", title)
            // The observers are bound to the fragment's lifecycle, and a new call replaces the
            // fragment's previous pair of observers.
            pdfViewModel.loading.removeObservers(fragment)
            pdfViewModel.result.removeObservers(fragment)
            pdfViewModel.loading.observe(fragment, { loading: Boolean ->
                setLoadingState(fragment, loading)
            })
            pdfViewModel.result.observe(fragment, { result: NavigationResult ->
                onPdfResult(fragment, result)
            })
        } else {
            // Nothing is loaded in this branch; the empty id is logged and the same overlay used
            // for failed results is shown.
            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Error FisId is Empty: $fisId")
            showPdfError(fragment)
        }
    }
}
