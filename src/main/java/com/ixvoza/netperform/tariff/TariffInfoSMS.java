package com.ixvoza.netperform.tariff;

import androidx.annotation.NonNull;

/**
 * Tariff information item for SMS.
 */
public class TariffInfoSMS extends TariffInfo {

    /**
     * Counts stay null until set, and unset counts are omitted from the payload. They play no part
     * in equals, so TariffCollector treats items that differ only here as duplicates.
     */
    private Integer totalMessagesSent = null;
    private Integer usedMessagesSent = null;
    private Integer totalMessagesReceived = null;
    private Integer usedMessagesReceived = null;

    /**
     * Constructor.
     */
    public TariffInfoSMS(ContractType type, ContractRegion region) {
        super(type, region);

        // Set after super(), so every SMS item serialises with type code 2.
        tariffType = TariffType.SMS;
    }

    /**
     * The total number of messages the user is able to receive under the current tariff.
     * @param value the message count
     * @return reference on current object - for enabling method chaining.
     */
    public TariffInfoSMS setTotalMessagesReceived(int value)
    {
        this.totalMessagesReceived = value;
        return this;
    }

    /**
     * The total number of messages the user is able to send under the current tariff.
     * @param value the message count
     * @return reference on current object - for enabling method chaining.
     */
    public TariffInfoSMS setTotalMessagesSent(int value)
    {
        this.totalMessagesSent = value;
        return this;
    }

    /**
     * The total messages sent in this billing period.
     * @param value the message count
     * @return reference on current object - for enabling method chaining.
     */
    public TariffInfoSMS setUsedMessagesSent(int value)
    {
        this.usedMessagesSent = value;
        return this;
    }

    /**
     * The total messages received in this period.
     * @param value the message count
     * @return reference on current object - for enabling method chaining.
     */
    public TariffInfoSMS setUsedMessagesReceived(int value)
    {
        this.usedMessagesReceived = value;
        return this;
    }

    // Public getters

    /**
     * Returns the total number of messages the user is able to send under the current tariff.
     */
    public Integer getTotalMessagesSent()
    {
        // Null until setTotalMessagesSent() is called, as for every getter in this class.
        return this.totalMessagesSent;
    }

    /**
     * Returns the total messages sent in this billing period.
     */
    public Integer getUsedMessagesSent()
    {
        return this.usedMessagesSent;
    }

    /**
     * Returns the total number of messages the user is able to receive under the current tariff.
     */
    public Integer getTotalMessagesReceived()
    {
        return this.totalMessagesReceived;
    }

    /**
     * Returns the total messages received in this period.
     */
    public Integer getUsedMessagesReceived()
    {
        return this.usedMessagesReceived;
    }

    // Internal

    @Override
    void appendTo(@NonNull StringBuilder strB)
    {
        // The common fields are written first, then these keys in fixed order: tMs, uMs, tMr, uMr.
        super.appendTo(strB);

        if (this.totalMessagesSent != null)
        {
            strB.append("tMs{").append(String.valueOf(this.totalMessagesSent)).append("}");
        }

        if (this.usedMessagesSent != null)
        {
            strB.append("uMs{").append(String.valueOf(this.usedMessagesSent)).append("}");
        }

        if (this.totalMessagesReceived != null)
        {
            strB.append("tMr{").append(String.valueOf(this.totalMessagesReceived)).append("}");
        }

        if (this.usedMessagesReceived != null)
        {
            strB.append("uMr{").append(String.valueOf(this.usedMessagesReceived)).append("}");
        }
    }
}
