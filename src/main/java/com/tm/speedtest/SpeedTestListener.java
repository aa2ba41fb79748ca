/*
 * Callback interface extending the library's SpeedTestListener. It adds notifications for test
 * start, each typed result value with its state container, test end, and a router query result.
 */
package com.tm.speedtest;

import androidx.annotation.NonNull;

import com.tm.speedtest.results.QueryResult;
import com.tm.speedtest.utils.StValueContainer;
import com.ixvoza.netperform.speedtest.SpeedTestTaskRunner;

public interface SpeedTestListener extends com.ixvoza.netperform.speedtest.SpeedTestListener
{
    void onTestStart();

    void onTestResult(@NonNull SpeedTestTaskRunner.SpeedTestTaskType type, double value, @NonNull StValueContainer state);

    void onTestEnd();

    void onQueryResult(@NonNull QueryResult queryResult);
}
