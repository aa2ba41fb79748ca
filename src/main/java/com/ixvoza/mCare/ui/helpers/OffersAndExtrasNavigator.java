/*
 * Opens the offers-and-extras browser or detail screen from a fragment. It packs the product
 * context into a Bundle and navigates through a Link built from a fixed destination. Each
 * WithBundle variant writes the same keys into a bundle the caller supplies, or into a new one
 * when that is null. As a result, the caller's other extras travel along, but any existing entries
 * under these keys are overwritten. The product object is wrapped in SerializableHolder so it can
 * be stored with putSerializable.
 */
package com.ixvoza.mCare.ui.helpers;

import android.os.Bundle;

import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.links.LinkDestination;
import com.ixvoza.mCare.model.types.ProductType;
import com.ixvoza.mCare.model.Product;
import com.ixvoza.mCare.ui.base.BaseFragment;
import com.ixvoza.mCare.utils.SerializableHolder;

public final class OffersAndExtrasNavigator {
    public static void openOffersAndExtras(BaseFragment fragment, ProductType productType, Product product) {
        Bundle links = new Bundle();
        links.putString("EXTRA_SECTION", productType.toString());
        // EXTRA_PRODUCT_LIST and EXTRA_PRODUCT_ID both carry the same product ID.
        links.putString("EXTRA_PRODUCT_LIST", product.getProductID());
        links.putString("EXTRA_PRODUCT_ID", product.getProductID());
        links.putSerializable("EXTRA_PRODUCT", new SerializableHolder<>(product));

        Link.fromLinkDescriptor(LinkDestination.OFFERS_AND_EXTRAS_BROWSER).navigateFragmentWithBundle(fragment, links);
    }

    public static void openOffersAndExtrasWithBundle(BaseFragment fragment, ProductType productType, Product product, Bundle links) {
        // A non-null bundle is filled in place, so the caller's own Bundle object is modified.
        if (links == null) links = new Bundle();

        links.putString("EXTRA_SECTION", productType.toString());
        links.putString("EXTRA_PRODUCT_LIST", product.getProductID());
        links.putString("EXTRA_PRODUCT_ID", product.getProductID());
        links.putSerializable("EXTRA_PRODUCT", new SerializableHolder<>(product));

        Link.fromLinkDescriptor(LinkDestination.OFFERS_AND_EXTRAS_BROWSER).navigateFragmentWithBundle(fragment, links);
    }

    /**
     * Opens the detail screen instead of the browser. It carries two parent identifiers: the
     * product's own parent class ID and the parentProductParentId passed in unchanged.
     */
    public static void openProductDetail(BaseFragment fragment, ProductType productType, Product product, String parentProductParentId) {
        Bundle links = new Bundle();
        links.putString("EXTRA_SECTION", productType.toString());
        links.putString("EXTRA_PRODUCT_PARENT_ID", product.getParentClassId());
        links.putString("EXTRA_PRODUCT_ID", product.getProductID());
        links.putString("EXTRA_PARENT_PRODUCT_PARENT_ID", parentProductParentId);
        links.putSerializable("EXTRA_PRODUCT", new SerializableHolder<>(product));

        Link.fromLinkDescriptor(LinkDestination.OFFERS_AND_EXTRAS_DETAIL).navigateFragmentWithBundle(fragment, links);
    }

    public static void openProductDetailWithBundle(BaseFragment fragment, ProductType productType, Product product, String parentProductParentId, Bundle links) {
        // As in openOffersAndExtrasWithBundle, a supplied bundle is changed in place and a null
        // one is replaced.
        if (links == null) links = new Bundle();

        links.putString("EXTRA_SECTION", productType.toString());
        links.putString("EXTRA_PRODUCT_PARENT_ID", product.getParentClassId());
        links.putString("EXTRA_PRODUCT_ID", product.getProductID());
        links.putString("EXTRA_PARENT_PRODUCT_PARENT_ID", parentProductParentId);
        links.putSerializable("EXTRA_PRODUCT", new SerializableHolder<>(product));

        Link.fromLinkDescriptor(LinkDestination.OFFERS_AND_EXTRAS_DETAIL).navigateFragmentWithBundle(fragment, links);
    }
}
