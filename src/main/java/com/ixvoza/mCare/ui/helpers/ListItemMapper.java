/*
 * Converts products, product groups and installed-service details into MenuItem entries for list
 * screens. mapItems looks only at the first element of an untyped list to pick one of three list
 * mappers, and each of those builds its items with the single-object converters. The product and
 * group mappers also nest child products one level deep as subitems. Each list mapper returns a
 * new list, which is empty when the input is null.
 */
package com.ixvoza.mCare.ui.helpers;

import android.text.TextUtils;

import com.ixvoza.mCare.model.MenuItem;
import com.ixvoza.mCare.model.Product;
import com.ixvoza.mCare.model.ProductGroup;
import com.ixvoza.mCare.model.ServiceDetails;
import com.ixvoza.mCare.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public final class ListItemMapper {

    /**
     * Maps Product object to MenuItem object for use in item lists
     *
     * @param data plain product object
     * @return item mapped with required data
     */
    public static MenuItem productToItem(Product data) {
        MenuItem item = new MenuItem();
        item.title = data.getProductName();
        item.description = data.getShortDescription();
        item.longdescription = data.getLongDescription();
        // Prefers the thumbnail URL and falls back to the full image URL when the thumbnail is
        // null or empty, since TextUtils.isEmpty counts null as empty.
        item.iconUrl = !TextUtils.isEmpty(data.getProductImageThumbUrl()) ? data.getProductImageThumbUrl() : data.getProductImageUrl();
        item.data = data;
        return item;
    }

    /**
     * Maps data of installed service to item data
     *
     * @param data installed service details
     * @return item mapped with required data
     */
    public static MenuItem installedServiceToItem(ServiceDetails data) {
        MenuItem item = new MenuItem();
        // The title is the localized prefix text, then a single space, then the service
        // identifier.
        item.title = StringUtils.getText("texts.fixedservices.my.id") + " " + data.getServiceIdentifier();
        item.description = data.getInstallationAddress();
        item.data = data;
        return item;
    }

    /**
     * Maps ProductGroup to MenuItem
     *
     * @param data product group object
     * @return item mapped with required data
     */
    public static MenuItem productGroupToItem(ProductGroup data) {
        MenuItem item = new MenuItem();
        item.title = data.getName();
        item.description = data.getDescription();
        item.data = data;
        return item;
    }

    /**
     * Only the first element chooses the mapper for the whole list, so every element must be of
     * that type. Otherwise the typed loop in the chosen mapper throws ClassCastException on the
     * first element of another type.
     */
    public static List<MenuItem> mapItems(List data) {
        if (data != null && data.size() > 0) {
            Object object = data.get(0);
            if (object instanceof Product) {
                return mapProducts(data);
            } else if (object instanceof ProductGroup) {
                return mapProductGroups(data);
            } else if (object instanceof ServiceDetails) {
                return mapInstalledServices(data);
            }
        }
        // Reached for a null list, an empty list, or a first element of any other type.
        return new ArrayList<>();
    }

    public static List<MenuItem> mapProductGroups(List<ProductGroup> data) {
        List<MenuItem> items = new ArrayList<>();
        if (data == null) return items;
        for (ProductGroup value : data) {
            MenuItem item = productGroupToItem(value);
            // The group's plans become its subitems. The plans themselves get no subitems, because
            // productToItem does not nest.
            if (value.getPlansList() != null)
                for (Product product : value.getPlansList()) {
                    item.subitems.add(productToItem(product));
                }
            items.add(item);
        }
        return items;
    }

    public static List<MenuItem> mapProducts(List<Product> data) {
        List<MenuItem> items = new ArrayList<>();
        if (data == null) return items;
        for (Product value : data) {
            MenuItem item = productToItem(value);
            // Only one level is mapped: each short product becomes a subitem, but its own short
            // products are not added.
            if (value.getShortProducts() != null)
                for (Product product : value.getShortProducts()) {
                    item.subitems.add(productToItem(product));
                }
            items.add(item);
        }
        return items;
    }

    public static List<MenuItem> mapInstalledServices(List<ServiceDetails> data) {
        List<MenuItem> items = new ArrayList<>();
        if (data == null) return items;
        for (ServiceDetails value : data) {
            // Service items have no subitems.
            items.add(installedServiceToItem(value));
        }
        return items;
    }
}
