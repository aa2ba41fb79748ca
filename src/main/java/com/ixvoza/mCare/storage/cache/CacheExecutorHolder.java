/*
 * Lazily creates, under the class lock, one task executor shared by the file, image and response
 * caches.
 */
package com.ixvoza.mCare.storage.cache;

import com.ixvoza.mCare.executors.TaskExecutor;

final class CacheExecutorHolder {

    private static TaskExecutor executor;

    static synchronized TaskExecutor getExecutor() {
        if (executor == null) {
            executor = TaskExecutor.create("CACHE", 20, 1);
        }
        return executor;
    }
}
