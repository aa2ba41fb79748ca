/*
 * Holds one usage counter, either part of the plan or an add-on. It keeps the quantities consumed,
 * remaining and allowed, the overage and renewal data, and the lists of texts and add-on offers
 * tied to the counter. getCounterTitleTextKey composes a dotted text key from the counter's kind
 * and its optional traffic type, network type and id. It then passes that key to the Session for
 * the display string. isInPlan is the negation of addon and decides which key shape is built.
 */
package com.ixvoza.mCare.model;

import static com.ixvoza.mCare.utils.debug.AppLogger.LogCategory.MCARE;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.model.types.NetworkType;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.Date;
import java.util.List;

public class UsageCounter {

  /**
   * False means in plan. This flag alone decides between the in-plan key and the add-on key.
   */
  protected boolean addon;

  protected int activatedQuantity;

  protected int consumed;

  protected List<PriceOffer> counterAddons;

  protected List<GenericText> counterTexts;

  protected String description;

  protected List<GenericText> footerTexts;

  protected boolean hasLimit;

  protected List<GenericText> homepageCountersTexts;

  protected String iconNormal;

  protected String iconPressed;

  /**
   * Used in the title key only for add-on counters, trimmed and lowercased.
   */
  protected String id;

  protected boolean increasing;

  private boolean locked;

  protected int maxAllowed;

  /**
   * Kept raw. It is trimmed and lowercased for the title key, and parsed by getNetworkDataType on
   * each call.
   */
  protected String networkType;

  protected String originalId;

  protected boolean overage;

  protected int overageEntitlement;

  protected boolean renewFlag;

  protected int remaining;

  protected Date renewDate;

  /**
   * Kept raw. The title key uses it trimmed and lowercased, and only for in-plan counters.
   */
  protected String trafficType;

  protected String unitOfMeasure;

  protected Date updateTime;

  public UsageCounter() {
  }

  public int getActivatedQuantity() {
    return activatedQuantity;
  }

  public int getConsumed() {
    return consumed;
  }

  public List<PriceOffer> getCounterAddons() {
    return counterAddons;
  }

  public List<GenericText> getCounterTexts() {
    return counterTexts;
  }

  // Builds the title text key from the counter's kind and its optional parts and looks it up
  public String getCounterTitleTextKey(@NonNull Session session) {
    // Example: for an in-plan counter with trafficType " Data " and networkType "4G", the key
    // becomes texts.inplan.name.data.4g. For an add-on counter with no network type and id "X1",
    // it becomes texts.addons.name.x1.
    StringBuilder key = new StringBuilder();
    if (isInPlan()) {
      // mandatory part
      key.append("texts.inplan.name");
      // optional part: traffic type
      if (!TextUtils.isEmpty(trafficType) && !trafficType.trim().isEmpty()) {
        key.append(".").append(trafficType.trim().toLowerCase());
      } else {
        AppLogger.logWarning(MCARE, "trafficType is empty");
      }
      // optional part: network type
      if (!TextUtils.isEmpty(networkType) && !networkType.trim().isEmpty()) {
        key.append(".").append(networkType.trim().toLowerCase());
      } else {
        AppLogger.logWarning(MCARE, "networkType is empty");
      }
    } else {
      // mandatory part
      key.append("texts.addons.name");
      // optional part: network type
      if (!TextUtils.isEmpty(networkType) && !networkType.trim().isEmpty()) {
        key.append(".").append(networkType.trim().toLowerCase());
      } else {
        AppLogger.logWarning(MCARE, "networkType is empty");
      }
      // optional part: id
      if (!TextUtils.isEmpty(id) && !id.trim().isEmpty()) {
        key.append(".").append(id.trim().toLowerCase());
      } else {
        AppLogger.logWarning(MCARE, "id is empty");
      }
    }
    // The composed key is passed to the session as built, even when every optional part was
    // missing.
    return session.getStringOrKey(key.toString());
  }

  public String getDescription() {
    return description;
  }

  public List<GenericText> getFooterTexts() {
    return footerTexts;
  }

  public List<GenericText> getHomepageCountersTexts() {
    return homepageCountersTexts;
  }

  public String getIconNormal() {
    return iconNormal;
  }

  public String getIconPressed() {
    return iconPressed;
  }

  public String getId() {
      return id;
  }

  public int getMaxAllowed() {
    return maxAllowed;
  }

  @JsonIgnore public NetworkType getNetworkDataType() {
      // Parses on every call, so Jackson is kept from treating the parsed value as a separate JSON
      // property.
      return NetworkType.fromString(networkType);
  }

  public String getNetworkType() {
    return networkType;
  }

  public String getOriginalId() {
    return originalId;
  }

  public int getOverageEntitlement() {
    return overageEntitlement;
  }

  public int getRemaining() {
    return remaining;
  }

  public Date getRenewDate() {
    return renewDate;
  }

  /**
   * This lowercases without trimming. It returns null when trafficType was never
   * set.
   */
  public String getTrafficType() {
    return trafficType == null ? null : trafficType.toLowerCase();
  }

  public String getUnitOfMeasure() {
    return unitOfMeasure;
  }

  public Date getUpdateTime() {
    return updateTime;
  }

  public boolean isAddon() {
    return addon;
  }

  public boolean isHasLimit() {
    return hasLimit;
  }

  @JsonIgnore public boolean isInPlan() {
    // Derived from addon, with no separate field. The JsonIgnore keeps it out of the JSON.
    return !addon;
  }

  public boolean isIncreasing() {
    return increasing;
  }

  public boolean isLocked() {
    return locked;
  }

  public boolean isOverage() {
    return overage;
  }

  public boolean isRenewFlag() {
    return renewFlag;
  }

  public void setAddon(boolean addon) {
    this.addon = addon;
  }

  public void setConsumed(int consumed) {
    this.consumed = consumed;
  }

  public void setCounterAddons(List<PriceOffer> counterAddons) {
    this.counterAddons = counterAddons;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setFooterTexts(List<GenericText> footerTexts) {
    this.footerTexts = footerTexts;
  }

  public void setHasLimit(boolean hasLimit) {
    this.hasLimit = hasLimit;
  }

  public void setHomepageCountersTexts(List<GenericText> homepageCountersTexts) {
    this.homepageCountersTexts = homepageCountersTexts;
  }

  public void setIconNormal(String iconNormal) {
    this.iconNormal = iconNormal;
  }

  public void setIconPressed(String iconPressed) {
    this.iconPressed = iconPressed;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setIncreasing(boolean increasing) {
    this.increasing = increasing;
  }

  public void setLocked(boolean locked) {
    this.locked = locked;
  }

  public void setMaxAllowed(int maxAllowed) {
    this.maxAllowed = maxAllowed;
  }

  public void setNetworkType(String networkType) {
    this.networkType = networkType;
  }

  public void setOriginalId(String originalId) {
    this.originalId = originalId;
  }

  public void setOverage(boolean overage) {
    this.overage = overage;
  }

  public void setRemaining(int remaining) {
    this.remaining = remaining;
  }

  public void setRenewDate(Date renewDate) {
    this.renewDate = renewDate;
  }

  public void setRenewFlag(boolean renewFlag) {
    this.renewFlag = renewFlag;
  }

  public void setTrafficType(String trafficType) {
    this.trafficType = trafficType;
  }

  public void setUnitOfMeasure(String unitOfMeasure) {
    this.unitOfMeasure = unitOfMeasure;
  }

  public void setUpdateTime(Date updateTime) {
    this.updateTime = updateTime;
  }
}
