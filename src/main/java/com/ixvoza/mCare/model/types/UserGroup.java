/*
 * Maps numeric user group IDs to constants and back. Each constant also carries a name string,
 * which toString returns. Lookup works by ID only, through a linear scan in fromLong.
 */
package com.ixvoza.mCare.model.types;

import com.ixvoza.mCare.utils.debug.AppLogger;

public enum UserGroup {
    /**
     * The ID -1 is matched like any other, so fromLong(-1) returns _UNKNOWN without logging. Its
     * toString returns null.
     */
    _UNKNOWN(-1, null),
    ALL(0, "ALL"),                          // Everybody
    VITAMINA(1, "Vitamina"),
    POSTPAID(2, "PosPagos"),
    YORN(3, "YORN"),
    COLABORADORES(390, "Colaboradores"),
    BUS_POSTPAID(428, "BusPostpaid"),
    BML_CONSUMO(541, "BML Consumo"),
    GRUPO3(612, "Grupo3"),
    MULTI_ACCOUNT(741, "MultiAccount"),
    RED4ALL_ACCOUNT_PROFILE(765, "Red4All Account Profile"),
    RED_CONST(821, "RED Cons"),
    RED_EMP_SING(941, "Red Emp Sing"),
    RED_EMP_MULTI(942, "Red Emp Mullti"),
    BUS_BLM(943, "BusBLM"),
    DEFAULT_PREPAID(944, "Default Prepaid"),
    DEFAULT_POSTPAID(945, "Default PostPaid"),
    DEFAULT_BUS_MULTI(949, "Default BusMulti"),
    BLM_PRE(950, "BLM pre"),
    ACCOUNT_PROFILE(961, "Account Profile"),
    DEFAULT_ACCOUNT_PROFILE(1015, "Default Account Profile");

    private long mTypeId;
    private String mTypeString;

    UserGroup(int id, String str) {
        mTypeId = id;
        mTypeString = str;
    }

    /**
     * The int IDs from the constructor are compared as longs. Example: fromLong(428) returns
     * BUS_POSTPAID, while fromLong(5) matches no ID, logs a warning and returns _UNKNOWN.
     */
    public static UserGroup fromLong(long id) {
        for (UserGroup group : UserGroup.values()) {
            if (group.mTypeId == id) {
                return group;
            }
        }
        AppLogger.logWarning(AppLogger.LogCategory.MCARE, "Unknown user group ID: " + id);
        return _UNKNOWN;
    }

    public long toLong() {
        return mTypeId;
    }

    @Override
    public String toString() {
        return mTypeString;
    }
}
