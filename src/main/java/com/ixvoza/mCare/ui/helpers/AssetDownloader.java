package com.ixvoza.mCare.ui.helpers;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.model.UserPermissions;
import com.ixvoza.mCare.model.requests.DownloadFileRequest;
import com.ixvoza.mCare.model.types.CountryCode;
import com.ixvoza.mCare.network.HttpMethod;
import com.ixvoza.mCare.network.RawServiceCall;
import com.ixvoza.mCare.network.UrlBuilder;
import com.ixvoza.mCare.storage.AppPreferences;
import com.ixvoza.mCare.ui.base.BaseScreen;
import com.ixvoza.mCare.utils.FileUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import org.koin.java.KoinJavaComponent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import static com.ixvoza.mCare.utils.debug.AppLogger.LogCategory.MCARE;

/**
 * Helper class that is intended to handle/manage asset files.
 */
public abstract class AssetDownloader {

    /**
     * Resolved through Koin when the object is built; it supplies the base URL prefixed to
     * getRemotePath().
     */
    private UrlBuilder apiConfig;

    public AssetDownloader() {
        apiConfig = KoinJavaComponent.get(UrlBuilder.class);
    }

    /**
     * Subclasses supply four URL and file-name variants, chosen by English versus any other locale
     * and by consumer permission.
     */
    protected abstract String getConsumerEnUrl();

    protected abstract String getConsumerUrl();

    protected abstract String getEnUrl();

    protected abstract String getDefaultUrl();

    protected abstract String getConsumerEnFileName();

    protected abstract String getConsumerFileName();

    protected abstract String getEnFileName();

    protected abstract String getDefaultFileName();

    protected abstract String getRemotePath();

    /**
     * Obtains the URL of the <i>local</i> asset file depending
     * on the user's device locale and user's permissions.
     * @return URL of the file in `assets/` folder
     */
    private String getDefaultAssetUrl() {
        CountryCode locale = AppPreferences.getLocale();
        UserPermissions userPermissions = Session.getInstance().getUserPermissions();
        // A session without permissions is treated as non-consumer.
        boolean isUleConsumer = (userPermissions != null && userPermissions.isConsumer());
        String url = null;

        // Only ENGLISH has its own variant; every other locale uses the default one.
        switch (locale) {
            case ENGLISH:
                url = isUleConsumer ? getConsumerEnUrl() : getEnUrl();
                break;
            default:
                url = isUleConsumer ? getConsumerUrl() : getDefaultUrl();
                break;
        }

        return FileUtils.toAssetUri(url);
    }

    /**
     * Obtains the <code>File</code> instance of the local asset depending on the supplied <code>locale</code>
     * and the user's permissions.
     * @param locale The locale for which the asset was written
     * @return The <code>File</code> instance of the cached asset file
     */
    private File getAssetFile(CountryCode locale) {
        // A null locale means the locale currently stored in preferences.
        if(locale == null) {
            locale = AppPreferences.getLocale();
        }
        UserPermissions userPermissions = Session.getInstance().getUserPermissions();
        boolean isUleConsumer = (userPermissions != null && userPermissions.isConsumer());
        String fileName = null;

        switch (locale) {
            case ENGLISH:
                fileName = isUleConsumer ? getConsumerEnFileName() : getEnFileName();
                break;
            default:
                fileName = isUleConsumer ? getConsumerFileName() : getDefaultFileName();
                break;
        }

        // The file sits directly in the cache folder, so each locale/consumer combination maps to
        // exactly one cached copy.
        return new File(FileUtils.getCacheDir().getAbsolutePath() + File.separator + fileName);
    }

    /**
     * Obtains the local asset URL depending on the user's device locale.
     * This URL is the resulting string of the path resulting from the file being downloaded to the cache folder.
     * <br/>
     * See <code>AssetDownloader#getAssetFile(locale)</code> for more information.
     *
     * @return URL of the cached file
     */
    private String getLocalAssetUrl() {
        return "file://" + getAssetFile(null).getAbsolutePath();
    }

    /**
     * Builds the URL of the file both depending on the current locale and the provided <code>locale</code>.
     * @param locale Locale of the asset. If <b>null</b>, the one saved in the device will be picked.
     * @return URL of the remote asset
     */
    private String buildRemoteUrl(CountryCode locale) {
        // get and populate remote path
        String path = getRemotePath();
        // The placeholder gets the lower-cased locale name, e.g. a locale whose toString() is "EN"
        // turns "docs/[[lang|en|pt]]/a.html" into "docs/en/a.html".
        if (!TextUtils.isEmpty(path)) {
            // fill in the language placeholder
            path = path.replace(
                    "[[lang|en|pt]]",
                    (locale != null ? locale.toString() : AppPreferences.getLocale().toString()).toLowerCase()
            );
            if (!TextUtils.isEmpty(path)) {
                // api config url
                path = apiConfig.getBaseUrl() + path;
                return path;
            }
        }

        // An empty remote path gives "", never the base URL on its own.
        return "";
    }

    /**
     * Stores the provided asset in a local temporary storage, given the provided <code>locale</code>,
     * which will in turn define the file that will be picked.
     * @param editedStream <code>InputStream</code> to save
     * @param locale Locale of the asset
     * @return <b>true</b> if file is written successfully, <b>false</b> otherwise
     */
    private boolean saveAsset(@NonNull InputStream editedStream, CountryCode locale) {
        File destFile = getAssetFile(locale);
        if (!destFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            destFile.getParentFile().mkdirs();
        }

        boolean result = false;
        try {
            // The stream is closed in the finally block whether or not writing succeeds; a failing
            // close is ignored and does not change the result.
            FileUtils.writeStream(destFile, editedStream);
            result = true;
        } catch (IOException e) {
            AppLogger.logWarningWithThrowable(MCARE, "Error while saving updated asset[File: " + destFile.getAbsolutePath() + "]", e);
        } finally {
            try {
                editedStream.close();
            } catch (IOException e) {
                // ignore
            }
        }

        return result;
    }

    /**
     * Obtains the URL of the asset file for use in a WebView.
     * It will be either the URL of the file in the <code>assets/</code> package folder,
     * or the URL of the file in the cache folder.
     * <br/>
     * The process of choosing one or the other is defined in
     * {@link AssetDownloader#getDefaultAssetUrl()} and {@link AssetDownloader#getLocalAssetUrl()}.
     *
     * @return The URL of the asset file according to the user's permissions and current locale
     */
    public String getAssetUrl() {
        // Once a downloaded copy exists it takes precedence over the bundled asset. The lookup
        // uses the stored locale and the current permissions.
        return (getAssetFile(null).exists() ? getLocalAssetUrl() : getDefaultAssetUrl());
    }

    /**
     * Creates a download task that can then be called through an <code>ExecutorService</code>.
     *
     * @param forScreen Screen that requested the asset download
     * @param locale Locale of the asset
     *
     * @return <code>DownloadTask</code> instance to be scheduled in an <code>ExecutorService</code>
     */
    public DownloadTask createDownloadTask(BaseScreen forScreen, CountryCode locale) {
        return new DownloadTask(forScreen, locale);
    }

    /**
     * Implementation of <code>Callable</code> that can be scheduled in any instance of <code>ExecutorService</code>.
     * It downloads the asset and stores it locally.
     */
    public class DownloadTask implements Callable<Boolean> {

        private CountryCode locale;
        private BaseScreen owner;

        /**
         * forLocale may be null, which means the stored locale is read when the task runs.
         */
        DownloadTask(@NonNull BaseScreen forScreen, CountryCode forLocale) {
            this.owner = forScreen;
            this.locale = forLocale;
        }

        /**
         * Tries to download the given asset file to storage.
         * @return TRUE if the operation succeded, FALSE otherwise.
         */
        @Override
        public Boolean call() throws Exception {
            // build url
            String remoteUrl = buildRemoteUrl(locale);

            // try to download and store file locally
            DownloadFileRequest request = new DownloadFileRequest(owner);
            Object data = new RawServiceCall(request, remoteUrl, HttpMethod.GET).call();
            // A null or non-stream response counts as failure; nothing is written and any earlier
            // cached file stays in place.
            if (data != null && data instanceof InputStream) {
                // The file name comes from this task's locale, which can differ from the locale
                // getAssetUrl() reads.
                return saveAsset((InputStream) data, locale);
            }

            return false;
        }
    }
}
