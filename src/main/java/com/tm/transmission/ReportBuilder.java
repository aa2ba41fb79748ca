package com.tm.transmission;

import android.net.NetworkInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tm.cell.CdmaCell;
import com.tm.cell.CellSnapshot2;
import com.tm.cell.MobileCell;
import com.tm.message.Message2;

/**
 * Helpers for the plain-text report format, where values sit in "key{value}" blocks and list
 * items are joined with "#".
 */
public final class ReportBuilder {

    private ReportBuilder() {
    }

    /**
     * Drops the braces that would end or open a block; null gives "".
     */
    public static String escapeBraces(@Nullable String value) {
        return value == null ? "" : value.replace("{", "").replace("}", "");
    }

    /**
     * Like escapeBraces, and drops the "#" list separator too.
     */
    public static String escapeSpecial(@Nullable String value) {
        return escapeBraces(value).replace("#", "");
    }

    /**
     * The active network: type, subtype, state and flags; null without one.
     */
    @Nullable
    public static Message2 buildNetworkInfo(@Nullable NetworkInfo info) {
        if (info == null) {
            return null;
        }
        return new Message2()
                .putInt("t", info.getType())
                .putInt("st", info.getSubtype())
                .putString("s", info.getState() != null ? info.getState().name() : "")
                .putBoolean("a", info.isAvailable())
                .putBoolean("c", info.isConnected())
                .putBoolean("r", info.isRoaming());
    }

    /**
     * The serving cell: operator, network type and the cell's own identity; empty without a cell.
     */
    @NonNull
    public static Message2 buildCellInfo(@Nullable CellSnapshot2 cell) {
        Message2 msg = new Message2();
        if (cell == null) {
            return msg;
        }
        msg.putString("plmn", cell.getDevice() != null ? cell.getDevice().getPlmn() : "")
                .putInt("nt", cell.getNetworkTypeId())
                .putLong("cts", cell.getTimestamp());
        if (cell instanceof MobileCell) {
            MobileCell mobile = (MobileCell) cell;
            msg.putInt("lac", mobile.getAreaCode()).putLong("cid", mobile.getCellId()).putInt("psc", mobile.getPsc());
        } else if (cell instanceof CdmaCell) {
            CdmaCell cdma = (CdmaCell) cell;
            msg.putInt("sid", cdma.getSystemId()).putInt("nid", cdma.getNetworkId()).putInt("bid", cdma.getBaseStationId());
        }
        return msg;
    }

    /**
     * The header put before a message: when it was built, the counters' last reset and, with
     * withNetwork, the active network; in the "key{value}" blocks of the other messages.
     */
    public static String buildReport(boolean withNetwork, @Nullable java.util.Date lastReset) {
        Message2 msg = new Message2()
                .putTime("ts", com.network.apis.SystemInfo.getNowMillis())
                .putTime("rst", lastReset != null ? lastReset.getTime() : 0L);
        if (withNetwork) {
            msg.putMessage("ni", buildNetworkInfo(com.lanberio.runtime.DeviceRuntime.getNetworkInfoProvider().getActiveNetworkInfo()));
        }
        return "rep{" + msg + "}";
    }

    /**
     * The report of a message resent from the store: the header marked as a diagnostic one.
     */
    public static String buildDiagnosticReport(boolean withNetwork, @Nullable java.util.Date lastReset) {
        return "diag{1}" + buildReport(withNetwork, lastReset);
    }
}
