/*
 * Equipment subtype that holds a line device's state: five CachedResponse statuses (IP, line, ONT,
 * attenuation, noise), model and ONT model names, firmware and a settings-visibility flag. Each
 * field is set and read on its own through plain accessors with no validation.
 */
package com.ixvoza.mCare.model;

public class LineDevice extends Equipment {

    /**
     * Boxed so null (not known) stays distinct from false; unboxing a null from getSettingsVisible
     * throws.
     */
    private Boolean settingsVisible;

    /**
     * Each status is a separate reference, and any of them may be null until its setter is called.
     */
    private CachedResponse ipStatus;
    private CachedResponse lineStatus;
    private CachedResponse ontStatus;
    private CachedResponse attenuationStatus;
    private CachedResponse noiseStatus;
    private String model;
    private String ontModel;
    private String firmware;

    public CachedResponse getAttenuationStatus() {
        return attenuationStatus;
    }

    public String getFirmware() {
        return firmware;
    }

    public CachedResponse getIpStatus() {
        return ipStatus;
    }

    public CachedResponse getLineStatus() {
        return lineStatus;
    }

    /**
     * Overrides the Equipment accessor so the model comes from this class's own field; setModel
     * below writes that same field, so the two stay paired.
     */
    @Override
    public String getModel() {
        return model;
    }

    public CachedResponse getNoiseStatus() {
        return noiseStatus;
    }

    public String getOntModel() {
        return ontModel;
    }

    public CachedResponse getOntStatus() {
        return ontStatus;
    }

    public Boolean getSettingsVisible() {
        return settingsVisible;
    }

    public void setAttenuationStatus(CachedResponse attenuationStatus) {
        this.attenuationStatus = attenuationStatus;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public void setIpStatus(CachedResponse ipStatus) {
        this.ipStatus = ipStatus;
    }

    public void setLineStatus(CachedResponse lineStatus) {
        this.lineStatus = lineStatus;
    }

    @Override
    public void setModel(String model) {
        this.model = model;
    }

    public void setNoiseStatus(CachedResponse noiseStatus) {
        this.noiseStatus = noiseStatus;
    }

    public void setOntModel(String ontModel) {
        this.ontModel = ontModel;
    }

    public void setOntStatus(CachedResponse ontStatus) {
        this.ontStatus = ontStatus;
    }

    public void setSettingsVisible(Boolean settingsVisible) {
        this.settingsVisible = settingsVisible;
    }
}
