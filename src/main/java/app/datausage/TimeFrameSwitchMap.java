package app.datausage;

import com.ixvoza.mvax.NetPerformDataX;

/**
 * Indexed by ordinal. Constants not set here stay 0, so a switch on this table falls to its
 * default case for them.
 */
public final class TimeFrameSwitchMap {

    // Maps each time frame to its case index in switch statements
    public static final int[] $SwitchMap$com$vodafone$mvax$NetPerformDataX$TimeFrame = new int[NetPerformDataX.TimeFrame.values().length];

    static {
        $SwitchMap$com$vodafone$mvax$NetPerformDataX$TimeFrame[NetPerformDataX.TimeFrame.DAY.ordinal()] = 1;
        $SwitchMap$com$vodafone$mvax$NetPerformDataX$TimeFrame[NetPerformDataX.TimeFrame.WEEK.ordinal()] = 2;
        $SwitchMap$com$vodafone$mvax$NetPerformDataX$TimeFrame[NetPerformDataX.TimeFrame.MONTH.ordinal()] = 3;
    }
}
