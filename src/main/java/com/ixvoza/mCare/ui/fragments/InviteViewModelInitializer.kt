package com.ixvoza.mCare.ui.fragments

import androidx.lifecycle.ViewModelStoreOwner
import com.ixvoza.mCare.ui.models.MemberInviteViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Builds the view model for the lazy delegate in InviteMemberFragment, resolved through Koin.
 */
class InviteViewModelInitializer(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier? = null,
    private val parameters: (() -> ParametersHolder)? = null,
) : () -> MemberInviteViewModel {
    /**
     * The instance is scoped to the owner's ViewModelStore, so repeated calls for the same owner
     * return the same view model.
     */
    override fun invoke(): MemberInviteViewModel =
        owner.getViewModel(MemberInviteViewModel::class, qualifier, parameters)
}
