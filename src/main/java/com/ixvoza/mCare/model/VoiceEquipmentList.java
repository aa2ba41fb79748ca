/*
 * Wraps a list of DeviceNumber voice equipment. While the field is null the getter returns a new
 * empty list, so items added to that list are not stored.
 */
package com.ixvoza.mCare.model;

import java.util.ArrayList;
import java.util.List;

public class VoiceEquipmentList {

    protected List<DeviceNumber> voiceEquipments;

    public List<DeviceNumber> getVoiceEquipments() {
        return voiceEquipments == null ? new ArrayList<DeviceNumber>() : voiceEquipments;
    }

    public void setVoiceEquipments(List<DeviceNumber> voiceEquipments) {
        this.voiceEquipments = voiceEquipments;
    }
}
