/*
 * Base for change-plan screens. It reads the plan id, shopping cart id, banner config and layout
 * config from its arguments, inflates a shared frame, and lets subclasses fill that frame's
 * content container. onCreate must run before onCreateView or navigateTo, because both read the
 * fields it sets. navigateTo writes the plan id and banner config into the next screen's arguments
 * under the same keys, so each screen in the flow recovers them in its own onCreate. A single
 * spinner dialog is tracked, and showing a new one dismisses the old.
 */
package com.lorrania.purchase.ui.changeplan.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.annotation.IdRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.lorrania.foundation.extensions.setStatusBarColorTransparent
import com.lorrania.foundation.ui.mva10layout.BackgroundStyle
import com.lorrania.foundation.ui.mva10layout.GradientStyle
import com.lorrania.foundation.ui.mva10layout.MVA10LayoutConfig
import com.lorrania.foundation.ui.mva10layout.ScreenLayout
import com.lorrania.foundation.utils.NavigationHelper
import com.lorrania.foundation.utils.NavigationProperties
import com.lorrania.purchase.PurchaseIds
import com.lorrania.purchase.config.ChangePlanConfig
import com.lorrania.purchase.config.ProductOrderCallback
import com.lorrania.purchase.config.ViewFactory
import com.lorrania.purchase.databinding.ChangePlanFragmentBinding
import com.lorrania.purchase.ui.changeplan.banner.BannerConfig
import com.lorrania.purchase.ui.changeplan.progress.ChangePlanProgress

abstract class BaseChangePlanFragment : Fragment() {

    companion object

    /**
     * Both are read lazily from ChangePlanConfig on first access, so that config must be set up
     * before a spinner is shown or these are used.
     */
    val navigationConfig: ViewFactory? by lazy { ChangePlanConfig.viewDelegate }
    val purchaseConfig: ProductOrderCallback by lazy { ChangePlanConfig.journeyListener }
    val progressController = ChangePlanProgress()
    private var layoutConfig: MVA10LayoutConfig? = null
    private var bannerConfig: BannerConfig? = null
    var changePlanId: String = ""
        private set
    var shoppingCartId: String = ""
        private set
    private var spinnerDialog: DialogFragment? = null

    fun dismissSpinner() {
        spinnerDialog?.dismiss()
    }

    fun navigateTo(view: View, @IdRes actionId: Int, extras: Bundle = Bundle()) {
        // Missing layout values fall back to an empty title, a white toolbar and a solid grey
        // background.
        val title = layoutConfig?.title ?: ""
        val toolbarColor = layoutConfig?.toolbarColor ?: BackgroundStyle.WHITE
        val background = layoutConfig?.background ?: GradientStyle.GREY_SOLID

        // The next screen always gets the inner-module layout, whatever layout this screen had.
        val mva10LayoutConfig = MVA10LayoutConfig(ScreenLayout.MODULE_INNER_SCREEN, background, title, toolbarColor)

        val navigationProperties = NavigationProperties(actionId, mva10LayoutConfig)

        // These keys match the ones read in onCreate, which is how the next fragment gets the same
        // plan and banner.
        extras.putString("change_plan_id_key", changePlanId)
        extras.putParcelable("change_plan_banner_layout_config_key", bannerConfig)

        if (extras.getString("shopping_cart_id_key") != null) {
            extras.putString("shopping_cart_id_key", extras.getString("shopping_cart_id_key"))
        }

        NavigationHelper.navigate(view, navigationProperties, extras)
    }

    fun showSpinner(message: String?) {
        // Dismissing first keeps at most one spinner tracked. If createDialog returns null,
        // nothing is shown.
        spinnerDialog?.dismiss()
        spinnerDialog = navigationConfig?.createDialog(message)
        spinnerDialog?.show(childFragmentManager, "spinner")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutConfig = arguments?.getSerializable("mva10_layout_config_key") as? MVA10LayoutConfig
        bannerConfig = arguments?.getParcelable("change_plan_banner_layout_config_key")
        changePlanId = arguments?.getString("change_plan_id_key") ?: ""
        // Keeps the current value when the argument is absent, unlike changePlanId, which resets
        // to empty.
        shoppingCartId = arguments?.getString("shopping_cart_id_key") ?: shoppingCartId
    }

    @CallSuper
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val binding = ChangePlanFragmentBinding.inflate(inflater, container, false)

        // Lets LiveData inside the bound models update the layout for as long as the view lives.
        binding.lifecycleOwner = viewLifecycleOwner

        binding.bannerModel = bannerConfig

        binding.title = changePlanId

        binding.progressModel = progressController

        binding.fragmentManager = childFragmentManager

        // Subclasses receive the frame's content container as their parent. It is null if the
        // layout lacks that id.
        onCreateContent(inflater, binding.root.findViewById(PurchaseIds.contentContainer), savedInstanceState)

        return binding.root

    }

    abstract fun onCreateContent(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.setStatusBarColorTransparent()
    }

}
