/*
 * Hosts a React Native speed checker screen inside a fragment and ties it to the fragment's
 * lifecycle. onCreateView inflates a frame layout and builds a SpeedCheckerView from the host
 * activity, with listeners that forward its events to the shared SpeedCheckerConfig.INSTANCE. It
 * also pads the frame by the status bar height when the arguments ask for it. onViewCreated then
 * observes the view model's loading flag and adds either the loading layout or the React view to
 * the frame. Permission requests from the React side go through requestPermissions, and the stored
 * callback receives the combined result, while pause, resume and destroy are passed on to the
 * speed checker view.
 */
package com.lorrania.netperform

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.lorrania.netperform.databinding.EmptyLayoutBinding
import com.lorrania.netperform.databinding.FrameLayoutBinding
import com.lorrania.netperform.speedchecker.SpeedCheckerConfig
import com.lorrania.netperform.speedchecker.SpeedCheckerViewModel
import com.lorrania.netperform.usage.statusBarHeight

open class SpeedCheckerFragment : Fragment() {

    /**
     * Request code that matches the results in onRequestPermissionsResult to requests sent by
     * requestAppPermissions.
     */
    private val permissionRequestCode = 1112
    private lateinit var binding: FrameLayoutBinding
    private lateinit var loadingBinding: EmptyLayoutBinding
    private lateinit var speedCheckerView: SpeedCheckerView
    /**
     * Set only when the speed checker asks for permissions. A recreated fragment may receive a
     * result before it is assigned, so the result handler checks it first.
     */
    private lateinit var permissionRequestCallback: (Boolean) -> Unit

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FrameLayoutBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        activity?.apply {
            // The view is built only when the fragment is attached to an activity; pause, resume
            // and destroy read this lateinit field later.
            speedCheckerView = createSpeedCheckerView(this)
        }
        loadingBinding = EmptyLayoutBinding.inflate(inflater, container, false)

        // The flag comes from the fragment arguments and falls back to false when there are no
        // arguments or no key, so the top padding grows by the status bar height only when the
        // caller sets ADD_STATUS_BAR_PADDING to true.
        val addStatusBarPadding by lazy { arguments?.getBoolean(ADD_STATUS_BAR_PADDING) ?: false }
        if (addStatusBarPadding) {
            binding.frameLayout.setPaddingRelative(
                binding.frameLayout.paddingStart,
                binding.frameLayout.paddingTop + resources.statusBarHeight(),
                binding.frameLayout.paddingEnd,
                binding.frameLayout.paddingBottom
            )
        }

        return binding.root
    }

    private fun createSpeedCheckerView(activity: FragmentActivity): SpeedCheckerView {
        // Building fails with IllegalArgumentException when SpeedCheckerConfig.INSTANCE has no
        // resultProvider, so that configuration must be set before the fragment creates its view.
        val result = SpeedCheckerView.Builder(activity)
            .onCloseButtonClicked {
                activity.onBackPressed()
            }.apply {
                // The subtitle click handler is registered only when a start listener is
                // configured; the builder later passes that presence to createBundle as a flag.
                val startListener = SpeedCheckerConfig.INSTANCE.startListener
                if (startListener != null) {
                    onSubtitleClicked {
                        startListener(context)
                    }
                }
            }
            .onOverlayOpened {
                SpeedCheckerConfig.INSTANCE.completeListener?.invoke(context)
            }.onOverlayClosed {
                SpeedCheckerConfig.INSTANCE.errorListener?.invoke(context)
            }
            .speedCheckerConfiguration(
                SpeedCheckerConfig.INSTANCE.resultProvider ?: throw IllegalArgumentException(
                    "Couldn't find configuration. Please pass your configuration to the SpeedChecker " +
                            "class before using the SpeedCheckerFragment."
                )
            )
            .onSpeedTestWithTicketIdCompleted { data ->
                SpeedCheckerConfig.INSTANCE.resultListener?.invoke(data)
            }.onPermissionsRequested { permissions, callback ->
                permissionRequestCallback = callback
                // The callback is stored before the request so onRequestPermissionsResult can
                // answer it; an empty list sends no request, and that callback is then never
                // invoked.
                requestAppPermissions(permissions)
            }.build()
        return result
    }

    private fun requestAppPermissions(permissions: ArrayList<String>) {
        if (permissions.isEmpty()) return
        requestPermissions(permissions.toTypedArray(), permissionRequestCode)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode && grantResults.isNotEmpty() &&
            ::permissionRequestCallback.isInitialized
        ) {
            // The callback receives true only when no entry equals -1, Android's
            // PERMISSION_DENIED; for example, results [0, -1] give false, and [0, 0] give true.
            permissionRequestCallback(grantResults.contains(-1).not())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        activity?.apply {
            speedCheckerView.destroy(this)
        }
    }

    override fun onPause() {
        super.onPause()
        activity?.apply {
            speedCheckerView.pause(this)
        }
    }

    override fun onResume() {
        super.onResume()
        activity?.apply {
            speedCheckerView.resume(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewModel: SpeedCheckerViewModel =
            ViewModelProvider(this).get(SpeedCheckerViewModel::class.java)
        viewModel.loading.observe(viewLifecycleOwner) {
            onLoadingVisibilityChanged(it)
        }
    }

    /**
     * Called for each loading value the view model emits: true adds the loading layout to the
     * frame, and false adds the React root view.
     */
    private fun onLoadingVisibilityChanged(visible: Boolean) {
        if (visible) {
            binding.frameLayout.addView(activity?.let { loadingBinding.root.rootView })
        } else {
            showSpeedCheckerView()
        }
    }

    private fun showSpeedCheckerView() {
        binding.frameLayout.addView(speedCheckerView.view())
        SpeedCheckerConfig.INSTANCE.resultProvider?.invoke()?.speedCheckerTabContent
    }

    companion object {
        const val ADD_STATUS_BAR_PADDING = "ADD_STATUS_BAR_PADDING"
    }
}
