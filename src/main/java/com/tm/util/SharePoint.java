/*
 * Keeps a size-capped list of key/value entries that are attached to outgoing reports. store adds
 * or replaces entries under one static lock, persistent entries are also written to a metadata
 * file, and the constructor reloads that file on a new thread. appendTo writes all entries into
 * the report, then keeps only those marked for every message and rewrites the file. totalSize must
 * equal the summed size of all entries, which the add, remove, reload and retain paths keep in
 * step.
 */
package com.tm.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.tm.monitoring.MonitorManager;
import com.tm.permission.PermissionFlags;
import com.tm.util.SharePointEntry.Persistence;
import com.tm.util.SharePointEntry.SendPolicy;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SharePoint {
    /**
     * Static, so every instance shares it. Nested synchronized calls work because Java monitors
     * are reentrant.
     */
    private final static Object LOCK = new Object();

    @VisibleForTesting
    static final int MAX_LENGTH = 20000;

    private static final String FILENAME_METADATA = "ro_extmeta.dat";

	@NonNull
	List<SharePointEntry> entries = new ArrayList<>();

    @VisibleForTesting
    int totalSize = 0;

    private Context context;
    @VisibleForTesting
    boolean enabled = false;

	public SharePoint(Context context) {
		this.context = context;
		PermissionFlags permissions = MonitorManager.getPermissionProvider();
		// Without a permission provider the store stays disabled, and store ignores every entry.
		if (permissions != null) enabled = permissions.isExtDataEnabled();
		// Loading runs alongside early store calls. A loaded entry whose key already exists is
		// skipped, so values stored in memory first win.
		startLoading();
	}

	@Nullable
	private SharePointEntry findEntry(String key) {
       synchronized (LOCK) {
           for (SharePointEntry entry : entries) if (entry.key.equals(key)) return entry;
       }
       return null;
	}
	
	private void addEntry(SharePointEntry entry) {
        synchronized (LOCK) {
            entries.add(entry);
            totalSize += entry.size();
        }
	}
	
	private void replaceEntry(SharePointEntry replacement, SharePointEntry current) throws Exception {
		// Only growth is checked: replacing a 10-character entry with a 15-character one needs 5
		// free, and shrinking needs 0.
		if (checkCapacity(Math.max(replacement.size() - current.size(), 0))) {
            synchronized (LOCK) {
                removeEntry(current);
                addEntry(replacement);
                persistAll();
            }
		}
	}

	/**
	 * Never returns false; exceeding the cap throws. For example, totalSize 19990 plus a new
	 * 11-character entry gives 20001 and fails.
	 */
	private boolean checkCapacity(int required) throws Exception {
		if (totalSize + required > MAX_LENGTH) {
            throw new Exception("Maximum sharepoint capacity reached.");
        }
		return true;
	}
	
	private void loadPersisted() {
		try {
			byte[] persisted = FileStore.readFileDefault(FILENAME_METADATA);
			HashMap<String, ByteArrayOutputStream> es;
			if (persisted != null && persisted.length > 0 && (es = FileStore.parseRecords(persisted)) != null) {
				for (Map.Entry<String, ByteArrayOutputStream> e : es.entrySet()) {
                    try {
                        SharePointEntry ne = new SharePointEntry();
                        ne.persistence = Persistence.PERSISTENT;
                        ne.key = e.getKey();
                        // first byte holds the send policy, the rest is the value
                        byte[] all = e.getValue().toByteArray();
                        // An empty record, or a byte outside the SendPolicy ordinals, throws here;
                        // the per-entry catch reports it and skips only that entry.
                        byte pb = all[0];
                        ne.sendPolicy = SendPolicy.values()[pb];
                        byte[] value = new byte[all.length - 1];
                        System.arraycopy(all, 1, value, 0, value.length);
                        // Decoded with the platform default charset, matching getBytes in
                        // persistEntry.
                        ne.value = new String(value);
                        synchronized (LOCK) {
                            if (findEntry(ne.key) == null) {
                                entries.add(ne);
                                totalSize += ne.size();
                            }
                        }
                    } catch (Exception ex) {
                        MonitorManager.reportException(ex);
                    }
                }
			}
		} catch (Exception e) {
			MonitorManager.reportException(e);
		}
	}
	
	private void persistEntry(SharePointEntry entry) {
		byte[] key = entry.key.getBytes();
		byte[] value = entry.value.getBytes();
		// The record layout mirrors loadPersisted: the policy ordinal byte, then the value bytes,
		// with the key stored as the record key.
		byte pb = (byte) entry.sendPolicy.ordinal();
		byte[] fv = new byte[value.length + 1];
		fv[0] = pb;
		System.arraycopy(value, 0, fv, 1, value.length);
		byte[] encoded = FileStore.encodeRecord(key, fv);
		if (encoded != null) MonitorManager.getInstance().writeFileAsync(encoded, FILENAME_METADATA);
	}
	
	private void persistAll() {
		// Only entries still in the list are written back after the delete, so removed or replaced
		// entries are not rewritten.
		deleteStoredFile();
		for (SharePointEntry e : entries) if (e.persistence == Persistence.PERSISTENT) persistEntry(e);
	}
	
	private void removeEntry(SharePointEntry n) {
        synchronized (LOCK) {
            SharePointEntry e = findEntry(n.key);
            if (e != null) {
                entries.remove(e);
                totalSize -= e.size();
            }
        }
    }
	
	private void startLoading() {
		new Thread(() -> loadPersisted()).start();
	}
	
	/**
	 * The format is MPSH{v{1}...} with each entry as key{base64 value}; an empty list gives "".
	 */
	private String serialize() {
	    if (!entries.isEmpty()) {
	    	StringBuilder sb = new StringBuilder();
	    	sb.append("MPSH{");
	    	
	    	sb.append("v{1}");
	    	
	    	for (SharePointEntry e : entries) sb.append(e.serialize());
	    	
	    	sb.append("}");
	    	
	    	return sb.toString();
	    }
	    return "";
	}
	
	@VisibleForTesting
	void retainPerMessageEntries() {
		if (!entries.isEmpty()) {
			List<SharePointEntry> retainedEntries = new ArrayList<>();
			int retainedSize = 0;
			for (SharePointEntry e : entries) {
				if (e.sendPolicy == SendPolicy.TO_EACH_MESSAGE) {
					retainedEntries.add(e);
					retainedSize += e.size();
				}
			}

			deleteStoredFile();
			entries.clear();
			totalSize = 0;

			if (!retainedEntries.isEmpty()) {
				entries = retainedEntries;
				totalSize = retainedSize;
				persistAll();
			}
		}
	}

	public void appendTo(StringBuilder sb) {
        synchronized (LOCK) {
            // A null builder returns before any entry is dropped.
            if (sb == null) return;
            String s = serialize();
            if (!TextUtils.isEmpty(s)) sb.append(s);
            // Runs even when nothing was appended.
            retainPerMessageEntries();
        }
	}
	
	@VisibleForTesting
    void deleteStoredFile() {
		context.deleteFile(FILENAME_METADATA);
	}
	
	/**
	 * Silently ignores entries while disabled. Throws when the cap would be exceeded, leaving the
	 * list unchanged. Non-persistent entries live in memory only.
	 */
	void store(SharePointEntry entry) throws Exception {
		if (!enabled) return;
        synchronized (LOCK) {
            SharePointEntry current = findEntry(entry.key);
            // A replacement rewrites every persistent entry, while a new entry writes only its own
            // record.
            if (current != null) replaceEntry(entry, current);
            else if (checkCapacity(entry.size())) {
                addEntry(entry);
                if (entry.persistence == Persistence.PERSISTENT) persistEntry(entry);
            }
        }
	}
}
