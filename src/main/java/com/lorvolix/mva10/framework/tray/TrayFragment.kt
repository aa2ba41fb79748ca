/*
 * Hosts the tray screen and binds it to a TrayViewModel taken from the activity's
 * ViewModelProvider, so all fragments of that activity share one instance. A back press passed to
 * onBackPressed collapses an open sub-tray and returns true; with none open it returns false. The
 * selection methods use the view model, so they need onCreateView to have run.
 */
package com.lorvolix.mva10.framework.tray

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.lorvolix.mva10.framework.tray.databinding.TrayScreenBinding

class TrayFragment : Fragment() {

    private lateinit var trayViewModel: TrayViewModel

    fun resetSelection() {
        trayViewModel.collapseSubTray(null)
    }

    fun hasSelection(): Boolean {
        return trayViewModel.isSubTrayOpen
    }

    fun onBackPressed(): Boolean {
        return if (hasSelection()) {
            resetSelection()
            true
        } else {
            false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        trayViewModel = ViewModelProviders.of(requireActivity()).get(TrayViewModel::class.java)

        val binding = TrayScreenBinding.inflate(LayoutInflater.from(context), container, false)
        binding.apply {
            model = trayViewModel
            // Lets LiveData in the layout refresh the views while this fragment's view exists.
            lifecycleOwner = viewLifecycleOwner
        }

        return binding.root
    }
}
