/*
 * Shows the change-plan banner through data binding. It reads a plan id and an optional
 * BannerConfig from its arguments and hands them to a BannerViewModel made by
 * BannerViewModelFactory. It then binds that view model into the inflated layout, and newInstance
 * builds those arguments.
 */
package com.lorrania.purchase.ui.changeplan.banner

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.lorrania.purchase.databinding.ChangePlanBannerBinding

internal class ChangePlanBannerFragment : Fragment() {

    /**
     * by viewModels creates the view model lazily on first access, so this lambda reads the
     * arguments only then, after newInstance has set them.
     */
    private val viewModel: BannerViewModel by viewModels {
        // A missing argument bundle or a missing plan id both become an empty string.
        val planId = arguments?.getString("PLAN_ID") ?: ""
        // Null when no config was stored, as when newInstance received null.
        val bannerConfig = arguments?.getParcelable<BannerConfig>("change_plan_banner_layout_config_key") as? BannerConfig
        BannerViewModelFactory(
            planId = planId,
            bannerConfig = bannerConfig
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val dataBinding = ChangePlanBannerBinding.inflate(inflater, container, false).apply {
            // Lets the binding observe lifecycle-aware data only while the fragment's view exists.
            lifecycleOwner = viewLifecycleOwner
            bannerModel = viewModel
        }

        return dataBinding.root
    }

    companion object {

        fun newInstance(bannerConfig: BannerConfig?, planId:String?): ChangePlanBannerFragment {
            val fragment = ChangePlanBannerFragment()
            val bundle = Bundle()
            bundle.putString("PLAN_ID", planId)
            // Uses the same key that the viewModel lambda reads; a null config is stored as null.
            bundle.putParcelable("change_plan_banner_layout_config_key", bannerConfig)
            fragment.arguments = bundle
            return fragment
        }
    }

}
