package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.NavHostFragment
import com.google.gson.Gson
import com.lorrania.purchase.config.createArguments
import com.lorvolix.mva10.foundation.ui.resultoverlay.ButtonClickListener
import com.lorvolix.mva10.foundation.ui.resultoverlay.ResultOverlayBuilder
import com.ixvoza.mCare.R
import com.ixvoza.mCare.changeplan.ChangePlanId
import com.ixvoza.mCare.extensions.showOperationResultOverlay
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.types.MenuType
import com.ixvoza.mCare.model.types.OperationResultType
import com.ixvoza.mCare.ui.base.BaseFragment
import com.ixvoza.mCare.ui.models.ChangePlanViewModel
import com.ixvoza.mCare.ui.models.ErrorContent
import org.koin.android.compat.ViewModelCompat

/**
 * The change-plan screen that ChangePlanAction opens in a MenuActivity with the ChangePlanId under
 * ARG_PLAN_ID: ChangePlanViewModel configures the purchase library's journey for that plan; the
 * journey's graph runs inside this fragment and the view model's results show over it: the
 * order's operation result, the error dialogs and texts, and the terms' links in the browser.
 */
class ChangePlanFragment : BaseFragment() {

    private val viewModel: ChangePlanViewModel
        get() = ViewModelCompat.getViewModel(this, ChangePlanViewModel::class.java)

    private val planId: ChangePlanId?
        get() = arguments?.getParcelable("ARG_PLAN_ID")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        planId?.let { viewModel.startChangePlan(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(inflater.context).apply { id = R.id.change_plan_container }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val planId = planId ?: return
        viewModel.getProductOrder().observe(viewLifecycleOwner) { value ->
            // The repository hands the order's operation result on in its extra data.
            (value.consume()?.extraData?.get("PRODUCT_ORDER_OPERATION_RESULT_KEY") as? ScreenContent)?.let { showResult(it) }
        }
        viewModel.getDialog().observe(viewLifecycleOwner) { value -> value.consume()?.let { showResult(it) } }
        viewModel.getError().observe(viewLifecycleOwner) { value -> value.consume()?.let { showError(it) } }
        viewModel.getTitle().observe(viewLifecycleOwner) { value ->
            value.consume()?.let { title -> showResult(ScreenContent().apply { type = OperationResultType.ERROR }) { setTitle(title) } }
        }
        viewModel.getMessage().observe(viewLifecycleOwner) { value ->
            value.consume()?.let { url -> Link.fromPageTypeAndUrl(MenuType.URL, url).navigateFragment(this) }
        }
        if (savedInstanceState == null) {
            // The journey reads the id back as the JSON of the ChangePlanId (ChangePlanRepository).
            childFragmentManager.beginTransaction()
                    .replace(R.id.change_plan_container, NavHostFragment.create(R.navigation.change_plan, createArguments(Gson().toJson(planId))))
                    .commit()
        }
    }

    private fun showResult(result: ScreenContent, configure: (ResultOverlayBuilder.() -> Unit)? = null) {
        showOperationResultOverlay(activity, operationResult = result) {
            setContentStyle(R.style.Mva10ChangePlanResultOverlayContentStyle)
            configure?.invoke(this)
        }
    }

    /** An error the user can try again from (a new code): its button closes the overlay over the journey. */
    private fun showError(error: ErrorContent) {
        showResult(ScreenContent().apply { type = OperationResultType.ERROR }) {
            setTitle(error.title)
            setSubtitle(error.message)
            setPositiveButtonText(error.buttonText)
            setPositiveAction(object : ButtonClickListener {
                override fun onButtonClick(dialog: DialogFragment) {
                    dialog.dismiss()
                }
            })
        }
    }
}
