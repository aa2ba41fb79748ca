package com.ixvoza.netperform.tariff;

import androidx.annotation.NonNull;

/**
 * Tariff information item for data.
 */
public class TariffInfoData extends TariffInfo {

    /**
     * Each field stays null until its setter runs, and null fields are left out of the payload.
     * None of these fields take part in equals, so data items that differ only here are
     * deduplicated as one.
     */
    private Long totalBytes = null;
    private Long usedBytes = null;
    private Long maximumBitRateDownload = null;
    private Long maximumBitRateUpload = null;
    private Boolean throttled = null;

    /**
     * Constructor.
     */
    public TariffInfoData(ContractType type, ContractRegion region) {
        super(type, region);

        // Set after super(), so every data item serialises with type code 1.
        tariffType = TariffType.DATA;
    }

    /**
     * Sets the total data bytes available for this tariff.
     * @param  value the total bytes
     * @return reference on current object - for enabling method chaining.
     */
    public TariffInfoData setTotalBytes(long value)
    {
        this.totalBytes = value;
        return this;
    }

    /**
     * Sets the amount of data already used.
     * @param  value the used bytes
     * @return reference on current object - for enabling method chaining.
     */
    public TariffInfoData setUsedBytes(long value)
    {
        this.usedBytes = value;
        return this;
    }

    /**
     * Sets the maximum download speed allowed in this tariff (specified in bits per second).
     * @param  value the download speed (bps)
     * @return reference on current object - for enabling method chaining.
     */
    public TariffInfoData setMaximumBitRateDownload(long value)
    {
        this.maximumBitRateDownload = value;
        return this;
    }

    /**
     * Sets the maximum upload speed allowed in this tariff (specified in bits per second).
     * @param  value the upload speed (bps)
     * @return reference on current object - for enabling method chaining.
     */
    public TariffInfoData setMaximumBitRateUpload(long value)
    {
        this.maximumBitRateUpload = value;
        return this;
    }

    /**
     * Sets information about whether the throughput has been capped.
     * @param  value true if the line is throttled, otherwise false
     * @return reference on current object - for enabling method chaining.
     */
    public TariffInfoData setThrottled(boolean value)
    {
        this.throttled = value;
        return this;
    }

    // Public getters

    /**
     * Returns the total data bytes available for this tariff.
     */
    public Long getTotalBytes()
    {
        // Null until setTotalBytes() is called, as for every getter in this class.
        return this.totalBytes;
    }

    /**
     * Returns the amount of data already used.
     */
    public Long getUsedBytes()
    {
        return this.usedBytes;
    }

    /**
     * Returns the maximum download speed allowed in this tariff (specified in bits per second).
     */
    public Long getMaximumBitRateDownload()
    {
        return this.maximumBitRateDownload;
    }

    /**
     * Returns the maximum upload speed allowed in this tariff (specified in bits per second).
     */
    public Long getMaximumBitRateUpload()
    {
        return this.maximumBitRateUpload;
    }

    /**
     * Returns information about whether the throughput has been capped.
     */
    public boolean isThrottled()
    {
        return this.throttled;
    }

    // Internal

    @Override
    void appendTo(@NonNull StringBuilder strB)
    {
        // The common fields are written first, then these keys in fixed order: tB, uB, capdl,
        // capul, thr.
        super.appendTo(strB);

        if (this.totalBytes != null)
        {
            strB.append("tB{").append(String.valueOf(this.totalBytes)).append("}");
        }

        if (this.usedBytes != null)
        {
            strB.append("uB{").append(String.valueOf(this.usedBytes)).append("}");
        }

        if (this.maximumBitRateDownload != null)
        {
            strB.append("capdl{").append(String.valueOf(this.maximumBitRateDownload)).append("}");
        }

        if (this.maximumBitRateUpload != null)
        {
            strB.append("capul{").append(String.valueOf(this.maximumBitRateUpload)).append("}");
        }

        if (this.throttled != null)
        {
            // Throttled is sent as 1 or 0, not as true or false.
            strB.append("thr{").append(this.throttled ? "1" : "0").append("}");
        }
    }
}
