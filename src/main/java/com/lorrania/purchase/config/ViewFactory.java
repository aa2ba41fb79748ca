/*
 * Builds change-plan UI pieces: a banner view from a BillingAccount, a summary view from a
 * PaymentMethod2, a DialogFragment from a title, and a Fragment from a BannerConfig and product
 * id. Callers depend only on this interface for them.
 */
package com.lorrania.purchase.config;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.lorrania.purchase.ui.changeplan.banner.BannerConfig;
import com.lorrania.purchase.vo.BillingAccount;
import com.lorrania.purchase.vo.PaymentMethod2;

public interface ViewFactory {
    View createBannerView(Context context, BillingAccount billingAccount);
    View createSummaryView(Context context, PaymentMethod2 paymentMethod2);
    DialogFragment createDialog(String title);

    Fragment createFragment(BannerConfig bannerConfig, String productId);
}
