/*
 * Groups three payment settings, a credit card automatic payment, a direct debit and e-bill
 * settings, each in its own field that can be set or left null independently.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.BillSettings;
import com.ixvoza.mCare.model.BillingSettingsAutomaticPayment;
import com.ixvoza.mCare.model.DirectDebit;

public class PaymentMethodsResponse2 extends BaseResponse {
    private BillingSettingsAutomaticPayment creditCardInfo;
    private DirectDebit directDebitInfo;
    private BillSettings eBillInfo;

    public BillingSettingsAutomaticPayment getCreditCardInfo() {
        return this.creditCardInfo;
    }

    public DirectDebit getDirectDebitInfo() {
        return this.directDebitInfo;
    }

    /**
     * Named geteBillInfo and seteBillInfo after the field eBillInfo; callers must use this
     * spelling.
     */
    public BillSettings geteBillInfo() {
        return this.eBillInfo;
    }

    public void setCreditCardInfo(BillingSettingsAutomaticPayment creditCardInfo) {
        this.creditCardInfo = creditCardInfo;
    }

    public void setDirectDebitInfo(DirectDebit directDebitInfo) {
        this.directDebitInfo = directDebitInfo;
    }

    public void seteBillInfo(BillSettings eBillInfo) {
        this.eBillInfo = eBillInfo;
    }
}
