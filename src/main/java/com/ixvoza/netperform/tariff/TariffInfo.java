/*
 * Base for tariff items of voice, data or SMS kind. It holds contract type, region, an optional
 * name and billing-cycle dates, and serialises them as brace-delimited key{value} fields for a
 * tariff payload. Subclass constructors set tariffType, and their appendTo overrides call this
 * version first and then add their own fields. Setters return this so calls can be chained. equals
 * and hashCode use type, region, contract type and name but not the dates, which is what the
 * collector's duplicate removal relies on.
 */
package com.ixvoza.netperform.tariff;

import androidx.annotation.NonNull;
import android.util.Base64;

import com.sdk.request.DateFormatter;

import java.util.Date;

public abstract class TariffInfo {

    enum TariffType {
        /**
         * Unknown type.
         */
        UNKNOWN(-1),
        /**
         * Voice data.
         */
        VOICE(0),
        /**
         * Cellular data.
         */
        DATA(1),
        /**
         * SMS data.
         */
        SMS(2);

        TariffType(int id) {
            this.code = id;
        }

        /**
         * Returns the internal code.
         *
         */
        public int getCode() {
            return this.code;
        }

        /**
         * The internal code.
         */
        private final int code;
    }

    /**
     * Package-private so subclass constructors can overwrite it; otherwise it stays UNKNOWN, which
     * serialises as -1.
     */
    TariffType tariffType = TariffType.UNKNOWN;
    private String tariffName = null;
    private ContractType contractType = ContractType.UNKNOWN;
    private ContractRegion contractRegion = ContractRegion.UNKNOWN;
    private Date billingCycleStart = null;
    private Date billingCycleEnd = null;

    /**
     * Constructor.
     */
    public TariffInfo(ContractType type, ContractRegion region)
    {
        // No null check is made here; a null type or region makes appendTo throw a
        // NullPointerException, which addTariffInformation catches and turns into false.
        this.contractType = type;
        this.contractRegion = region;
    }

    /**
     * Sets the tariff name.
     */
    public TariffInfo setTariffName(String value)
    {
        this.tariffName = value;
        return this;
    }

    /**
     * Sets the start of the billing cycle corresponding to this tariff.
     * @param  value the billing cycle start
     * @return reference on current object - for enabling method chaining.
     */
    public TariffInfo setBillingCycleStart(Date value)
    {
        this.billingCycleStart = value;
        return this;
    }

    /**
     * Sets the end of the billing cycle corresponding to this tariff.
     * @param  value the billing cycle end date
     * @return reference on current object - for enabling method chaining.
     */
    public TariffInfo setBillingCycleEnd(Date value)
    {
        this.billingCycleEnd = value;
        return this;
    }

    // Public getters

    public TariffType getTariff() {
        return this.tariffType;
    }

    public String getTariffName() {
        return this.tariffName;
    }

    public ContractType getContractType() {
        return this.contractType;
    }

    public ContractRegion getContractRegion() {
        return this.contractRegion;
    }

    public Date getBillingCycleStart() {
        return this.billingCycleStart;
    }

    public Date getBillingCycleEnd() {
        return this.billingCycleEnd;
    }

    // Internal

    void appendTo(@NonNull StringBuilder strB)
    {
        if (strB == null)
        {
            // Intentionally do not throw here.
            return;
        }

        // These three keys are always written, in this order, as integer codes, e.g.
        // type{1}ctType{0}ctRegion{-1} for a data item with unknown region.
        strB.append("type{").append(String.valueOf(this.tariffType.getCode())).append("}");
        strB.append("ctType{").append(String.valueOf(this.contractType.toInteger())).append("}");
        strB.append("ctRegion{").append(String.valueOf(this.contractRegion.toInteger())).append("}");

        // Optional fields are emitted only when set; an absent name or date leaves out the key
        // entirely rather than writing an empty one.
        if (this.tariffName != null)
        {
            strB.append("name{").append(getEncodedName()).append("}");
        }

        if (this.billingCycleStart != null)
        {
            strB.append("sTs{").append(DateFormatter.format(this.billingCycleStart)).append("}");
        }

        if (this.billingCycleEnd != null)
        {
            strB.append("eTs{").append(DateFormatter.format(this.billingCycleEnd)).append("}");
        }
    }

    private String getEncodedName()
    {
        if (this.tariffName == null) return "";

        // Maximum 50 characters.
        String nameNormalized = this.tariffName.length() > 50 ?
                this.tariffName.substring(0, 50) :
                this.tariffName;

        // The name is cut to its first 50 chars and encoded from the platform default charset
        // bytes. The Base64 alphabet has no braces, and NO_WRAP adds no line breaks, so the value
        // cannot disturb the field delimiters.
        return Base64.encodeToString(nameNormalized.getBytes(), Base64.NO_WRAP);
    }

    @Override
    public boolean equals(Object another)
    {
        if (another instanceof TariffInfo)
        {
            final TariffInfo anotherTariff = (TariffInfo)another;

            // Enum fields compare by identity, which is exact for enum constants; names compare
            // with equals, and two null names count as equal.
            return
                anotherTariff.tariffType == tariffType &&
                anotherTariff.contractRegion == contractRegion &&
                anotherTariff.contractType == contractType &&
                (anotherTariff.tariffName == null ? tariffName == null : anotherTariff.tariffName.equals(tariffName));
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        // Combines the same four fields as equals with the usual 31 multiplier, so equal items
        // always get equal hashes.
        int result = tariffType != null ? tariffType.hashCode() : 0;
        result = 31 * result + (tariffName != null ? tariffName.hashCode() : 0);
        result = 31 * result + (contractType != null ? contractType.hashCode() : 0);
        result = 31 * result + (contractRegion != null ? contractRegion.hashCode() : 0);

        return result;
    }

    /**
     * appendTo sends the integer values, not the constant names, so these numbers must stay
     * stable.
     */
    public enum ContractType {
        UNKNOWN(-1),
        /**
         * Prepaid.
         */
        PREPAID(0),
        /**
         * Contract.
         */
        POSTPAID(1);

        private final int value;

        ContractType(int value)
        {
            this.value = value;
        }

        public int toInteger() { return this.value; }
    }

    public enum ContractRegion {
        UNKNOWN(-1),
        /**
         * National.
         */
        NATIONAL(0),
        /**
         * Roaming.
         */
        ROAMING(1);

        private final int value;

        ContractRegion(int value)
        {
            this.value = value;
        }

        public int toInteger() { return this.value; }
    }
}
