package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.navigation.fragment.NavHostFragment
import com.google.gson.Gson
import com.lorrania.purchase.config.createArguments
import com.ixvoza.mCare.R
import com.ixvoza.mCare.changeplan.ChangePlanId
import com.ixvoza.mCare.ui.base.BaseFragment
import com.ixvoza.mCare.ui.models.ChangePlanViewModel
import org.koin.android.compat.ViewModelCompat

/**
 * The change-plan screen that ChangePlanAction opens in a MenuActivity with the ChangePlanId under
 * ARG_PLAN_ID: ChangePlanViewModel configures the purchase library's journey for that plan, and
 * the journey's graph runs inside this fragment.
 */
class ChangePlanFragment : BaseFragment() {

    private val planId: ChangePlanId?
        get() = arguments?.getParcelable("ARG_PLAN_ID")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        planId?.let { ViewModelCompat.getViewModel(this, ChangePlanViewModel::class.java).startChangePlan(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(inflater.context).apply { id = R.id.change_plan_container }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val planId = planId ?: return
        if (savedInstanceState == null) {
            // The journey reads the id back as the JSON of the ChangePlanId (ChangePlanRepository).
            childFragmentManager.beginTransaction()
                    .replace(R.id.change_plan_container, NavHostFragment.create(R.navigation.change_plan, createArguments(Gson().toJson(planId))))
                    .commit()
        }
    }
}
