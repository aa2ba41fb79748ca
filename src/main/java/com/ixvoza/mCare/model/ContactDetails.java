/*
 * Holds the details of one contact: a contact number, a text key, a campaign and an ACD service
 * type, all as strings. It can be passed between Android components as a Parcel. All four fields
 * are written and read as strings in one fixed order, so writeToParcel and the Parcel constructor
 * must change together.
 */
package com.ixvoza.mCare.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactDetails implements Parcelable {

  public static final Creator<ContactDetails> CREATOR = new Creator<ContactDetails>() {
    @Override
    public ContactDetails createFromParcel(Parcel in) {
      return new ContactDetails(in);
    }

    @Override
    public ContactDetails[] newArray(int size) {
      return new ContactDetails[size];
    }
  };

  protected String acdServiceType;

  protected String campaign;

  protected String contactNumber;

  protected String textKey;

  public ContactDetails() {
  }

  /**
   * The read order must mirror writeToParcel exactly, because a Parcel is read back by position,
   * not by name.
   */
  protected ContactDetails(Parcel in) {
    acdServiceType = in.readString();
    campaign = in.readString();
    contactNumber = in.readString();
    textKey = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public String getAcdServiceType() {
    return acdServiceType;
  }

  public String getCampaign() {
    return campaign;
  }

  public String getContactNumber() {
    return contactNumber;
  }

  public String getTextKey() {
    return textKey;
  }

  public void setAcdServiceType(String acdServiceType) {
    this.acdServiceType = acdServiceType;
  }

  public void setCampaign(String campaign) {
    this.campaign = campaign;
  }

  public void setContactNumber(String contactNumber) {
    this.contactNumber = contactNumber;
  }

  public void setTextKey(String textKey) {
    this.textKey = textKey;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // A field added here must also be read at the same position in the Parcel constructor, or
    // every field after it shifts.
    dest.writeString(acdServiceType);
    dest.writeString(campaign);
    dest.writeString(contactNumber);
    dest.writeString(textKey);
  }
}
