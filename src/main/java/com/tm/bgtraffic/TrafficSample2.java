/*
 * Plain holder for one traffic reading: wall-clock time, device byte totals and, for snapshots,
 * cell, signal, trigger and per-app counters.
 */
package com.tm.bgtraffic;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.tm.cell.CellSnapshot2;
import com.tm.message.Message2;

import java.util.HashMap;

class TrafficSample2
{
	long timestamp;

	long rxBytes;

	long txBytes;

	long extraValue;

	Boolean screenOn;

	boolean activeNetworkMobile;

	Message2 signalSnapshot;

	Message2 trigger;

	CellSnapshot2 cellSnapshot = new CellSnapshot2();

	boolean roaming = false;

	String operatorName = "";

	/**
	 * Keyed by UID; stays empty on tick samples.
	 */
	@SuppressLint ("UseSparseArrays")
	@NonNull
	HashMap<Integer, TrafficSample> appTraffic = new HashMap<>();

	int sampleId = -2;
}
