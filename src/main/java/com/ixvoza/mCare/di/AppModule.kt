/*
 * Builds a Koin module that holds one ConfigSource singleton, created as a ResourceConfigProvider
 * from the Application that Koin resolves through get().
 */
package com.ixvoza.mCare.di

import android.app.Application
import com.ixvoza.mCare.ConfigSource
import com.ixvoza.mCare.ResourceConfigProvider
import org.koin.core.module.Module
import org.koin.dsl.module

private val module = module {
    single {
        createMainInstance(get())
    }
}

fun createMainInstance(application: Application): ConfigSource {
    return createComponent(application)
}

fun getAppModule(): Module = module

private fun createComponent(application: Application): ConfigSource {
    return ResourceConfigProvider(application)
}
