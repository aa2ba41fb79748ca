/*
 * Downloads a PDF from a path relative to the configured base URL, stores it through FileCache,
 * and gives the screen an Intent that opens it in a PDF viewer. loadPdf first checks storage
 * permission. If access is denied, it shows a dialog that leads to the app's system settings
 * instead of downloading. Otherwise a new thread blocks on the download and passes the stream to
 * savePdf, whose completion listener publishes a NavigationResult. Observers learn about progress
 * and outcome only through the loading and result events.
 */
package com.ixvoza.mCare.ui.models

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.lifecycle.ViewModel
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.executors.TaskExecutor
import com.ixvoza.mCare.executors.TaskFuture
import com.ixvoza.mCare.model.requests.DownloadFileRequest
import com.ixvoza.mCare.network.HttpMethod
import com.ixvoza.mCare.network.RawServiceCall
import com.ixvoza.mCare.network.UrlBuilder
import com.ixvoza.mCare.storage.cache.FileCache
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.MCareDialog
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.ui.helpers.PermissionHelper
import com.ixvoza.mCare.utils.AppInfo
import com.ixvoza.mCare.utils.FileUtils
import com.ixvoza.mCare.utils.MathUtils
import com.ixvoza.mCare.utils.arch.SingleLiveEvent
import com.ixvoza.mCare.utils.debug.AppLogger
import org.koin.java.KoinJavaComponent
import java.io.File
import java.io.IOException
import java.io.InputStream
import kotlin.concurrent.thread

class PdfViewModel : ViewModel() {
    private val loadingState = SingleLiveEvent<Boolean>()
    val loading: SingleLiveEvent<Boolean> = loadingState

    private val resultState = SingleLiveEvent<NavigationResult>()
    val result: SingleLiveEvent<NavigationResult> = resultState

    /**
     * Koin resolves this lazily on first access. Only openAppSettings reads it, to get this app's
     * package name.
     */
    private val helper: AppInfo by KoinJavaComponent.inject(AppInfo::class.java)

    /**
     * Loading is set to true before the permission check, so observers see progress even when the
     * check ends the call at once.
     */
    fun loadPdf(mMCareActivity: ActivityBase, relativeUrl: String, pdfName: String) {
        loadingState.postValue(true)
        try {
            val permissionHelper = PermissionHelper()
            if (permissionHelper.isStorageDenied(mMCareActivity.baseContext)) {
                AppLogger.logDebug(AppLogger.LogCategory.MCARE, "User has to accept permissions to access storage")
                loadingState.postValue(false)
                // Nothing is downloaded on this path. Loading is cleared, and the user is offered
                // the app settings screen, so the caller must call loadPdf again after access is
                // granted.
                showPermissionDialog(mMCareActivity)
            } else {
                // The download runs on a background thread
                thread {
                    val baseUrl: String = KoinJavaComponent.get<UrlBuilder>(UrlBuilder::class.java).baseUrl
                    val callUrl = baseUrl + relativeUrl

                    // Each download request gets a fresh random id in its ScreenInfo, paired with
                    // the fixed page name text given here.
                    val fileRequest: DownloadFileRequest = DownloadFileRequest(ScreenInfo(MathUtils.generateRandomId(), "getPageName"))
                    val fileCall = RawServiceCall(fileRequest, callUrl, HttpMethod.GET)


                    // get() blocks until the call finishes, which is why the whole download runs
                    // inside a separate thread rather than on the caller's thread.
                    val taskFuture = TaskExecutor.getDefault().submit<InputStream>(fileCall)
                    val result: InputStream? = taskFuture.get()
                    if (result != null) {
                        AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Binary Service Response was successful, result: " + result)
                        // From here savePdf owns the stream and is the one that clears loading and
                        // posts the result.
                        savePdf(mMCareActivity, result, pdfName)

                    } else {
                        AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Binary Service Response was null, result: " + result)
                        // postValue is used because this runs on the worker thread. A null stream
                        // becomes a failed NavigationResult with no Intent.
                        resultState.postValue(NavigationResult(false))
                        loadingState.postValue(false)
                    }

                }
            }

        } catch (e: IOException) {
            AppLogger.logWarningWithThrowable(AppLogger.LogCategory.MCARE, " Error Getting and Reading PDF", e)
            resultState.postValue(NavigationResult(false))
            loadingState.postValue(false)
        }
    }

    /**
     * Loading is posted as true again, since this can also be called on its own. FileCache then
     * writes the bytes under pdfName plus the extension, so "invoice" becomes "invoice.pdf", and
     * reports back through the completion listener.
     */
    fun savePdf(mMCareActivity: ActivityBase, result: InputStream, pdfName: String) {
        loadingState.postValue(true)
        try {

            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Generating pdf with result: " + result)
            val manager = FileCache.getInstance()

            // The listener gets the saved File or null. Only a non-null file produces a successful
            // NavigationResult that carries the viewer Intent.
            manager.savePdf("$pdfName.pdf", result, TaskFuture.OnCompletedListener<File> { _, file ->
                if (file != null) {
                    AppLogger.logDebug(AppLogger.LogCategory.MCARE, "PDF was processed")
                    resultState.postValue(NavigationResult(true, createViewIntent(mMCareActivity, file)))
                    loadingState.postValue(false)
                } else {
                    resultState.postValue(NavigationResult(false))
                    loadingState.postValue(false)
                }

            })
        } catch (e: IOException) {
            AppLogger.logWarningWithThrowable(AppLogger.LogCategory.MCARE, " Error Saving pdf into a file ", e)
            resultState.postValue(NavigationResult(false))
            loadingState.postValue(false)
        }
    }

    /**
     * Builds an ACTION_VIEW Intent for the file's URI from FileUtils, with the PDF MIME type.
     * Assigning flags replaces any earlier ones with NO_HISTORY, so the viewer activity is not
     * kept in history. addFlags then adds read-URI permission so the receiving app can open the
     * file.
     */
    private fun createViewIntent(activity: ActivityBase, file: File): Intent {
        val intent = Intent(Intent.ACTION_VIEW)
        val uri = FileUtils.getUriForFile(activity, file)
        intent.setDataAndType(uri, "application/pdf")
        intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return intent
    }

    /**
     * The dialog is not cancelable, so the user must choose a button. Each text is looked up by
     * key, with a string resource passed alongside it. The positive button opens app settings; the
     * negative one only closes the dialog.
     */
    private fun showPermissionDialog(activity: ActivityBase) {
        val session: Session = Session.getInstance()
        MCareDialog.MCareDialogBuilder(activity)
                .setCancelable(false)
                .setTitle(session.getStringOrResource("texts.permissions.dialog.title", R.string.texts_permissions_dialog_title))
                .setMessage(session.getStringOrResource("texts.permissions.dialog.message", R.string.texts_permissions_dialog_message))
                .setPositiveButton(session.getStringOrResource("texts.permissions.dialog.positive.button", R.string.texts_permissions_dialog_positive_button), { dialog, _ -> openAppSettings(activity, dialog) })
                .setNegativeButton(session.getStringOrResource("texts.permissions.dialog.negative.button", R.string.texts_permissions_dialog_negative_button), { dialog, _ -> dismissDialog(dialog) })
                .create()
                .show()
    }

    /**
     * Closes the dialog first, then opens the system details screen for the package that helper
     * reports, using a "package" URI built from parts.
     */
    private fun openAppSettings(activity: ActivityBase, dialog: DialogInterface) {
        dialog.dismiss()
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", helper.getPackageName(), null)
        intent.data = uri
        activity.startActivity(intent)
    }

    private fun dismissDialog(dialog: DialogInterface) {
        dialog.dismiss()
    }
}
