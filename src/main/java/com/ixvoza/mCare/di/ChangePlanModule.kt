/*
 * Registers the change-plan Koin bindings: the repository and PinCodeController are built anew on
 * each resolution, and ChangePlanViewModel takes four dependencies that Koin resolves by type.
 */
package com.ixvoza.mCare.di

import com.ixvoza.mCare.changeplan.ChangePlanRepository
import com.ixvoza.mCare.changeplan.PinCodeController
import com.ixvoza.mCare.ui.models.ChangePlanViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

private val module = module {
    factory { ChangePlanRepository() }
    factory { PinCodeController(get(), get()) }
    viewModel { ChangePlanViewModel(get(), get(), get(), get()) }
}

fun getChangePlanModule(): Module = module
