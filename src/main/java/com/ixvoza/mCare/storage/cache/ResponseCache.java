/*
 * Stores responses as UTF-8 JSON files under the cache directory, one file per user and response
 * class, so a newer save of a class replaces the older one. Loading is synchronous and maps the
 * file back through JsonMapper, returning null when no file exists. Saving serializes on the
 * shared cache executor and returns at once, so a load right after a save may still see the
 * previous file or none.
 */
package com.ixvoza.mCare.storage.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.model.responses.BaseResponse;
import com.ixvoza.mCare.utils.FileUtils;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;
import com.ixvoza.mCare.utils.json.JsonMapper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

public final class ResponseCache {

    @Nullable
    public <R extends BaseResponse> R loadResponse(@NonNull Class<R> type) throws IOException {
        return loadResponseForUser(type, null);
    }

    @Nullable
    public <R extends BaseResponse> R loadResponseForUser(@NonNull Class<R> type, @Nullable String userId) throws IOException {
        R response = null;
        // User "u1" with FooResponse reads u1/FooResponse; a null or empty user reads
        // ALL/FooResponse, the same path the save task builds.
        String fileName = StringUtils.isNullOrEmpty(userId) ? "ALL" + File.separator + type.getSimpleName() : userId + File.separator + type.getSimpleName();

        File file = new File(FileUtils.getCacheDir(), fileName);
        if (file.exists()) {
            byte[] bytes = FileUtils.readBytes(file);
            String json = new String(bytes, "UTF-8");
            response = JsonMapper.getInstance().fromJson(json, type);
        }

        AppLogger.logDebug(AppLogger.LogCategory.STORAGE, "Loaded response from cache [UserId: " + userId + "]" + " [Response type: " + type.getSimpleName() + "] [Cache hit: " + (response == null ? "no" : "yes") + "]");
        return response;
    }

    public void saveResponse(@NonNull BaseResponse response) {
        saveResponseForUser(response, null);
    }

    public void saveResponseForUser(@NonNull BaseResponse response, @Nullable String userId) {
        AppLogger.logDebug(AppLogger.LogCategory.STORAGE, "Saving response to cache [UserId: " + userId + "] [Response type: " + response.getClass().getSimpleName() + "]");
        SaveResponseTask task = new SaveResponseTask(response, userId);
        // Submitted with flag value 31; the future is dropped, so write errors never reach the
        // caller.
        CacheExecutorHolder.getExecutor().submitWithFlags(task, 31);
    }

    private final class SaveResponseTask implements Callable<Void> {

        private BaseResponse response;
        private String userId;

        SaveResponseTask(BaseResponse response, String userId) {
            this.response = response;
            this.userId = userId;
        }

        @Override
        public Void call() throws Exception {
            String fileName;
            String json = JsonMapper.getInstance().toJson(response);
            byte[] bytes = json.getBytes("UTF-8");
            // Keyed by the runtime class, so a subclass instance is filed under its own name
            // rather than the declared type a load asks for.
            fileName = (StringUtils.isNullOrEmpty(userId) ? "ALL" : userId) + File.separator + response.getClass().getSimpleName();

            File cacheFile = new File(FileUtils.getCacheDir(), fileName);
            FileUtils.writeBytes(cacheFile, bytes);
            return null;
        }
    }

}
