/*
 * Mutable holder for one loyalty points balance: counts of available, assigned, expiring and used
 * points, the period those counts cover, an expiration date and a list of current contracts. Every
 * member is a plain getter or setter with no computation, so no value is derived from another; for
 * example, availablePoints is not recalculated when assignedPoints changes.
 */
package com.ixvoza.mCare.model;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LoyaltyPoints {

    /**
     * Fields are protected, so subclasses and classes in this package can change them directly
     * without going through the setters.
     */
    protected int availablePoints;
    protected int duration;
    protected Date startDate;
    protected Date endDate;
    protected int usedPointsLastPeriod;
    protected int usedPointsLastCycle;
    /**
     * The int counts default to 0, so a count that was never set cannot be told apart from a real
     * zero.
     */
    protected int assignedPoints;
    protected int pointsToExpire;
    /**
     * Unlike the other dates, which are Date values, the expiration date is a Calendar, so callers
     * convert between the two themselves.
     */
    protected Calendar expirationDate;
    protected String nameType;
    protected Date creationDate;
    /**
     * Elements are typed Object, so readers must check and cast each contract themselves.
     */
    protected List<Object> currentContracts;
    protected int lastPeriodPoints;

    /**
     * Gets the value of the availablePoints property.
     *
     */
    public int getAvailablePoints() {
        return availablePoints;
    }

    public int getDuration() {
        return duration;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public int getUsedPointsLastPeriod() {
        return usedPointsLastPeriod;
    }

    public int getUsedPointsLastCycle() {
        return usedPointsLastCycle;
    }

    public int getAssignedPoints() {
        return assignedPoints;
    }

    public int getPointsToExpire() {
        return pointsToExpire;
    }

    public Calendar getExpirationDate() {
        return expirationDate;
    }

    public String getNameType() {
        return nameType;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it show up in this
     * object; it is null until set.
     */
    public List<Object> getCurrentContracts() {
        return currentContracts;
    }

    public int getLastPeriodPoints() {
        return lastPeriodPoints;
    }

    public void setAssignedPoints(int assignedPoints) {
        this.assignedPoints = assignedPoints;
    }

    public void setAvailablePoints(int availablePoints) {
        this.availablePoints = availablePoints;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public void setCurrentContracts(List<Object> currentContracts) {
        this.currentContracts = currentContracts;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setExpirationDate(Calendar expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setLastPeriodPoints(int lastPeriodPoints) {
        this.lastPeriodPoints = lastPeriodPoints;
    }

    public void setNameType(String nameType) {
        this.nameType = nameType;
    }

    public void setPointsToExpire(int pointsToExpire) {
        this.pointsToExpire = pointsToExpire;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setUsedPointsLastCycle(int usedPointsLastCycle) {
        this.usedPointsLastCycle = usedPointsLastCycle;
    }

    public void setUsedPointsLastPeriod(int usedPointsLastPeriod) {
        this.usedPointsLastPeriod = usedPointsLastPeriod;
    }
}
