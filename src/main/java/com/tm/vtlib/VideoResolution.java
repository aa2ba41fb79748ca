/*
 * Lists video resolution levels, each with a fixed integer code, with UNKNOWN being -1.
 */
package com.tm.vtlib;

public enum VideoResolution {
    UNKNOWN(-1),
    LD(0),
    SD(1),
    HD(2),
    HD_2K(3),
    QHD(4),
    UHD_4K(5);

    private final int code;

    VideoResolution(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
