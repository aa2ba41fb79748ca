/*
 * Runs the requested loading steps and reports whether they succeeded; the only step, TERMS,
 * submits a terms download for the saved locale and blocks until its Boolean result arrives.
 */
package com.ixvoza.mCare.callables;

import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.executors.TaskFuture;
import com.ixvoza.mCare.model.types.CountryCode;
import com.ixvoza.mCare.storage.AppPreferences;
import com.ixvoza.mCare.ui.base.BaseScreen;
import com.ixvoza.mCare.ui.helpers.AssetDownloader;
import com.ixvoza.mCare.ui.helpers.TermsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class TermsLoadCallable implements Callable<Boolean> {

    private BaseScreen fragment;

    public enum Step {
        TERMS
    }

    /**
     * Keeps the given order and any duplicates.
     */
    List<Step> steps = new ArrayList<>();

    public TermsLoadCallable(BaseScreen fragment, Step... stepList) {
        this.fragment = fragment;
        for (Step step : stepList) {
            steps.add(step);
        }
    }

    @Override
    public Boolean call() throws Exception {

        CountryCode country = AppPreferences.getLocale();
        TaskFuture<Boolean> downloadTermsFuture = null;

        for (Step step : steps) {

            switch (step) {
                case TERMS:
                    AssetDownloader.DownloadTask downloadTermsTask =
                        new TermsHelper().createDownloadTask(fragment, country);
                    // A repeated TERMS step submits another download and overwrites this future,
                    // so only the last one is awaited.
                    downloadTermsFuture = TaskExecutor.getDefault().submit(downloadTermsTask);
                    break;
            }
        }

        // With no TERMS step the result stays true.
        Boolean success = true;

        if (downloadTermsFuture != null) {
            // Blocks the calling thread until the download task returns.
            success = downloadTermsFuture.get();
        }

        return success;
    }
}
