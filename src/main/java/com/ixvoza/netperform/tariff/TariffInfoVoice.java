package com.ixvoza.netperform.tariff;

import androidx.annotation.NonNull;

/**
 * Tariff information item for voice.
 */
public class TariffInfoVoice extends TariffInfo {

    /**
     * Minutes stay null until set, and unset values are omitted from the payload. They play no
     * part in equals, so voice items that differ only here count as duplicates.
     */
    private Integer totalMinutesOutgoing = null;
    private Integer usedMinutesOutgoing = null;
    private Integer totalMinutesIncoming = null;
    private Integer usedMinutesIncoming = null;

    /**
     * Constructor.
     */
    public TariffInfoVoice(ContractType type, ContractRegion region) {
        super(type, region);

        // Set after super(), so every voice item serialises with type code 0.
        tariffType = TariffType.VOICE;
    }

    /**
     * The total number of outgoing minutes available during the billing period.
     * @param value the outgoing minutes count
     * @return reference on current object - for enabling method chaining.
     */
    public TariffInfoVoice setTotalMinutesOutgoing(int value) {
        totalMinutesOutgoing = value;
        return this;
    }

    /**
     * The total number of minutes of outgoing voice used in this billing cycle
     * @param value the outgoing minutes count
     * @return reference on current object - for enabling method chaining.
     */
    public TariffInfoVoice setUsedMinutesOutgoing(int value) {
        usedMinutesOutgoing = value;
        return this;
    }

    /**
     * The total number of incoming minutes available during the billing period.
     * @param value the incoming minutes count
     * @return reference on current object - for enabling method chaining.
     */
    public TariffInfoVoice setTotalMinutesIncoming(int value) {
        totalMinutesIncoming = value;
        return this;
    }

    /**
     * The total number of minutes of incoming voice used in this billing cycle
     * @param value the incoming minutes count
     * @return reference on current object - for enabling method chaining.
     */
    public TariffInfoVoice setUsedMinutesIncoming(int value) {
        usedMinutesIncoming = value;
        return this;
    }

    // Public getters

    /**
     * Returns the total number of outgoing minutes available during the billing period.
     */
    public Integer getTotalMinutesOutgoing() {
        // Null until setTotalMinutesOutgoing() is called, as for every getter in this class.
        return this.totalMinutesOutgoing;
    }

    /**
     * Returns the total number of minutes of outgoing voice used in this billing cycle
     */
    public Integer getUsedMinutesOutgoing() {
        return this.usedMinutesOutgoing;
    }

    /**
     * Returns the total number of incoming minutes available during the billing period.
     */
    public Integer getTotalMinutesIncoming() {
        return this.totalMinutesIncoming;
    }

    /**
     * Returns the total number of minutes of incoming voice used in this billing cycle
     */
    public Integer getUsedMinutesIncoming() {
        return this.usedMinutesIncoming;
    }

    // Internal

    @Override
    void appendTo(@NonNull StringBuilder strB)
    {
        // The common fields are written first, then tMo and uMo for outgoing minutes and tMt and
        // uMt for incoming minutes, in that order.
        super.appendTo(strB);

        if (this.totalMinutesOutgoing != null)
        {
            strB.append("tMo{").append(String.valueOf(this.totalMinutesOutgoing)).append("}");
        }

        if (this.usedMinutesOutgoing != null)
        {
            strB.append("uMo{").append(String.valueOf(this.usedMinutesOutgoing)).append("}");
        }

        if (this.totalMinutesIncoming != null)
        {
            strB.append("tMt{").append(String.valueOf(this.totalMinutesIncoming)).append("}");
        }

        if (this.usedMinutesIncoming != null)
        {
            strB.append("uMt{").append(String.valueOf(this.usedMinutesIncoming)).append("}");
        }
    }
}
