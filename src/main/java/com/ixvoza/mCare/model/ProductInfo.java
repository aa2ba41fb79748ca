/*
 * Holds the description of a product: id, names, description text, image URL, an activation type
 * with a detail string, a class name and an integer subscription price. It is Serializable. The
 * class name is stored raw and converted to a ProductType only when getClassNameEnum is called.
 * The activation type is converted from a string on entry, and an unparsable value is reduced to
 * _UNKNOWN.
 */
package com.ixvoza.mCare.model;

import static com.ixvoza.mCare.utils.debug.AppLogger.LogCategory.MCARE;

import com.ixvoza.mCare.model.types.ActivationType;
import com.ixvoza.mCare.model.types.ProductType;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.io.Serializable;

public class ProductInfo implements Serializable {

  protected ActivationType activationType;

  protected String activationTypeDetail;

  protected String className;

  protected String description;

  protected String id;

  protected String imageUrl;

  protected String name;

  protected String shortName;

  /**
   * A primitive int, so an unset price reads as 0.
   */
  protected int subscriptionPrice;

  public ActivationType getActivationType() {
    return activationType;
  }

  public String getActivationTypeDetail() {
    return activationTypeDetail;
  }

  public String getClassName() {
    return className;
  }

  public ProductType getClassNameEnum() {
    // Parses on every call and keeps no result. The stored className is never changed.
    return ProductType.fromString(className);
  }

  public String getDescription() {
    return description;
  }

  public String getId() {
    return id;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public String getName() {
    return name;
  }

  public String getShortName() {
    return shortName;
  }

  public int getSubscriptionPrice() {
    return subscriptionPrice;
  }

  /**
   * The setter takes a String but the field and getter use ActivationType, so a value set here is
   * returned as the parsed enum, never as the original string.
   */
  public void setActivationType(String activationType) {
    // stays _UNKNOWN when the value is missing or cannot be parsed;
    // an empty string is looked up as "empty"
    this.activationType = ActivationType._UNKNOWN;
    if (activationType != null) {
      if (activationType.equals("")) {
        activationType = "empty";
      }
      try {
        // Any exception from the parse, not only a bad name, leaves the preset _UNKNOWN in place
        // and logs a warning.
        this.activationType = ActivationType.fromString(activationType);
      } catch (Exception error) {
        AppLogger.logWarning(MCARE, "Highlight - setActivationType - Can't cast ActivationType from: " + activationType);
      }
    }
  }

  public void setClassName(String className) {
    this.className = className;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setShortName(String shortName) {
    this.shortName = shortName;
  }

  public void setSubscriptionPrice(int subscriptionPrice) {
    this.subscriptionPrice = subscriptionPrice;
  }
}
