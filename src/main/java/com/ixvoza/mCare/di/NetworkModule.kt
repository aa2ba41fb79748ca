/*
 * Declares a Koin module of four singletons for URL building, headers, response caching and the
 * user agent; Koin resolves each get() argument from its other definitions.
 */
package com.ixvoza.mCare.di

import com.ixvoza.mCare.network.HeaderProvider
import com.ixvoza.mCare.network.UrlBuilder
import com.ixvoza.mCare.network.UserAgentProvider
import com.ixvoza.mCare.storage.cache.ResponseCache
import org.koin.core.module.Module
import org.koin.dsl.module

object NetworkModule {
    val module: Module = module {
        single { UrlBuilder(get()) }
        single { HeaderProvider(get(), get(), get()) }
        single { ResponseCache() }
        single { UserAgentProvider(get()) }
    }
}
