/*
 * Serializable description of a subscription offer: price, names, descriptions, activation type,
 * campaign, dates and image URLs, all kept as raw values. Three flags are stored as int and
 * exposed as boolean by testing for non-zero. The activation type string is turned into an
 * ActivationType on demand. Dates stay strings and are not parsed here.
 */
package com.ixvoza.mCare.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ixvoza.mCare.model.types.ActivationType;

import java.io.Serializable;

public class SubscriptionOffer implements Serializable {

	/**
	 * Stored as a plain long, with no unit or scale applied in this class.
	 */
	protected long subscriptionprice;
	protected String offername;
	protected String longdescription;
	protected String activationtype;
	protected String detailactivationtype;
	protected String classe;
	protected String shortdescription;
	/**
	 * visible, balancerequired and allowdeactivation are int flags: 0 means false, and any other
	 * value, for example 1 or -1, means true in their boolean getters.
	 */
	protected int visible;
	protected String shortname;
	protected String productname;
	protected int balancerequired;
	protected int allowdeactivation;
	protected String campaignname;
	protected String subscriptionenddate;
	protected String subscriptionstartdate;
	protected String image_banner;
	protected String imageurl;
	protected String imagethumburl;

	/**
	 * Not named as a bean getter, so Jackson does not see it as a property; the flag is written
	 * through setAllowdeactivation, and for example a value of 0 gives false.
	 */
	public boolean allowDeactivation() {
		return (allowdeactivation != 0);
	}

	/**
	 * Left out of JSON because it is derived from activationtype. Each call converts the string
	 * again, so a null or unknown string yields whatever ActivationType.fromString returns for it.
	 */
	@JsonIgnore
	public ActivationType getActivationTypeEnum() {
		return ActivationType.fromString(activationtype);
	}

	public String getActivationtype() {
		return activationtype;
	}

	/**
	 * Returns a boolean although the field and its setter use int; for example balancerequired = 1
	 * gives true and 0 gives false.
	 */
	public boolean getBalancerequired() {
		return (balancerequired != 0);
	}

	public String getCampaignname() {
		return campaignname;
	}

	public String getClasse() {
		return classe;
	}

	public String getDetailactivationtype() {
		return detailactivationtype;
	}

	public String getImage_banner() {
		return image_banner;
	}

	public String getImagethumburl() {
		return imagethumburl;
	}

	public String getImageurl() {
		return imageurl;
	}

	public String getLongdescription() {
		return longdescription;
	}

	public String getOffername() {
		return offername;
	}

	public String getProductname() {
		return productname;
	}

	public String getShortdescription() {
		return shortdescription;
	}

	public String getShortname() {
		return shortname;
	}

	public String getSubscriptionenddate() {
		return subscriptionenddate;
	}

	public long getSubscriptionprice() {
		return subscriptionprice;
	}

	public String getSubscriptionstartdate() {
		return subscriptionstartdate;
	}

	/**
	 * For example visible = 2 gives true and 0 gives false; the raw int cannot be read back
	 * through a getter.
	 */
	public boolean isVisible() {
		return (visible != 0);
	}

	public void setActivationtype(String activationtype) {
		this.activationtype = activationtype;
	}

	public void setAllowdeactivation(int allowdeactivation) {
		this.allowdeactivation = allowdeactivation;
	}

	public void setBalancerequired(int balancerequired) {
		this.balancerequired = balancerequired;
	}

	public void setCampaignname(String campaignname) {
		this.campaignname = campaignname;
	}

	public void setClasse(String classe) {
		this.classe = classe;
	}

	public void setDetailactivationtype(String detailactivationtype) {
		this.detailactivationtype = detailactivationtype;
	}

	public void setImage_banner(String image_banner) {
		this.image_banner = image_banner;
	}

	public void setImagethumburl(String imagethumburl) {
		this.imagethumburl = imagethumburl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public void setLongdescription(String longdescription) {
		this.longdescription = longdescription;
	}

	public void setOffername(String offername) {
		this.offername = offername;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

	public void setShortdescription(String shortdescription) {
		this.shortdescription = shortdescription;
	}

	public void setShortname(String shortname) {
		this.shortname = shortname;
	}

	public void setSubscriptionenddate(String subscriptionenddate) {
		this.subscriptionenddate = subscriptionenddate;
	}

	public void setSubscriptionprice(long subscriptionprice) {
		this.subscriptionprice = subscriptionprice;
	}

	public void setSubscriptionstartdate(String subscriptionstartdate) {
		this.subscriptionstartdate = subscriptionstartdate;
	}

	public void setVisible(int visible) {
		this.visible = visible;
	}
}
