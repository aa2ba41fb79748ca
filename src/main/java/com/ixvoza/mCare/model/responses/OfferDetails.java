/*
 * Read-only holder for one offer's texts, dates, product name and state. It has no setters and no
 * constructor arguments, so its private fields can only be filled from outside by reflection. Its
 * getters return the stored values unchanged.
 */
package com.ixvoza.mCare.model.responses;

public  final class OfferDetails {
    /**
     * currentValue, maxValue and position are typed Void, so the only value they can hold is null.
     */
    private Void currentValue;
    private String description;
    /**
     * Dates are kept as raw strings; nothing here parses them or checks a format.
     */
    private String endDate;
    private String internalType;
    private String longDescription;
    private Void maxValue;
    private Void position;
    private String productName;
    /**
     * The selectable start and end dates are stored apart from startDate and endDate, and nothing
     * here relates the two pairs.
     */
    private String selectableEndDate;
    private String selectableStartDate;
    private String startDate;
    private String state;
    private String subtitle;
    private String title;

    public final Void getCurrentValue() {
        return this.currentValue;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getEndDate() {
        return this.endDate;
    }

    public final String getInternalType() {
        return this.internalType;
    }

    public final String getLongDescription() {
        return this.longDescription;
    }

    public final Void getMaxValue() {
        return this.maxValue;
    }

    public final Void getPosition() {
        return this.position;
    }

    public final String getProductName() {
        return this.productName;
    }

    public final String getSelectableEndDate() {
        return this.selectableEndDate;
    }

    public final String getSelectableStartDate() {
        return this.selectableStartDate;
    }

    public final String getStartDate() {
        return this.startDate;
    }

    public final String getState() {
        return this.state;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final String getTitle() {
        return this.title;
    }
}
