/*
 * Declares the purchase data fetches, each returning LiveData that carries a kotlin Result, so an
 * observer gets either the data or its failure. Order, eligible products and summary are keyed by
 * a product id; the shopping cart takes a list of incompatibilities instead.
 */
package com.lorrania.purchase.repositories;

import androidx.lifecycle.LiveData;

import java.util.List;

import com.lorrania.purchase.vo.eligibleproducts.EligibleProductsData;
import com.lorrania.purchase.vo.productOrder.ProductOrderData;
import com.lorrania.purchase.vo.purchasesummary.PurchaseSummaryData;
import com.lorrania.purchase.vo.shoppingCart.ShoppingCartData;

import kotlin.Result;

public interface PurchaseRepository {

    LiveData<Result<ProductOrderData>> fetchProductOrder(String productId);

    LiveData<Result<EligibleProductsData>> fetchEligibleProducts(String productId);

    LiveData<Result<PurchaseSummaryData>> fetchPurchaseSummary(String productId);

    <T> LiveData<Result<ShoppingCartData>> fetchShoppingCart(List<? extends T> incompatibilities);
}
