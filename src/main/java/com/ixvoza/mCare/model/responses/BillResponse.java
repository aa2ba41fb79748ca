/*
 * Holds the data for one bill: display texts, payment details, grouped and total lines, and two
 * PDF strings, next to the inherited BaseResponse status. Every member is a plain accessor, and
 * nothing here checks or derives a value, so the fields are only as consistent as the data that
 * fills them.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.BillDetailGroupedInfo;
import com.ixvoza.mCare.model.BillDetailPaymentInfo;
import com.ixvoza.mCare.model.BillDetailTotals;
import com.ixvoza.mCare.model.BillFormatUpdate;
import com.ixvoza.mCare.model.GenericText;

import java.util.List;

public final class BillResponse extends BaseResponse {

    /**
     * Like every object field here, this stays null until it is set, so callers must check before
     * use.
     */
    private GenericText accountAccessDisclaimer;
    /**
     * The amount is held as display text, while value holds a separate int. Nothing in this class
     * keeps the two in step, so setting one does not change the other.
     */
    private GenericText amount;
    private BillFormatUpdate billFormatUpdateInfo;
    /**
     * The two PDF fields are plain strings, each set and read on its own; this class does not load
     * or check them.
     */
    private String detailsPagePDF;
    private String firstPagePDF;
    /**
     * The setter stores the list reference it is given, and the getter hands back that same list,
     * so a change made through either one shows up in this response.
     */
    private List<BillDetailGroupedInfo> groupedInfo;
    private GenericText interval;
    private BillDetailPaymentInfo paymentInfo;
    private GenericText title;
    /**
     * Holds a reference to the list the caller passed, just like groupedInfo, and no copy is made.
     */
    private List<BillDetailTotals> totalsInfo;
    /**
     * A primitive int, so an unset value reads as 0, not null, and cannot be told apart from a
     * real zero.
     */
    private int value;

    public final GenericText getAccountAccessDisclaimer() {
        return this.accountAccessDisclaimer;
    }

    public final GenericText getAmount() {
        return this.amount;
    }

    public final BillFormatUpdate getBillFormatUpdateInfo() {
        return this.billFormatUpdateInfo;
    }

    public final String getDetailsPagePDF() {
        return this.detailsPagePDF;
    }

    public final String getFirstPagePDF() {
        return this.firstPagePDF;
    }

    public final List<BillDetailGroupedInfo> getGroupedInfo() {
        return this.groupedInfo;
    }

    public final GenericText getInterval() {
        return this.interval;
    }

    public final BillDetailPaymentInfo getPaymentInfo() {
        return this.paymentInfo;
    }

    public final GenericText getTitle() {
        return this.title;
    }

    public final List<BillDetailTotals> getTotalsInfo() {
        return this.totalsInfo;
    }

    public final int getValue() {
        return this.value;
    }

    public final void setAccountAccessDisclaimer(GenericText genericText) {
        this.accountAccessDisclaimer = genericText;
    }

    public final void setAmount(GenericText genericText) {
        this.amount = genericText;
    }

    public final void setBillFormatUpdateInfo(BillFormatUpdate billFormatUpdate) {
        this.billFormatUpdateInfo = billFormatUpdate;
    }

    public final void setDetailsPagePDF(String str) {
        this.detailsPagePDF = str;
    }

    public final void setFirstPagePDF(String str) {
        this.firstPagePDF = str;
    }

    public final void setGroupedInfo(List<BillDetailGroupedInfo> list) {
        this.groupedInfo = list;
    }

    public final void setInterval(GenericText genericText) {
        this.interval = genericText;
    }

    public final void setPaymentInfo(BillDetailPaymentInfo billDetailPaymentInfo) {
        this.paymentInfo = billDetailPaymentInfo;
    }

    public final void setTitle(GenericText genericText) {
        this.title = genericText;
    }

    public final void setTotalsInfo(List<BillDetailTotals> list) {
        this.totalsInfo = list;
    }

    public final void setValue(int i) {
        this.value = i;
    }
}
