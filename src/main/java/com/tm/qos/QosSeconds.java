/*
 * Immutable-in-use value holding one day's service totals in whole seconds, split into full
 * service, limited service, no service and radio powered off. The tracker builds one per day from
 * its millisecond counters, and the getters feed the percentage and the report strings.
 */
package com.tm.qos;

//seconds accumulator
public class QosSeconds {
    private int fullServiceSeconds;
    private int limitedServiceSeconds;
    private int noServiceSeconds;
    private int powerOffSeconds;


    public QosSeconds() {
        this(0, 0, 0, 0);
    }

    public int getLimitedServiceSeconds() {
        return limitedServiceSeconds;
    }

    public int getFullServiceSeconds() {
        return fullServiceSeconds;
    }

    public int getNoServiceSeconds() {
        return noServiceSeconds;
    }

    /**
     * Seconds spent with the radio powered off.
     *
     * @return seconds
     */
    public int getPowerOffSeconds() {
        return powerOffSeconds;
    }

    @Override
    public String toString() {
        return "FS=" + fullServiceSeconds + "s; LS=" + limitedServiceSeconds + "s; NS=" + noServiceSeconds + "s; PowerOff=" + powerOffSeconds + "s";
    }

    /**
     * Argument order is full, limited, no service, power off; the tracker passes its in-service,
     * emergency-only, out-of-service and power-off counters in that order.
     */
    public QosSeconds(int fullServiceSeconds, int limitedServiceSeconds, int noServiceSeconds, int powerOffSeconds) {
        this.fullServiceSeconds = fullServiceSeconds;
        this.limitedServiceSeconds = limitedServiceSeconds;
        this.noServiceSeconds = noServiceSeconds;
        this.powerOffSeconds = powerOffSeconds;
    }
}
