/*
 * Reduces a shopping-cart response to a data object that holds only the cart id; the class is
 * visible only inside its module.
 */
package com.lorrania.purchase.repositories.dataextractor

import com.lorrania.purchase.vo.shoppingCart.ShoppingCartData
import com.lorrania.purchase.vo.shoppingCart.ShoppingCartResponse

internal class ShoppingCartExtractor : DataExtractor<ShoppingCartResponse, ShoppingCartData> {

    override fun invoke(response: ShoppingCartResponse): ShoppingCartData {
        return ShoppingCartData(response.id)
    }

}
