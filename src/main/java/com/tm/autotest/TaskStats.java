/*
 * Keeps per-task outcome counters in shared preferences. Each task id gets a type code and
 * success, attempt and fail counts under prefixed keys. The ids themselves are stored as one
 * pipe-separated string, so clearStats can find every key to remove. Counters are read through
 * AppPrefs and written through a PrefsEditor that is applied after each change.
 */
package com.tm.autotest;

import com.tm.monitoring.MonitorManager;
import com.tm.prefs.local.AppPrefs;
import com.tm.prefs.local.PrefsEditor;

import java.util.ArrayList;
import java.util.List;

public class TaskStats {

    private String keysetKey = "KEY_CNT_KEYSET";
    private String typeKeyPrefix = "CNT_TYPE_";
    private String successKeyPrefix = "CNT_SUCCESS_";
    private String attemptKeyPrefix = "CNT_ATTEMPT_";
    private String failKeyPrefix = "CNT_FAIL_";

    private PrefsEditor prefs = new PrefsEditor();

    TaskStats() {
    }

    /**
     * Adds the id only when absent, so the stored set has no duplicates.
     */
    private void recordTaskId(long taskId) {
        List<Long> ids = loadIds();
        if (!ids.contains(taskId)) {
            ids.add(taskId);
            saveIds(ids);
        }
    }

    /**
     * Joins ids with |, so [5, 12] becomes 5|12; a null or empty list writes nothing and the old
     * set stays.
     */
    private void saveIds(List<Long> ids) {
        if (ids != null && !ids.isEmpty()) {
            String data = "";
            for (int i = 0; i < ids.size(); i++) {
                if (i == 0) {
                    data = String.valueOf(ids.get(i));
                } else {
                    data = data + "|" + String.valueOf(ids.get(i));
                }
            }
            prefs.putString(keysetKey, data);
            prefs.apply();
        }
    }

    /**
     * Reverses saveIds; an entry that is not a number is reported and skipped, and an empty stored
     * value gives an empty list.
     */
    private List<Long> loadIds() {
        String idString = AppPrefs.getStringOrDefault(keysetKey, "");
        List<Long> result = new ArrayList<>();
        if (idString.length() > 0) {
            if (idString.contains("|")) {
                String[] arr = idString.split("\\|");
                for (String id : arr) {
                    try {
                        result.add(Long.valueOf(id));
                    } catch (NumberFormatException e) {
                        MonitorManager.reportException(e);
                    }
                }
            } else {
                try {
                    result.add(Long.valueOf(idString));
                } catch (NumberFormatException e) {
                    MonitorManager.reportException(e);
                }
            }
        }
        return result;
    }

    /**
     * Removes the four keys of each stored id, then the id set itself; with no ids stored nothing
     * is written.
     */
    void clearStats() {
        List<Long> ids = loadIds();
        if (ids != null && !ids.isEmpty()) {
            for (long id : ids) {
                prefs.remove(typeKeyPrefix + id);
                prefs.remove(successKeyPrefix + id);
                prefs.remove(attemptKeyPrefix + id);
                prefs.remove(failKeyPrefix + id);
            }
            prefs.remove(keysetKey);
            prefs.apply();
        }
    }

    /**
     * Records the id, stores the task type, and adds one to the counter that matches outcome, so a
     * stored success count of 2 becomes 3; a null outcome stores only the type.
     */
    void recordOutcome(AutoTask task, Outcome outcome) {
        if (task == null) {
            return;
        }
        recordTaskId(task.getId());
        String key = String.valueOf(task.getId());
        prefs.putInt(typeKeyPrefix + key, task.getType().getCode());
        if (outcome == Outcome.SUCCESS) {
            int val = AppPrefs.getInt2(successKeyPrefix + key, 0) + 1;
            prefs.putInt(successKeyPrefix + key, val);
        }
        if (outcome == Outcome.ATTEMPT) {
            int val = AppPrefs.getInt2(attemptKeyPrefix + key, 0) + 1;
            prefs.putInt(attemptKeyPrefix + key, val);
        }
        if (outcome == Outcome.FAIL) {
            int val = AppPrefs.getInt2(failKeyPrefix + key, 0) + 1;
            prefs.putInt(failKeyPrefix + key, val);
        }
        prefs.apply();
    }

    public enum Outcome {
        ATTEMPT,
        SUCCESS,
        FAIL;
    }

}
