/*
 * Resolves MemberInviteViewModel through Koin from the root scope for a given ViewModelStoreOwner,
 * as an initializer that can be passed to lazy.
 */
package com.ixvoza.mCare.ui.fragments

import androidx.lifecycle.ViewModelStoreOwner
import com.ixvoza.mCare.ui.models.MemberInviteViewModel
import org.koin.androidx.viewmodel.ext.android.getLazyViewModelForClass
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.java.KoinJavaComponent

/**
 * Being a function type lets an instance be passed straight to lazy.
 */
class InviteViewModelInitializer(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier? = null,
    private val parameters: (() -> ParametersHolder)? = null,
) : () -> MemberInviteViewModel {
    /**
     * Reading value forces the lazy lookup at once, so every call asks the owner's ViewModelStore
     * for the view model.
     */
    @OptIn(KoinInternalApi::class)
    override fun invoke(): MemberInviteViewModel =
        getLazyViewModelForClass(
            MemberInviteViewModel::class, owner, KoinJavaComponent.getKoin().scopeRegistry.rootScope,
            qualifier, parameters = parameters
        ).value
}
