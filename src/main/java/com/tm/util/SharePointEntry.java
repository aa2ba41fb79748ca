/*
 * One key/value item for SharePoint, with a send policy (once, or with every message) and a
 * persistence flag.
 */
package com.tm.util;

import android.util.Base64;

import com.tm.monitoring.MonitorManager;

@SuppressWarnings({"unused", "WeakerAccess"})
public class SharePointEntry {

    public String key = "";
    public String value = "";
    public SendPolicy sendPolicy = SendPolicy.ONLY_ONCE;
    public Persistence persistence = Persistence.NON_PERSISTENT;

    public enum SendPolicy {
        ONLY_ONCE, TO_EACH_MESSAGE
    }

    public enum Persistence {
        NON_PERSISTENT, PERSISTENT
    }

    // Counts characters, not bytes; this is the size SharePoint's capacity limit adds up.
    public int size() {
        return key.length() + value.length();
    }

    public String serialize() {
        // Base64 without line breaks keeps braces out of the value, so key "a" with value "x"
        // becomes a{eA==}.
        return key + "{" + Base64.encodeToString(value.getBytes(), Base64.NO_WRAP) + "}";
    }

    // The entry is marked persistent even when no report writer exists. Capacity errors from store
    // propagate to the caller.
    public void persist() throws Exception {
        persistence = Persistence.PERSISTENT;
    	SharePoint wr = MonitorManager.getInstance().getReportWriter();
    	if(wr!=null) wr.store(this);
    }
}
