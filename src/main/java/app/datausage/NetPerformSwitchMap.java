package app.datausage;

import com.ixvoza.mvax.NetPerformDataX;

public final class NetPerformSwitchMap {

    // Map time frames and technologies to their case indices in switch statements
    public static final int[] $SwitchMap$com$vodafone$mvax$NetPerformDataX$TimeFrame = new int[NetPerformDataX.TimeFrame.values().length];
    /**
     * Final but assigned in the static block, after the TimeFrame table is filled.
     */
    public static final int[] $SwitchMap$com$vodafone$mvax$NetPerformDataX$Technology;

    static {
        $SwitchMap$com$vodafone$mvax$NetPerformDataX$TimeFrame[NetPerformDataX.TimeFrame.DAY.ordinal()] = 1;
        $SwitchMap$com$vodafone$mvax$NetPerformDataX$TimeFrame[NetPerformDataX.TimeFrame.WEEK.ordinal()] = 2;
        $SwitchMap$com$vodafone$mvax$NetPerformDataX$TimeFrame[NetPerformDataX.TimeFrame.MONTH.ordinal()] = 3;
        // Sized from values(), so every Technology constant has a slot. Constants other than
        // MOBILE and WIFI map to 0 and reach a switch's default case.
        $SwitchMap$com$vodafone$mvax$NetPerformDataX$Technology = new int[NetPerformDataX.Technology.values().length];
        $SwitchMap$com$vodafone$mvax$NetPerformDataX$Technology[NetPerformDataX.Technology.MOBILE.ordinal()] = 1;
        $SwitchMap$com$vodafone$mvax$NetPerformDataX$Technology[NetPerformDataX.Technology.WIFI.ordinal()] = 2;
    }
}
