/*
 * Navigates with the NavController found from a view, using the action id in NavigationProperties.
 * Before navigating, it adds that object's layout config to the bundle under
 * mva10_layout_config_key when the config is set.
 */
package com.lorrania.foundation.utils

import android.os.Bundle
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.navigation.Navigation

object NavigationHelper {

    private val _navigationDataEvent = MutableLiveData<Any>()

    fun navigate(
        view: View, navigationProperties: NavigationProperties, bundle: Bundle
    ) {
        val mva10LayoutConfig = navigationProperties.mva10LayoutConfig
        // The caller's bundle is changed in place, and when there is no config no key is added, so
        // the destination must handle the key being absent.
        if (mva10LayoutConfig != null) {
            bundle.putSerializable("mva10_layout_config_key", mva10LayoutConfig)
        }

        Navigation.findNavController(view).navigate(navigationProperties.actionId, bundle)
    }
}
