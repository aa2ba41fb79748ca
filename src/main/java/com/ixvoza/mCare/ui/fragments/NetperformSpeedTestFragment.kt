/*
 * Hosts the netperform speed checker screen on top of this menu fragment. When its view is
 * created, it registers a configuration provider on SpeedCheckerConfig and adds a
 * SafeSpeedCheckerFragment to the activity's content view under SPEED_CHECKER_TAG. When its view
 * is destroyed, it removes that fragment again, and the shared tag is what links the add and
 * remove steps.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.lorrania.netperform.SpeedCheckerFragment
import com.lorrania.netperform.speedchecker.SpeedCheckerConfig
import com.lorrania.netperform.speedchecker.SpeedCheckerConfiguration
import com.lorrania.netperform.speedchecker.SpeedCheckerPosition
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.ui.rows.RecyclerScrollView
import com.ixvoza.mCare.utils.MobileServicesUtils
import com.ixvoza.mCare.utils.debug.AppLogger

class NetperformSpeedTestFragment : AbstractMenuFragment() {

    override fun inflateFooter(inflater: LayoutInflater?, container: RecyclerScrollView?, savedInstanceState: Bundle?) {
        inflater?.inflate(R.layout.fragment_menu_netperform_speed_test, container, true)
    }

    override fun onPause() {
        super.onPause()
        hideLoading()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showContentFrame()

        // Because the provider is a lambda, msisdn2 and GMS availability are read each time the
        // provider is called, not when it is registered.
        SpeedCheckerConfig.INSTANCE.setResultProvider {
            SpeedCheckerConfiguration(
                Session.getInstance().msisdn2,
                "",
                SpeedCheckerPosition(0L, 0L),
                true,
                false,
                null,
                null,
                null,
                true,
                true,
                MobileServicesUtils.isGmsAvailable(requireContext())
            )
        }

        // The tag check stops view recreation from stacking a second speed checker on the
        // activity's content view.
        if (parentFragmentManager.findFragmentByTag(SPEED_CHECKER_TAG) == null) {
            parentFragmentManager.beginTransaction()
                .add(android.R.id.content, SafeSpeedCheckerFragment(), SPEED_CHECKER_TAG)
                .commit()
        }
    }

    override fun onDestroyView() {
        // The checker sits in android.R.id.content rather than in this fragment's view, so it has
        // to be removed explicitly. commitAllowingStateLoss lets the removal go ahead even after
        // state has been saved.
        parentFragmentManager.findFragmentByTag(SPEED_CHECKER_TAG)?.let {
            parentFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
        }
        super.onDestroyView()
    }

    class SafeSpeedCheckerFragment : SpeedCheckerFragment() {

        /**
         * Any Exception thrown by the library's onDestroy is caught and only logged at debug
         * level, so destruction carries on.
         */
        override fun onDestroy() {
            try {
                super.onDestroy()
            } catch (e: Exception) {
                AppLogger.logDebug(
                    AppLogger.LogCategory.UI,
                    "Successfully avoided VFG SpeedCheckerFragment onDestroy crash!"
                )
            }
        }

    }

    companion object {
        /**
         * Shared by the lookup and add in onViewCreated and the removal in onDestroyView.
         */
        private const val SPEED_CHECKER_TAG = "netperform_speed_checker"
    }
}
