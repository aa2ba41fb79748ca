/*
 * Holds an immutable description of one network technology: its numeric code, a subtype, a display
 * name, its generation, a CDMA flag and the enum constant derived from the code. NetworkTypes
 * builds these records once and hands the same instances to every caller, so withSubtype returns a
 * new copy rather than altering a shared one.
 */
package com.network.android;

import com.network.android.NetworkTypes.NetworkGeneration;
import com.network.android.NetworkTypes.NetworkType;

/**
 * Class holding information about mobile network
 */
public class NetworkTypeInfo {
    private final int type;
    private final int subtype;
    private final String name;
    private final NetworkGeneration generation;
    private final boolean cdma;
    private final NetworkType technology;

    /**
     * Fallback for codes without a table entry: code 0, name UNKNOWN, generation UNKNOWN, not
     * CDMA.
     */
    NetworkTypeInfo() {
        this(NetworkType.UNKNOWN.getCode(), "UNKNOWN", NetworkGeneration.UNKNOWN, false);
    }

    public NetworkGeneration getGeneration() {
        return generation;
    }

    /**
     * Create a new network type info based on current info, but with certain network subtype
     * @param subtype Android network subtype
     * @return NetworkTypeInfo object
     */
    public NetworkTypeInfo withSubtype(int subtype) {
        return new NetworkTypeInfo(type, subtype, name, generation, cdma);
    }

    public NetworkType getTechnology() {
        return technology;
    }

    public int getType() {
        return type;
    }

    public int getSubtype() {
        return subtype;
    }

    public String getName() {
        return name;
    }

    public boolean isCdma() {
        return cdma;
    }

    /**
     * The subtype starts equal to the type. For example, the LTE record has type 13 and subtype 13
     * until withSubtype changes it.
     */
    NetworkTypeInfo(int type, String name, NetworkGeneration generation, boolean cdma) {
        this(type, type, name, generation, cdma);
    }

    private NetworkTypeInfo(int type, int subType, String name, NetworkGeneration generation, boolean cdma) {
        this.type = type;
        this.subtype = subType;
        this.name = name;
        this.generation = generation;
        this.cdma = cdma;
        // The technology follows the type, never the subtype, so an NR record given subtype 13
        // still reports NR.
        this.technology = NetworkType.fromCode(type);
    }
}
