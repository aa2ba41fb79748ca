/*
 * Describes one subscribed service on top of PortfolioItem: billing account, names, installation
 * data, price fields, a type string, subscribed bundles and an active flag. The raw strings are
 * kept as received, and JsonIgnore helpers derive values from them on demand: the service type as
 * a ServiceType, a mobile-service check, a check on the pricing id and a lookup of a bundle by
 * BundleType. Because those helpers are left out of JSON, only the stored fields are serialized.
 */
package com.ixvoza.mCare.model;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ixvoza.mCare.model.types.BundleType;
import com.ixvoza.mCare.model.types.ServiceType;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.StringUtils;

import java.util.List;

public class ServiceDetails extends PortfolioItem
{
    /**
     * Defaults to false until setActive runs.
     */
    protected boolean                  active;
    protected String                   billingAccount;
    protected String                   bundleName;
    protected String                   installationAddress;
    protected String                   installationDate;
    protected String                   nif;
    protected String                   serviceIdentifier;
    protected String                   serviceName;
    /**
     * Price is kept as text; this class does no numeric parsing of it.
     */
    protected String                   servicePrice;
    protected String                   servicePricingId;
    protected String                   serviceType;
    protected List<SubscribedBundle>   subscribedBundles;
    protected String                   tariffName;

    public String getBillingAccount()
    {
        return billingAccount;
    }

    public String getBundleName()
    {
        return bundleName;
    }

    public String getInstallationAddress()
    {
        return installationAddress;
    }

    public String getInstallationDate()
    {
        return installationDate;
    }

    public String getNif()
    {
        return nif;
    }

    public String getServiceIdentifier()
    {
        return serviceIdentifier;
    }

    public String getServiceName()
    {
        return serviceName;
    }

    public String getServicePrice()
    {
        return servicePrice;
    }

    public String getServicePricingId()
    {
        return servicePricingId;
    }

    public String getServiceType()
    {
        return serviceType;
    }

    /**
     * Parses serviceType on every call, so a change through setServiceType shows up at once.
     */
    @JsonIgnore
    public ServiceType getServiceTypeEnum()
    {
        return ServiceType.fromString(this.serviceType);
    }

    /**
     * Returns the first bundle in list order whose type matches, ignoring later bundles of the
     * same type, and null when none matches or ListUtils.isEmpty reports the list empty.
     */
    @JsonIgnore
    public SubscribedBundle getSubscribedBundleForType(@NonNull BundleType type)
    {
        SubscribedBundle bundle = null;
        if (!ListUtils.isEmpty(subscribedBundles))
        {
            for (SubscribedBundle candidateBundle : subscribedBundles)
            {
                // Matching uses the enum value from getTypeEnum, not the bundle's raw type string.
                if (candidateBundle.getTypeEnum() == type)
                {
                    bundle = candidateBundle;
                    break;
                }
            }
        }
        return bundle;
    }

    public List<SubscribedBundle> getSubscribedBundles()
    {
        return subscribedBundles;
    }

    public String getTariffName()
    {
        return tariffName;
    }

    public boolean isActive()
    {
        return active;
    }

    /**
     * True for MOBILE or MOBILE_BROADBAND; each comparison parses serviceType again through
     * getServiceTypeEnum.
     */
    @JsonIgnore
    public boolean isMobileService()
    {
        return (this.getServiceTypeEnum() == ServiceType.MOBILE || this.getServiceTypeEnum() == ServiceType.MOBILE_BROADBAND);
    }

    /**
     * Case-sensitive substring test: a pricing id such as "XRED10" gives true, while "red" gives
     * false, and a null or empty id is screened out by StringUtils.isNullOrEmpty before contains
     * runs.
     */
    @JsonIgnore
    public boolean isRedService()
    {
        return (!StringUtils.isNullOrEmpty(servicePricingId) && servicePricingId.contains("RED"));
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public void setBillingAccount(String billingAccount)
    {
        this.billingAccount = billingAccount;
    }

    public void setBundleName(String bundleName)
    {
        this.bundleName = bundleName;
    }

    public void setInstallationAddress(String installationAddress)
    {
        this.installationAddress = installationAddress;
    }

    public void setInstallationDate(String installationDate)
    {
        this.installationDate = installationDate;
    }

    public void setNif(String nif)
    {
        this.nif = nif;
    }

    public void setServiceIdentifier(String serviceIdentifier)
    {
        this.serviceIdentifier = serviceIdentifier;
    }

    public void setServiceName(String serviceName)
    {
        this.serviceName = serviceName;
    }

    public void setServicePrice(String servicePrice)
    {
        this.servicePrice = servicePrice;
    }

    public void setServicePricingId(String servicePricingId)
    {
        this.servicePricingId = servicePricingId;
    }

    public void setServiceType(String serviceType)
    {
        this.serviceType = serviceType;
    }

    public void setSubscribedBundles(List<SubscribedBundle> subscribedBundles)
    {
        this.subscribedBundles = subscribedBundles;
    }

    public void setTariffName(String tariffName)
    {
        this.tariffName = tariffName;
    }


}
