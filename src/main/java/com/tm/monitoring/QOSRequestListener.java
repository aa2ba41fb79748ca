/*
 * Main-thread callback handed a sorted map of QOSBreakdown entries when a request finishes.
 */
package com.tm.monitoring;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;

import java.util.TreeMap;

@Keep
public interface QOSRequestListener {
	@MainThread
	void onRequestFinished(TreeMap< Long, QOSBreakdown > breakdown );
}
