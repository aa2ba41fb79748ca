/*
 * Shows a bottom-sheet dialog whose content view comes from a QuickActionViewFactory kept in
 * NavQuickAction.navViews under the action's key. Its title and back button follow the
 * destinations of a nested navigation host. The factory is taken out of that shared map when the
 * view is created and put back in onSaveInstanceState, so it outlives recreation without being
 * serialized. onDialogShow sizes the sheet, registers the destination listener and assigns the
 * lateinit view model, so close() and goBack() must not run before the dialog has shown. The back
 * key, the close button, the dismiss area and view-model close events all end in a back-stack pop
 * or a dismiss.
 */
package com.lorvolix.mva10.foundation.ui.navquickaction

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.Navigation
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorrania.foundation.localization.Localizer
import com.lorrania.foundation.vo.SingleEvent
import com.lorvolix.mva10.foundation.LayoutIds
import com.lorvolix.mva10.foundation.ViewIds
import kotlin.math.abs
import kotlin.math.min

class NavQuickActionDialog : BottomSheetDialogFragment() {
    /**
     * Read lazily from the arguments set by newInstance; if that argument is absent, the non-null
     * cast throws on first access.
     */
    private val navQuickActionLazy: NavQuickAction by lazy {
        arguments?.getSerializable("nav_quick_action_key") as NavQuickAction
    }
    private val navQuickAction: NavQuickAction
        get() = navQuickActionLazy

    private lateinit var navQuickActionViewModel: NavQuickActionViewModel

    // True when the last touch went down outside the content container
    private var sheetTouched = false

    /**
     * Null when the action has no key or the map held nothing for it; then no content view is
     * added.
     */
    private var contentProvider: QuickActionViewFactory? = null

    private var titleView: TextView? = null
    private var backButton: ImageView? = null

    companion object {
        fun newInstance(navQuickAction: NavQuickAction): NavQuickActionDialog {
            val fragment = NavQuickActionDialog()
            val args = Bundle().apply {
                putSerializable("nav_quick_action_key", navQuickAction)
            }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Kept in a field so onDialogShow can remove this same instance before adding it, which avoids
     * duplicate registrations when the dialog is shown again.
     */
    private val destinationListener = NavController.OnDestinationChangedListener { controller, destination, arguments ->
        onDestinationChanged(controller, destination, arguments)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Routes the system back key through goBack, so back first pops the nested navigation
        // stack and dismisses only when nothing is left to pop.
        return object : BottomSheetDialog(requireContext(), theme) {
            override fun onBackPressed() {
                goBack()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(LayoutIds.navQuickActionDialog, container, false)

        // Must run before attachContent, because it fills contentProvider from the shared map.
        restoreContent(navQuickAction)

        titleView = view.findViewById(ViewIds.title)
        // A title passed in the arguments takes precedence over the action's own title.
        val titleText = arguments?.getString("nav_quick_action_title") ?: navQuickAction.title
        setTitleText(titleText)
        view.findViewById<View>(ViewIds.closeButton)!!.setOnClickListener {
            close()
        }

        backButton = view.findViewById(ViewIds.backButton)
        backButton?.setOnClickListener { goBack() }
        view.findViewById<View>(ViewIds.dismissArea)!!.setOnClickListener { close() }

        attachContent(view, contentProvider, inflater, container)

        setupTouchListeners(view, navQuickAction)

        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Returns the factory to the shared map so that restoreContent in the recreated dialog can
        // take it back; nothing is stored when the action has no key.
        navQuickAction.key?.let {
            NavQuickAction.navViews[it] = contentProvider
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Retries the lookup only if onCreateView found no factory; this just sets the field,
        // since attaching content happens in onCreateView.
        if (null == contentProvider) {
            restoreContent(navQuickAction)
        }
    }

    private fun attachContent(view: View, contentProvider: QuickActionViewFactory?, inflater: LayoutInflater, container: ViewGroup?) {
        if (null != contentProvider) {
            // createView may return null, in which case nothing is added to the container.
            contentProvider.createView(inflater, container, this)
                ?.let {
                    view.findViewById<FrameLayout>(ViewIds.contentContainer)!!.addView(it)
                }
        }
    }

    private fun restoreContent(navQuickAction: NavQuickAction) {
        val key = navQuickAction.key
        if (null != key) {
            // Take-and-remove, so each saved factory goes to one dialog instance only; a second
            // lookup with the same key finds nothing.
            contentProvider = NavQuickAction.navViews[key]
            NavQuickAction.navViews.remove(key)
        }
    }

    private fun setupTouchListeners(view: View, navQuickAction: NavQuickAction) {
        // Only for non-expanded actions: a touch down on the content clears sheetTouched and a
        // touch down elsewhere on the root sets it. Both handlers return true, so they consume the
        // events.
        if (navQuickAction.isExpanded.not()) {
            view.findViewById<FrameLayout>(ViewIds.contentContainer)!!.setOnTouchListener { v, event ->
                onFrameTouch(v, event)
            }

            view.setOnTouchListener { v, event ->
                onSheetTouch(v, event)
            }
        }

        dialog?.setOnShowListener {
            onDialogShow(navQuickAction, it)
        }
    }

    private fun onDialogShow(navQuickAction: NavQuickAction, dialog: DialogInterface) {
        val d = dialog as BottomSheetDialog
        d.findViewById<FrameLayout>(ViewIds.bottomSheet)?.background = null
        val bottomSheet = d.findViewById<FrameLayout>(ViewIds.bottomSheet)
        val parent = bottomSheet?.parent as ViewGroup
        val maxHeight = parent.height

        // Example: with a parent 2000 px tall and heightRatio 0.5, a closeable sheet is set to
        // 1000 px, while a non-closeable sheet measuring 600 px keeps min(600, 1000) = 600.
        val fixedHeight = if (navQuickAction.isCloseable) {
            (maxHeight * navQuickAction.heightRatio).toInt()
        } else {
            min(bottomSheet.height, (maxHeight * navQuickAction.heightRatio).toInt())
        }

        bottomSheet.layoutParams?.height = fixedHeight
        // peekHeight matches the fixed height, so the collapsed state shows the whole sheet.
        BottomSheetBehavior.from(bottomSheet).peekHeight = fixedHeight

        val behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Dismisses when the offset reaches magnitude 1, which covers both the hidden end
                // (-1) and the expanded end (1).
                if (1f <= abs(slideOffset)) {
                    this@NavQuickActionDialog.dialog?.dismiss()
                }
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (navQuickAction.isExpanded.not()) {
                    // A drag that began on the content container is cancelled by forcing the sheet
                    // back to collapsed; only drags that start outside the content move the sheet.
                    if ((newState == BottomSheetBehavior.STATE_DRAGGING
                                && isSheetTouched().not())
                    ) {
                        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    }
                }
            }
        })

        // Expects the first child fragment to be the host fragment; the !! throws if it, or its
        // NavHostFragment view, is absent.
        val hostFragment = childFragmentManager.fragments[0] as? NavQuickActionHostFragment
        val nc = Navigation.findNavController(
            hostFragment?.getHostFragment()?.requireView()!!
        )
        nc.removeOnDestinationChangedListener(destinationListener)
        nc.addOnDestinationChangedListener(destinationListener)

        // Scoped to the nested graph's back-stack entry, so the destinations in that graph share
        // this instance with the dialog.
        navQuickActionViewModel = ViewModelProvider(nc.getViewModelStoreOwner(nc.graph.id), ViewModelProvider.AndroidViewModelFactory.getInstance(activity?.application!!)).get(
            NavQuickActionViewModel::class.java
        )
        // Only closeEvents closes the dialog; values sent through postEvent are not observed here.
        navQuickActionViewModel.closeEvents.observe(viewLifecycleOwner) { event ->
            onCloseEvent(event)
        }
    }

    private fun onCloseEvent(event: SingleEvent<NavQuickActionViewModel.Action>?) {
        event?.consume()?.let {
            if (it == NavQuickActionViewModel.Action.CLOSE) {
                close()
            }
        }
    }

    private fun onFrameTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            sheetTouched = false
        }
        return true
    }

    private fun onSheetTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            sheetTouched = true
        }
        return true
    }

    fun isSheetTouched(): Boolean {
        return sheetTouched
    }

    /**
     * Posts to events rather than closeEvents, so closing does not feed back into onCloseEvent.
     */
    private fun close() {
        navQuickActionViewModel.postEvent(NavQuickActionViewModel.Action.CLOSE)
        dismiss()
    }

    /**
     * BACK is posted before the pop. When no controller is found, or popBackStack returns false
     * because nothing can be popped, the dialog is dismissed instead.
     */
    private fun goBack() {
        navQuickActionViewModel.postEvent(NavQuickActionViewModel.Action.BACK)
        val hostFragment = childFragmentManager.fragments[0] as? NavQuickActionHostFragment
        val nc = hostFragment?.getHostFragment()?.view?.let { v ->
            Navigation.findNavController(v)
        }

        val didNavigate = nc?.popBackStack() ?: false
        if (!didNavigate) {
            dismiss()
        }
    }

    private fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
        // The back button is shown only when the destination's arguments hold true for this flag;
        // missing arguments hide it. INVISIBLE keeps its space, so the title does not shift.
        val isBackEnabled = arguments?.getBoolean("nav_quick_action_back_enabled") == true

        if (isBackEnabled) {
            backButton?.visibility = View.VISIBLE
            backButton?.setOnClickListener { goBack() }
        } else {
            backButton?.visibility = View.INVISIBLE
            backButton?.setOnClickListener(null)
        }

        // Uses the same argument-then-action fallback as onCreateView, so each destination can set
        // its own title.
        val title = arguments?.getString("nav_quick_action_title") ?: navQuickAction.title
        setTitleText(title)
    }

    private fun setTitleText(text: String?) {
        titleView?.text = Localizer.translate(text)
    }
}
