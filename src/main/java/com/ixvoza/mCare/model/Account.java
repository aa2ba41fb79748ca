/*
 * Holds one account of a portfolio: its identifier, an encrypted form of that identifier, its
 * name, and its services. The services are kept twice: as the deprecated list of plain strings and
 * as a list of detailed entries. findService searches only the detailed list.
 */
package com.ixvoza.mCare.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

public class Account extends PortfolioItem {

  private String accountIdentifier;

  private String accountName;

  /**
   * Superseded by accountServicesInfo, and findService never reads it.
   */
  @Deprecated protected List<String> accountServices;

  private List<ServiceDetails> accountServicesInfo;

  private String encryptedAccountIdentifier;

  public Account() {
    super();
  }

  @JsonIgnore
  public ServiceDetails findService(String servicePhoneNum) {
    // Returns the first entry whose service identifier equals the argument ignoring case, or null
    // after scanning every entry with no match.
    for (ServiceDetails service : accountServicesInfo) {
      if (service.getServiceIdentifier().equalsIgnoreCase(servicePhoneNum)) {
        return service;
      }
    }
    return null;
  }

  public String getAccountIdentifier() {
    return accountIdentifier;
  }

  public String getAccountName() {
    return accountName;
  }

  @Deprecated
  public List<String> getAccountServices() {
    return accountServices;
  }

  public List<ServiceDetails> getAccountServicesInfo() {
    return accountServicesInfo;
  }

  public String getEncryptedAccountIdentifier() {
    return encryptedAccountIdentifier;
  }

  public void setAccountIdentifier(String accountIdentifier) {
    this.accountIdentifier = accountIdentifier;
  }

  public void setAccountName(String accountName) {
    this.accountName = accountName;
  }

  @Deprecated public void setAccountServices(List<String> accountServices) {
    this.accountServices = accountServices;
  }

  public void setAccountServicesInfo(List<ServiceDetails> accountServicesInfo) {
    this.accountServicesInfo = accountServicesInfo;
  }

  public void setEncryptedAccountIdentifier(String encryptedAccountIdentifier) {
    this.encryptedAccountIdentifier = encryptedAccountIdentifier;
  }
}
