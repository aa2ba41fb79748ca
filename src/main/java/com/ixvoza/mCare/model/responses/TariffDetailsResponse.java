/*
 * Holds a tariff's name, descriptions, details and a list of tariff bundles, and reorders those
 * bundles when the onSerializationFinished hook runs.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.TariffBundle;
import com.ixvoza.mCare.model.TariffDetails;
import com.ixvoza.mCare.network.ValidationException;
import com.ixvoza.mCare.utils.ListUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TariffDetailsResponse extends BaseResponse {
    
    protected String description;
    
    protected String name;
    
    protected String shortDescription;
    
    protected List<TariffBundle> tariffBundles;
    
    protected TariffDetails tariffDetails;
    
    public String getDescription() {
        return this.description;
    }
    
    public String getName() {
        return this.name;
    }
    
    public String getShortDescription() {
        return this.shortDescription;
    }
    
    public List<TariffBundle> getTariffBundles() {
        return this.tariffBundles;
    }
    
    public TariffDetails getTariffDetails() {
        return this.tariffDetails;
    }
    
    /**
     * Runs the BaseResponse checks first, so a ValidationException from there stops the method
     * before any sorting.
     */
    @Override
    public void onSerializationFinished() throws ValidationException {
        super.onSerializationFinished();
        // Keep the bundles in their configured display order
        if (!ListUtils.isEmpty(tariffBundles)) {
            // Sorts the stored list in place in ascending getOrder, so any caller holding the same
            // list sees the new order; Collections.sort is stable, so equal orders keep their
            // incoming sequence.
            Collections.sort(tariffBundles, new Comparator<TariffBundle>() {
                @Override
                public int compare(TariffBundle x, TariffBundle y) {
                    // The difference gives the sign: orders 3 and 1 yield 2, placing the bundle
                    // with order 1 before the one with order 3.
                    return (int) (x.getOrder() - y.getOrder());
                }
            });
        }
    }
    
    public void setDescription(String newDescription) {
        description = newDescription;
    }
    
    public void setName(String newName) {
        name = newName;
    }
    
    public void setShortDescription(String newShortDescription) {
        shortDescription = newShortDescription;
    }
    
    public void setTariffBundles(List<TariffBundle> newTariffBundles) {
        tariffBundles = newTariffBundles;
    }
    
    public void setTariffDetails(TariffDetails newTariffDetails) {
        tariffDetails = newTariffDetails;
    }
}
