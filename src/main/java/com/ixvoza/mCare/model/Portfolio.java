/*
 * Aggregates a user's accounts and services and answers questions that span them. The top-level
 * servicesList and each Account's getAccountServicesInfo list form the search space:
 * getAllAccountsAndServices flattens them, getAllFixedServices keeps fixed services without
 * duplicate identifiers, hasServiceInPortfolio searches them by identifier, and
 * getServicesForAccount gathers the services of matching accounts. The pending lists,
 * defaultAccount, smAccount and userInfo are only stored and returned; none of the derived methods
 * reads them.
 */
package com.ixvoza.mCare.model;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ixvoza.mCare.utils.ListUtils;

import java.util.LinkedList;
import java.util.List;

public class Portfolio {

    /**
     * These fields are protected, so subclasses reach them directly, and the setters store the
     * given references as-is.
     */
    protected Account defaultAccount;
    protected List<Account> accountsList;
    protected List<Account> pendingAccountsList;
    protected List<ServiceDetails> servicesList;
    protected List<ServiceDetails> pendingServicesList;
    protected UserProfile userInfo;
    protected Account smAccount;


    /**
     * A linear scan that compares identifiers ignoring case. Each call costs the current list
     * length, so filtering fixed services grows quadratically with the number of services.
     */
    private Boolean alreadyAdded(LinkedList<ServiceDetails> serviceList, ServiceDetails serviceToAdd) {
        for (ServiceDetails serviceDetail : serviceList) {
            if (serviceDetail.getServiceIdentifier().equalsIgnoreCase(serviceToAdd.getServiceIdentifier())) {
                return true;
            }
        }
        return false;
    }

    public List<Account> getAccountsList() {
        return accountsList;
    }

    @JsonIgnore
    public List<PortfolioItem> getAllAccountsAndServices(boolean addSubaccounts) {
        // Order: all top-level services first, then each account followed directly by its own
        // services when addSubaccounts is true. Example: services [S1] and accounts [A1 holding
        // S2, S3] give S1, A1, S2, S3, or S1, A1 when addSubaccounts is false. Nothing is
        // deduplicated here.
        LinkedList<PortfolioItem> list = new LinkedList<>();
        if (!ListUtils.isEmpty(servicesList)) {
            list.addAll(servicesList);
        }
        if (!ListUtils.isEmpty(accountsList)) {
            for (Account account : accountsList) {
                list.add(account);
                if (addSubaccounts && !ListUtils.isEmpty(account.getAccountServicesInfo())) {
                    list.addAll(account.getAccountServicesInfo());
                }
            }

        }
        return list;
    }

    @JsonIgnore
    public List<ServiceDetails> getAllFixedServices() {
        // Top-level services are scanned before account services, so when identifiers collide the
        // top-level entry is kept. Example: a top-level "tv1" and a nested "TV1" yield only the
        // top-level one.
        LinkedList<ServiceDetails> serviceList = new LinkedList<>();
        if (!ListUtils.isEmpty(servicesList)) {
            for (ServiceDetails serviceInfo : servicesList) {
                if (serviceInfo.getServiceTypeEnum().isFixedService() && !alreadyAdded(serviceList, serviceInfo)) {
                    serviceList.add(serviceInfo);
                }
            }
        }
        if (!ListUtils.isEmpty(accountsList)) {
            for (Account account : accountsList) {
                List<ServiceDetails> accountServicesInfo = account.getAccountServicesInfo();
                if (!ListUtils.isEmpty(accountServicesInfo)) {
                    for (ServiceDetails serviceInfo : accountServicesInfo) {
                        if (serviceInfo.getServiceTypeEnum().isFixedService() && !alreadyAdded(serviceList, serviceInfo)) {
                            serviceList.add(serviceInfo);
                        }
                    }
                }
            }
        }
        return serviceList;
    }

    public Account getDefaultAccount() {
        return defaultAccount;
    }

    public List<Account> getPendingAccountsList() {
        return pendingAccountsList;
    }

    public List<ServiceDetails> getPendingServicesList() {
        return pendingServicesList;
    }

    @JsonIgnore
    public List<ServiceDetails> getServicesForAccount(@NonNull String accountId) {
        // The list stays null until some account matches. Callers therefore get null both when
        // there are no accounts and when nothing matches, and they get a list only when at least
        // one account identifier equals accountId, ignoring case.
        LinkedList<ServiceDetails> servicesForAccount = null;
        if (ListUtils.isEmpty(accountsList)) {
            return null;
        }
        for (Account account : accountsList) {
            if (account.getAccountIdentifier().equalsIgnoreCase(accountId)) {
                if (servicesForAccount == null) {
                    servicesForAccount = new LinkedList<>();
                }
                // Every matching account contributes, so accounts that share an identifier have
                // their services joined in list order.
                servicesForAccount.addAll(account.getAccountServicesInfo());
            }
        }
        return servicesForAccount;
    }

    public List<ServiceDetails> getServicesList() {
        return servicesList;
    }

    public Account getSmAccount() {
        return smAccount;
    }

    public UserProfile getUserInfo() {
        return userInfo;
    }

    /**
     * Delegates to the String overload, using the service's identifier.
     */
    public boolean hasServiceInPortfolio(ServiceDetails newServiceInfo) {
        return hasServiceInPortfolio(newServiceInfo.getServiceIdentifier());
    }

    public void setAccountsList(List<Account> accountsList) {
        this.accountsList = accountsList;
    }

    public void setDefaultAccount(Account defaultAccount) {
        this.defaultAccount = defaultAccount;
    }

    public void setPendingAccountsList(List<Account> pendingAccountsList) {
        this.pendingAccountsList = pendingAccountsList;
    }

    public void setPendingServicesList(List<ServiceDetails> pendingServicesList) {
        this.pendingServicesList = pendingServicesList;
    }

    public void setServicesList(List<ServiceDetails> servicesList) {
        this.servicesList = servicesList;
    }

    public void setSmAccount(Account smAccount) {
        this.smAccount = smAccount;
    }

    public void setUserInfo(UserProfile userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Searches the same lists as getAllFixedServices but without a type filter. It returns true at
     * the first match that ignores case, checking top-level services before account services.
     */
    public boolean hasServiceInPortfolio(String newServiceId) {
        if (!ListUtils.isEmpty(servicesList)) {
            for (ServiceDetails serviceInfo : servicesList) {
                if (serviceInfo.getServiceIdentifier().equalsIgnoreCase(newServiceId)) {
                    return true;
                }
            }
        }
        if (!ListUtils.isEmpty(accountsList)) {
            for (Account account : accountsList) {
                List<ServiceDetails> accountServicesInfo = account.getAccountServicesInfo();
                if (!ListUtils.isEmpty(accountServicesInfo)) {
                    for (ServiceDetails serviceInfo : accountServicesInfo) {
                        if (serviceInfo.getServiceIdentifier().equalsIgnoreCase(newServiceId)) {
                            return true;
                        }
                    }
                }
            }

        }
        return false;
    }
}
