package com.ixvoza.mCare.di

import com.ixvoza.mCare.model.NotificationRepository
import com.ixvoza.mCare.ui.models.DashboardNotificationsViewModel
import com.ixvoza.mCare.ui.models.DashboardViewModel
import com.ixvoza.mCare.ui.models.DeepLinkViewModel
import com.ixvoza.mCare.ui.models.NotificationViewModel
import com.ixvoza.mCare.ui.models.NotificationsViewModel
import com.ixvoza.mCare.ui.models.PushNotificationViewModel
import com.ixvoza.mCare.ui.models.NbaViewModel
import com.ixvoza.mCare.ui.models.SsoViewModel
import com.ixvoza.mCare.ui.models.HighlightsViewModel
import com.ixvoza.mCare.ui.models.PegaTrackingViewModel
import com.ixvoza.mCare.ui.models.EligibilityViewModel
import com.ixvoza.mCare.ui.models.TariffChangeViewModel
import com.ixvoza.mCare.ui.models.TvNetVoiceLandingViewModel
import com.ixvoza.mCare.ui.models.MemberInviteViewModel
import com.ixvoza.mCare.ui.models.PdfViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The app's own classes that the screens resolve through Koin and that no other module declares:
 * the notification repository and the view models that the start and home screens get through
 * ViewModelCompat or by viewModel().
 */
object AppKoinModule {
    val module: Module = module {
        single { NotificationRepository(get()) }
        viewModel { DeepLinkViewModel(get(), get(), get()) }
        viewModel { DashboardViewModel(get(), get()) }
        viewModel { DashboardNotificationsViewModel(get(), get(), get()) }
        viewModel { NotificationViewModel(get(), get(), get()) }
        viewModel { PushNotificationViewModel(get(), get(), get()) }
        viewModel { NbaViewModel(get(), get(), get()) }
        viewModel { SsoViewModel(get(), get()) }
        viewModel { NotificationsViewModel(get(), get(), get()) }
        viewModel { HighlightsViewModel(get(), get(), get()) }
        viewModel { PegaTrackingViewModel(get(), get()) }
        viewModel { EligibilityViewModel(get(), get()) }
        viewModel { TariffChangeViewModel(get(), get()) }
        viewModel { TvNetVoiceLandingViewModel(get(), get()) }
        viewModel { MemberInviteViewModel() }
        viewModel { PdfViewModel() }
    }
}
