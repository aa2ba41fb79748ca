package com.lorvolix.mva10.foundation.ui.resultoverlay

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.lorvolix.mva10.foundation.databinding.ResultFullOverlayBinding

/**
 * The full result overlay; create it through ResultOverlayBuilder, which supplies its content.
 */
class ResultOverlayFragment(
    private val listeners: ResultOverlayListeners,
    private val backAction: ButtonClickListener?,
    private val closeAction: ButtonClickListener?
) : DialogFragment() {

    private lateinit var content: ResultOverlayContent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        content = arguments?.getParcelable(RESULT_OVERLAY_CONTENT_KEY)!!
        setStyle(STYLE_NORMAL, content.contentStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ResultFullOverlayBinding.inflate(inflater, container, false)
        binding.setModel(ResultOverlayViewModel(content, listeners, backAction, closeAction, this))
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listeners.overlayDismissListener?.onOverlayDismiss()
    }

    companion object {
        internal const val RESULT_OVERLAY_CONTENT_KEY = "RESULT_OVERLAY_CONTENT_KEY"
    }
}
