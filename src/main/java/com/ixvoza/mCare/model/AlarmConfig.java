/*
 * Holds one alarm configuration: a description, a type string, and fixedAlarmActions, a
 * LinkedHashMap of string pairs whose entries keep the order they were inserted in.
 */
package com.ixvoza.mCare.model;

import java.util.LinkedHashMap;

public class AlarmConfig {

    private String description;

    /**
     * The setter stores the caller's map reference without copying it, so later changes to that
     * map show through getFixedAlarmActions.
     */
    private LinkedHashMap<String, String> fixedAlarmActions;
    private String type;

    public String getDescription() {
        return description;
    }

    public LinkedHashMap<String, String> getFixedAlarmActions() {
        return fixedAlarmActions;
    }

    public String getType() {
        return type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFixedAlarmActions(LinkedHashMap<String, String> fixedAlarmActions) {
        this.fixedAlarmActions = fixedAlarmActions;
    }

    public void setType(String type) {
        this.type = type;
    }
}
