/*
 * Resolves an NbaViewModel through Koin's ViewModelCompat for one store owner, with an optional
 * qualifier and parameters. As a no-argument function, it serves as the initializer of a lazy
 * delegate.
 */
package com.ixvoza.mCare.ui.fragments

import androidx.lifecycle.ViewModelStoreOwner
import com.ixvoza.mCare.ui.models.NbaViewModel
import org.koin.android.compat.ViewModelCompat
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class NbaViewModelProvider(
        private val owner: ViewModelStoreOwner,
        private val qualifier: Qualifier? = null,
        private val parameters: ParametersDefinition? = null
) : Function0<NbaViewModel> {

    override fun invoke(): NbaViewModel {
        return ViewModelCompat.getViewModel(owner, NbaViewModel::class.java, qualifier, null, parameters)
    }
}
