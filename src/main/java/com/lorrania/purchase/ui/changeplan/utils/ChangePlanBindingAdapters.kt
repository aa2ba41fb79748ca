/*
 * Data-binding adapters for the change-plan screens fill containers from layout attributes. A plan
 * banner fragment, a billing-account view and a payment-method summary view are built through
 * ChangePlanConfig.viewDelegate, and a plan characteristic icon is loaded with Glide. Each
 * delegate-based adapter returns early when no delegate is set, so the delegate has to be
 * configured before these layouts bind.
 */
package com.lorrania.purchase.ui.changeplan.utils

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.databinding.BindingAdapter
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import com.lorrania.purchase.DrawableIds
import com.lorrania.purchase.config.ChangePlanConfig
import com.lorrania.purchase.ui.changeplan.banner.BannerConfig
import com.lorrania.purchase.vo.BillingAccount
import com.lorrania.purchase.vo.PaymentMethod2

object ChangePlanBindingAdapters {
    @JvmStatic
    @BindingAdapter(value = ["app:planId", "app:bannerConfig", "app:fragmentManager"], requireAll = true)
    fun bindPlanBanner(view: ViewGroup, planDetailsId: String?, bannerConfig: BannerConfig?, fragmentManager: FragmentManager?) {
        // With no delegate set, the container is left as it is and no fragment is created.
        val viewDelegate = ChangePlanConfig.viewDelegate ?: return
        val planBannerFragment = viewDelegate.createFragment(bannerConfig, planDetailsId)
        if (planBannerFragment != null && fragmentManager != null) {
            // The fragment is placed in the container by its id, so the ViewGroup needs an id, and
            // a later bind replaces whatever fragment that container holds.
            fragmentManager.beginTransaction()?.replace(view.id, planBannerFragment, "PlanBannerFragment")?.commit()
        }
    }

    @JvmStatic
    @BindingAdapter("app:billingAccount", requireAll = true)
    fun bindBillingAccount(view: FrameLayout, billingAccount: BillingAccount?) {
        // A null account returns before anything is cleared, so the frame keeps its previous
        // content.
        if (billingAccount == null) {
            return
        }
        // Old children are removed before the delegate is checked, so a missing delegate or a null
        // view from it leaves the frame empty rather than stale.
        view.removeAllViews()
        val viewDelegate = ChangePlanConfig.viewDelegate ?: return
        viewDelegate.createBannerView(view.context, billingAccount)?.let {
            view.addView(it)
        }
    }

    @JvmStatic
    @BindingAdapter("app:paymentMethod", requireAll = true)
    fun bindPaymentMethod(view: FrameLayout, paymentMethod: PaymentMethod2?) {
        if (paymentMethod == null) {
            return
        }
        // As in bindBillingAccount, a null method leaves the frame untouched, while a missing
        // delegate or a null view leaves it empty.
        view.removeAllViews()
        val viewDelegate = ChangePlanConfig.viewDelegate ?: return
        viewDelegate.createSummaryView(view.context, paymentMethod)?.let {
            view.addView(it)
        }
    }

    @JvmStatic
    @BindingAdapter("app:planCharacteristicIcon")
    fun bindPlanCharacteristicIcon(view: AppCompatImageView, iconUrl: String?) {
        val placeholderDrawable = DrawableIds.thirdDrawableResId
        // Null, empty or whitespace-only URLs show the placeholder directly; otherwise Glide shows
        // the same placeholder until the image arrives.
        if (iconUrl.isNullOrBlank()) {
            view.setImageResource(placeholderDrawable)
        } else {
            Glide.with(view)
                .load(iconUrl)
                .placeholder(placeholderDrawable)
                .into(view)
        }
    }

}
