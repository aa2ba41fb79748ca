/*
 * Groups an optional title, a list of menu items and one item listener into a single value.
 */
package com.ixvoza.mCare.ui.fragments.myplan

import com.ixvoza.mCare.model.MenuItem
import com.ixvoza.mCare.ui.helpers.OffersAndExtrasAdapter

class ProductListModel(val title: String?,
                       val productListItems: List<MenuItem<*>>,
                       val itemSelectedListener: OffersAndExtrasAdapter.ItemListener<*>) {

}
