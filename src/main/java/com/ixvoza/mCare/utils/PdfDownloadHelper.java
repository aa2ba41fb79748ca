/*
 * Drives a bill PDF download button. A click records analytics, and if storage permission is
 * denied it offers to open the app settings. Otherwise it opens a cached copy or downloads the PDF
 * from the service. Control then runs through three listeners in order. streamCallback hands the
 * downloaded stream to FileCache, fileCallback opens the saved file in a viewer, and
 * viewerResultListener reacts to the viewer's result code. When the activity implements
 * ClickDelegate, onPrimaryClick is called as a download starts and onSecondaryClick after each
 * later step ends.
 */
package com.ixvoza.mCare.utils;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.util.Pair;

import com.ixvoza.mCare.MCareApplication;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.AnalyticsTracker;
import com.ixvoza.mCare.analytics.OmnitureEntry;
import com.ixvoza.mCare.analytics.OmnitureTracker;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.executors.TaskFuture;
import com.ixvoza.mCare.model.requests.LastBillingMovementsRequest;
import com.ixvoza.mCare.network.HttpMethod;
import com.ixvoza.mCare.network.RawServiceCall;
import com.ixvoza.mCare.network.UrlBuilder;
import com.ixvoza.mCare.storage.cache.FileCache;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.MCareDialog;
import com.ixvoza.mCare.ui.base.ScreenInfo;
import com.ixvoza.mCare.ui.delegate.ClickDelegate;
import com.ixvoza.mCare.ui.helpers.ExternalActivityRequestAdapter;
import com.ixvoza.mCare.ui.helpers.PermissionHelper;
import com.ixvoza.mCare.utils.debug.AppLogger;

import org.koin.java.KoinJavaComponent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class PdfDownloadHelper {

    /**
     * The suffix is added to the caller's prefix to form the cache file name. For example, prefix
     * "bill42" with BILL_DETAILS gives "bill42_details.pdf", so the two PDFs of one bill are
     * cached under different names.
     */
    public enum BillPdfType {
        BILL_FIRST_PAGE("_first_page.pdf"),
        BILL_DETAILS("_details.pdf");

        public final String fileSuffix;

        BillPdfType(String suffix) {
            this.fileSuffix = suffix;
        }
    }

    protected OmnitureTracker tracker = KoinJavaComponent.get(OmnitureTracker.class);
    protected AnalyticsTracker analytics = KoinJavaComponent.get(AnalyticsTracker.class);

    private final AppInfo appInfo = KoinJavaComponent.get(AppInfo.class);
    private ActivityBase activity;
    private Session textProvider;
    private String fileNamePrefix;
    private BillPdfType fileType;
    private String pdfUrl;


    /**
     * fileName is only the prefix of the cached file name. url is a path relative to the service
     * base URL, and the click handler joins the two.
     */
    public PdfDownloadHelper(ActivityBase activity, String fileName, BillPdfType billPdfType, String url){
        this.activity = activity;
        this.textProvider = Session.getInstance();
        this.fileNamePrefix = fileName;
        this.fileType = billPdfType;
        this.pdfUrl = url;
    }

    private String getFileName() {
        return fileNamePrefix + fileType.fileSuffix;
    }

    /**
     * The screen and event names are read from view tags, so those tags must hold Strings or be
     * null for the casts to succeed.
     */
    public final View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String screenName = (String) v.getTag(R.id.tealium_screen_name);
            String ruleNameTag = (String) v.getTag(R.id.tealium_event_name);
            analytics.trackScreenEvent(screenName, ruleNameTag);

            // When storage is denied, nothing is downloaded. One dialog button opens this app's
            // details page in system settings.
            if (new PermissionHelper().isStorageDenied(activity.getBaseContext())) {
                Session providerText = Session.getInstance();
                new MCareDialog.MCareDialogBuilder(activity)
                        .setCancelable(false)
                        .setTitle(providerText.getStringOrResource("texts.permissions.dialog.title", R.string.texts_permissions_dialog_title))
                        .setMessage(providerText.getStringOrResource("texts.permissions.dialog.message", R.string.texts_permissions_dialog_message))
                        .setNegativeButton(providerText.getStringOrResource("texts.permissions.dialog.positive.button", R.string.texts_permissions_dialog_positive_button), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", appInfo.getPackageName(), null));
                                activity.startActivityForResult(intent, 12345);
                            }
                        })
                        .setPositiveButton(providerText.getStringOrResource("texts.permissions.dialog.negative.button", R.string.texts_permissions_dialog_negative_button), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).create().show();

            } else {
                File cachedPdf = FileCache.getInstance().getCachedFile(getFileName());
                // A zero-length cached file counts as missing, so an earlier empty save is
                // downloaded again instead of being opened.
                if (cachedPdf != null && cachedPdf.length() != 0) {
                    activity.getExternalRequestAdapter().openPdfFile(activity, cachedPdf, viewerResultListener);
                } else {
                    LastBillingMovementsRequest params = new LastBillingMovementsRequest(
                            new ScreenInfo(MathUtils.generateRandomId(), "getPageName"));
                    UrlBuilder builder = KoinJavaComponent.get(UrlBuilder.class);
                    String baseServiceUrl = builder.getBaseUrl();
                    // An empty url returns before onPrimaryClick, so the delegate gets neither the
                    // primary nor a later secondary callback.
                    if (StringUtils.isNullOrEmpty(pdfUrl)) {
                        AppLogger.logWarning(AppLogger.LogCategory.UI, "Url: " + pdfUrl + " not valid");
                        return;
                    }
                    String url = baseServiceUrl + pdfUrl;
                    if(activity instanceof ClickDelegate){
                        ClickDelegate delegate = (ClickDelegate) activity;
                        delegate.onPrimaryClick();
                    }
                    RawServiceCall call = new RawServiceCall(params, url, HttpMethod.GET);
                    // The GET runs on the default TaskExecutor. streamCallback receives the
                    // response stream when the task completes.
                    TaskExecutor.getDefault().submit(call).setOnCompletedListener(streamCallback);
                    tracker.trackByList(activity, Session.getInstance(), new ArrayList<Pair<OmnitureEntry.OmnitureKey, String>>() {{
                        add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "bills and payments - download"));
                    }});
                }
            }
        }
    };

    protected TaskFuture.OnCompletedListener<InputStream> streamCallback = new TaskFuture.OnCompletedListener<InputStream>() {

        @Override
        public void onTaskCompleted(TaskFuture<InputStream> task, InputStream stream) {
            tracker.trackByList(activity, Session.getInstance(), new ArrayList<Pair<OmnitureEntry.OmnitureKey, String>>() {{
                add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "bills and payments - download"));
            }});

            // A null or empty stream counts as a failure. The delegate gets onSecondaryClick, an
            // error dialog is shown, and nothing is cached. The stream is treated as a
            // ByteArrayInputStream, whose available() gives the bytes left, so 0 means an empty
            // body.
            if (stream == null || ((ByteArrayInputStream) stream).available() == 0) {
                if(activity instanceof ClickDelegate){
                    ClickDelegate delegate = (ClickDelegate) activity;delegate.onSecondaryClick();
                }
                // Dialogs in these callbacks are built on the application's current activity,
                // which is not always the activity the helper was created with.
                new MCareDialog.MCareDialogBuilder(MCareApplication.getInstance().getCurrentActivity())
                        .setMessage(textProvider.getStringOrKey("texts.pdf.viewer.download.error"))
                        .setCancelable(true)
                        .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).create().show();
                return;
            }
            // The file is saved under the same name the click handler looks up, so the next click
            // opens the cached copy instead of downloading again.
            FileCache.getInstance().savePdf(getFileName(), stream, fileCallback);
        }
    };

    protected TaskFuture.OnCompletedListener<File> fileCallback = new TaskFuture.OnCompletedListener<File>() {

        @Override
        public void onTaskCompleted(TaskFuture task, File result) {
            if(activity instanceof ClickDelegate){
                ClickDelegate delegate = (ClickDelegate) activity;delegate.onSecondaryClick();
            }
            if (result != null)
                activity.getExternalRequestAdapter().openPdfFile(activity, result, viewerResultListener);
            else {
                new MCareDialog.MCareDialogBuilder(MCareApplication.getInstance().getCurrentActivity())
                        .setMessage(textProvider.getStringOrKey("texts.pdf.viewer.download.error"))
                        .setCancelable(true)
                        .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        }
    };

    protected ExternalActivityRequestAdapter.PdfListener viewerResultListener = new ExternalActivityRequestAdapter.PdfListener() {
        @Override
        public void onResult(int resultCode) {
            if(activity instanceof ClickDelegate){
                ClickDelegate delegate = (ClickDelegate) activity;delegate.onSecondaryClick();
            }
            // Only result code 1 shows the viewer message dialog. Any other code just notifies the
            // delegate.
            if (resultCode == 1) {
                new MCareDialog.MCareDialogBuilder(MCareApplication.getInstance().getCurrentActivity())
                        .setMessage(textProvider.getStringOrKey("texts.pdf.viewer.open"))
                        .setCancelable(true)
                        .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        }
    };

}
