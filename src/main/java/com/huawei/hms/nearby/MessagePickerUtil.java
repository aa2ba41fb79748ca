/*
 * Static checks on a MessagePicker: whether it admits message-type matching and whether it carries
 * an Eddystone UID or beacon-info filter. A null picker admits message types but has neither
 * filter.
 */
package com.huawei.hms.nearby;

import com.huawei.hms.nearby.message.MessagePicker;

public class MessagePickerUtil {
    /**
     * True when the picker includes everything or names a non-empty message type.
     */
    public static boolean allowsMsgType(MessagePicker picker) {
        if (picker == null) {
            return true;
        }
        return picker.getIncludeAll() || (picker.getMsgType() != null && !picker.getMsgType().isEmpty());
    }

    /**
     * Applies the same test as allowsMsgType.
     */
    public static boolean allowsMsgTypeFilter(MessagePicker picker) {
        if (picker == null) {
            return true;
        }
        return picker.getIncludeAll() || (picker.getMsgType() != null && !picker.getMsgType().isEmpty());
    }

    /**
     * Only a non-null, non-empty Eddystone UID counts as a filter.
     */
    public static boolean hasEddystoneUidFilter(MessagePicker picker) {
        if (picker == null) {
            return false;
        }
        return picker.getEddystoneUid() != null && !picker.getEddystoneUid().isEmpty();
    }

    public static boolean hasBeaconInfoFilter(MessagePicker picker) {
        if (picker == null) {
            return false;
        }
        return picker.getBeaconInfo() != null && !picker.getBeaconInfo().isEmpty();
    }
}
