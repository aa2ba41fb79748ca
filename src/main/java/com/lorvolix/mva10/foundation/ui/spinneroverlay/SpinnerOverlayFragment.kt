/*
 * Shows a spinner dialog configured from the SpinnerOverlayContent in its arguments, and reports
 * dismissal to an optional listener. onCreate must run first, because it builds the
 * SpinnerOverlayState that onCreateView binds to the layout and that onDismiss and onViewCreated
 * use. On dismissal, onDismiss posts an event to overlayDismissedLiveData, and its observer
 * forwards it to the listener. An event on dismissLiveData makes the fragment close itself. Both
 * observers act only when consume() returns true.
 */
package com.lorvolix.mva10.foundation.ui.spinneroverlay

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.lorvolix.mva10.foundation.databinding.SpinnerOverlayBinding

class SpinnerOverlayFragment(private val listener: SpinnerDismissListener? = null) : DialogFragment() {

    private lateinit var overlayViewModel: SpinnerOverlayState

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The !! throws if the argument is missing. Fragments not made by SpinnerOverlayBuilder
        // must put a SpinnerOverlayContent under SPINNER_OVERLAY_CONTENT_KEY themselves.
        val content = arguments?.getParcelable<SpinnerOverlayContent>(SPINNER_OVERLAY_CONTENT_KEY)!!
        this.overlayViewModel = SpinnerOverlayState(content)
        isCancelable = content.isCancelable
        // setStyle must be called before the dialog is created, and onCreate runs before that.
        setStyle(STYLE_NORMAL, content.overlayContentStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding: SpinnerOverlayBinding = SpinnerOverlayBinding.inflate(inflater, container, false)
        binding.spinnerState = this.overlayViewModel
        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        this.overlayViewModel.requestDismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.overlayViewModel.dismissLiveData.observe(viewLifecycleOwner) {
            if (it.consume() == true) {
                dismiss()
            }
        }
        this.overlayViewModel.overlayDismissedLiveData.observe(viewLifecycleOwner) {
            if (it.consume() == true) {
                this.listener?.onOverlayDismiss()
            }
        }
    }

    companion object {
        internal const val SPINNER_OVERLAY_CONTENT_KEY = "SPINNER_OVERLAY_CONTENT_KEY"
    }
}
