/*
 * Wraps process details from several Android sources into one RunningAppProcessInfo subtype, so
 * callers can treat running processes, services, snapshot-derived processes and bare package/uid
 * pairs the same way. Each constructor except the copying one fills in the fields it can, sets
 * importance to -1 and puts only the process name in pkgList. The Parcel constructor and CREATOR
 * let instances pass through a Parcel and come back as AppProcessInfo rather than as the base
 * class.
 */
package com.tm.util;

import android.app.ActivityManager;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.tm.tracing.packages.PackageSnapshot;

import java.util.List;

/**
 * A RunningAppProcessInfo that can also be built from service infos, package snapshots
 * or a package name and uid.
 */
public class AppProcessInfo extends ActivityManager.RunningAppProcessInfo {
    public enum ProcessInfoSource {RUNNING_APP_PROC_INFO, RUNNING_SERVICE_INFO, PROCESS_STATS, SIG_TRAFFIC }

    public AppProcessInfo(ActivityManager.RunningAppProcessInfo processInfo) {
        super();
        this.importance = processInfo.importance;
        this.importanceReasonCode = processInfo.importanceReasonCode;
        this.importanceReasonComponent = processInfo.importanceReasonComponent;
        this.lru = processInfo.lru;
        this.pid = processInfo.pid;
        // pkgList is assigned by reference, so this object and the source share one array.
        this.pkgList = processInfo.pkgList;
        this.processName = processInfo.processName;
        this.uid = processInfo.uid;
    }

    public AppProcessInfo(ActivityManager.RunningServiceInfo runningServiceInfo) {
        super();
        this.importance = -1;
        this.pid = runningServiceInfo.pid;
        this.pkgList = new String[1];
        this.pkgList[0] = runningServiceInfo.process;
        this.processName = runningServiceInfo.process;
        this.uid = runningServiceInfo.uid;
    }

    public AppProcessInfo(int pid, String processName, @NonNull List<PackageSnapshot> packageSnapshots) {
    	super();
    	this.importance = -1;
    	this.pid = pid;
    	this.pkgList = new String[1];
    	this.pkgList[0] = processName;
    	this.processName = processName;
    	// uid comes from the first snapshot whose package name equals processName. If none
    	// matches, or the list is empty, uid keeps whatever the superclass constructor left.
    	for (PackageSnapshot packageSnapshot : packageSnapshots) {
    		if (packageSnapshot.getPackageName().equals(processName)) {
    			this.uid = packageSnapshot.getUid();
    			break;
    		}
    	}
    }

    /**
     * Used when no process is known: pid is -1 and the package name also serves as the process
     * name.
     */
    public AppProcessInfo(String pkgName, int uid) {
        super();
        this.importance = -1;
        this.pid = -1;
        this.pkgList = new String[1];
        this.pkgList[0] = pkgName;
        this.processName = pkgName;
        this.uid = uid;
    }

	private AppProcessInfo(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Reconstruction goes through the private constructor, which hands the parcel to the inherited
	 * readFromParcel.
	 */
	public static final Parcelable.Creator<AppProcessInfo> CREATOR = new Parcelable.Creator<AppProcessInfo>() {
		@Override
		public AppProcessInfo createFromParcel(Parcel in) {
			return new AppProcessInfo(in);
		}

		@Override
		public AppProcessInfo[] newArray(int size) {
			return new AppProcessInfo[size];
		}
	};
}
