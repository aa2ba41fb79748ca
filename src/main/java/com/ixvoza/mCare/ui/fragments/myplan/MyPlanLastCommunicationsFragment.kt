/*
 * Shows the last-calls React Native screen inside the My Plan base layout. The layout inflated
 * into the content frame supplies the rnframeLayout container, and once the view exists a
 * ReactFragment is built and added there as a child fragment.
 */
package com.ixvoza.mCare.ui.fragments.myplan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.facebook.react.ReactFragment
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.react.ReactActivity
import com.ixvoza.mCare.react.ReactScreen

class MyPlanLastCommunicationsFragment : MyPlanBaseFragment() {
    override fun inflateContent(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?) {
        inflater.inflate(R.layout.fragment_my_plan_page_last_communications, container, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A new ReactFragment is built on every onViewCreated, but it is only added when the check
        // below finds the container empty; otherwise the fragment already held there is kept.
        val reactView = ReactFragment.Builder().setComponentName(ReactScreen.LAST_CALLS.toString())
                .setLaunchOptions(ReactActivity.buildLaunchBundle(Bundle().apply {
                    // The launch bundle carries a single flag, true when the session is not
                    // prepaid, and passes through ReactActivity.buildLaunchBundle before the
                    // builder receives it as launch options.
                    putBoolean("isPostPaid", !Session.getInstance().isPrepaid())
                })).build()

        // The React fragment is added only when the container does not already hold one. As a child fragment, it
        // follows this fragment's lifecycle.
        if (childFragmentManager.findFragmentById(R.id.rnframeLayout) == null) {
            childFragmentManager.beginTransaction()
                    .add(R.id.rnframeLayout, reactView)
                    .commit()
        }
    }
}
