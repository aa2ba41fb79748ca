/*
 * Callbacks for thermal, power-save and device-idle changes; PowerStateObserver sends both idle
 * kinds through onDeviceIdleChanged.
 */
package com.tm.observer;

import com.tm.monitoring.battery.DozeMode;
import com.tm.monitoring.battery.PowerSaveMode;
import com.tm.monitoring.battery.ThermalStatus;

public interface BatteryListener {

    void onThermalChanged(ThermalStatus status);

    void onPowerSaveChanged(PowerSaveMode surveillanceMode);

    void onDeviceIdleChanged(DozeMode surveillanceMode);
}
