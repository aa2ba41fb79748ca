/*
 * Keeps downloaded PDFs as files in the download directory, addressed by an id string that lookup
 * and save map to the same file name. Lookup is synchronous and reports a hit only when the file
 * exists. Saving runs a SavePdfTask on the shared cache executor, which copies the stream to the
 * file, closes the stream and yields the file, or null when nothing was written. A caller's
 * listener, if given, is set on that task's future.
 */
package com.ixvoza.mCare.storage.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.executors.TaskFuture;
import com.ixvoza.mCare.utils.FileUtils;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

public final class FileCache {

    private static FileCache instance;

    private FileCache() {
    }

    public static FileCache getInstance() {
        if (instance == null) {
            instance = new FileCache();
        }
        return instance;
    }

    @Nullable
    private File fileFor(@NonNull String filenameId) {
        File result = null;

        // A null or empty id yields null instead of a file; otherwise, for example, id "my doc/v2"
        // becomes file name "my_doc_v2" in the download directory.
        if (!StringUtils.isNullOrEmpty(filenameId)) {
            String filename = filenameId.replace(" ", "_").replace("/", "_");
            File dir = new File(FileUtils.getDownloadDir(), "");
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();

            result = new File(dir, filename);
            AppLogger.logVerbose(AppLogger.LogCategory.STORAGE, "For filename id " + filenameId + "; file: " + result.getAbsolutePath());
        }
        return result;
    }

    public File getCachedFile(@NonNull String filenameId) {
        File result = fileFor(filenameId);
        boolean cacheHit = result != null && result.exists();

        AppLogger.logDebug(AppLogger.LogCategory.STORAGE, "Requested file from cache [Filename Id: " + filenameId + "] [Cache hit: " + cacheHit + "]");
        if (!cacheHit) {
            result = null;
        }
        return result;
    }

    public void savePdf(@NonNull String pdfName, @NonNull InputStream inputStream, @Nullable TaskFuture.OnCompletedListener<File> callback) {
        SavePdfTask task = new SavePdfTask(pdfName, inputStream);

        AppLogger.logDebug(AppLogger.LogCategory.STORAGE, "Saving PDF File [PDF Name: " + pdfName + "]");
        // Without a listener the task goes in with flag value 31 and its future is dropped; with
        // one, flag value 1 is used and the listener is set on the future.
        if (callback == null) {
            CacheExecutorHolder.getExecutor().submitWithFlags(task, 31);
        } else {
            TaskFuture<File> taskChain = CacheExecutorHolder.getExecutor().submitWithFlags(task, 1);
            taskChain.setOnCompletedListener(callback);
        }
    }

    private final class SavePdfTask implements Callable<File> {

        private String fileId;
        private InputStream stream;

        public SavePdfTask(@NonNull String fileId, @NonNull InputStream stream) {
            this.fileId = fileId;
            this.stream = stream;
        }

        @Override
        public File call() throws Exception {
            try {
                File result = null;
                File out = fileFor(fileId);
                try {
                    // Writing needs a file, a stream and at least one byte reported as available;
                    // an empty stream falls to the error branch and the result stays null.
                    if (out != null && stream != null && stream.available() > 0) {
                        FileUtils.writeStream(out, stream);
                        AppLogger.logVerbose(AppLogger.LogCategory.STORAGE, "Saved file to cache [File ID: " + fileId + "] [Output file: " + out.getAbsolutePath() + "]");
                        // The file is returned only when the write ran.
                        result = out;
                    } else {
                        AppLogger.logError(AppLogger.LogCategory.STORAGE, "Could not save file into storage [File ID: " + fileId + "] [Storage path: " + out.getAbsolutePath() + "]");
                    }
                } catch (IOException e) {
                    AppLogger.logErrorWithThrowable(AppLogger.LogCategory.STORAGE,
                            "Could not save file into storage [File ID: " + fileId + "] [Storage path: " + out.getAbsolutePath() + "]", e);
                } finally {
                    // The stream is closed here on every path, so callers hand over ownership of
                    // it.
                    if (stream != null) {
                        stream.close();
                    }
                }
                return result;
            } catch (Exception ex) {
                AppLogger.logErrorWithThrowable(AppLogger.LogCategory.STORAGE, "Could not save file into storage [File ID: " + fileId + "]", ex);
            }
            return null;
        }
    }
}
