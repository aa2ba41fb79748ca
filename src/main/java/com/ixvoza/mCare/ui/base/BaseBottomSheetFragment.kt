/*
 * Base bottom sheet that gives each attach a fresh screen id and reports Omniture and page-view
 * analytics. Subclasses may set Omniture entries. When the view is created, those entries are
 * combined with a track-state screen and replacers taken from the arguments, and the result is
 * sent once. Entries set after onViewCreated are not part of that send. Each resume then tracks a
 * page view unless shouldTrackOnResume is overridden to return false. The page name comes from the
 * entries when there are any, otherwise from the pageName argument.
 */
package com.ixvoza.mCare.ui.base

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import androidx.core.util.Pair
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker
import com.ixvoza.mCare.analytics.OmnitureEntry.OmnitureKey
import com.ixvoza.mCare.analytics.OmnitureReplacer
import com.ixvoza.mCare.analytics.OmnitureTracker
import com.ixvoza.mCare.utils.MathUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import org.koin.java.KoinJavaComponent.inject

abstract class BaseBottomSheetFragment : BottomSheetDialogFragment(), BaseScreen {

	private var omnitureEntries: List<Pair<OmnitureKey, String>>? = null
	private var omnitureTrackScreen: String? = null
	private var omnitureReplacers: ArrayList<OmnitureReplacer>? = null

	fun hideKeyboard() {
		AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Hidding keyboard")
		(activity as? ActivityBase)?.hideKeyboard()
	}

	protected open fun setOmnitureEntryList(omnitureEntries: List<Pair<OmnitureKey, String>>) {
		this.omnitureEntries = omnitureEntries
	}

	private fun sendOmnitureTracking() {
		// Copies the stored list, which may be null, so that adding to it never changes the
		// subclass's list.
		val entries: ArrayList<Pair<OmnitureKey, String>> = ArrayList(omnitureEntries ?: listOf())
		if (omnitureTrackScreen != null) {
			entries.add(Pair(OmnitureKey.TRACK_STATE, omnitureTrackScreen!!))
		}

		if((omnitureReplacers?.size ?: 0) > 0) {
			entries.addAll(omnitureReplacers!!)
		}

		// Replaces the stored entries with the combined list. analyticsPageName then sees
		// TRACK_STATE and the replacers, and a repeated onViewCreated adds them again.
		omnitureEntries = entries

		analyticsTracker.trackByList(activity, Session.getInstance(), entries)
	}

	/**
	 * Set omniture entries.
	 */
	protected open fun setOmnitureEntries(vararg omnitureEntries: Pair<OmnitureKey, String>) {
		setOmnitureEntryList(listOf(*omnitureEntries))
	}
	/**
	 * Tracks page view with [analyticsPageName] and [analyticsHelper]
	 */
	protected open fun trackPageView() {
		analyticsHelper.trackScreen(analyticsPageName)
	}

	@CallSuper
	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		AppLogger.logDebug(AppLogger.LogCategory.MCARE,"On onActivityCreated from ${javaClass.name} was call")

		// An empty pageName argument is stored as null.
		pageName = arguments?.getString(FIELD_SCREEN_NAME).let {
			if (it.isNullOrEmpty()) {
				null
			} else {
				it
			}
		}
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// A new id on every attach, so a fragment that is detached and attached again reports a
		// different screenId.
		screenId = MathUtils.generateRandomId()
	}

	@CallSuper
	override fun onResume() {
		super.onResume()
		AppLogger.logDebug(AppLogger.LogCategory.MCARE,"On resume from ${javaClass.name} was call")

		if (shouldTrackOnResume()) {
			trackPageView()
		}
	}

	override var screenId: String? = null

	private var pageName: String? = null

	/**
	 * With a non-empty entry list, the result is whatever getPageName returns, even null. The
	 * elvis is part of the else branch only, so pageName is used only when there are no entries,
	 * and only if it is not blank.
	 */
	override val analyticsPageName: String? get() =  omnitureEntries.let {
		if (null != it && it.isNotEmpty()) {
			analyticsTracker.getPageName(it)
		} else null
		?: pageName.let {
			if (it.isNullOrBlank()) {
				null
			} else {
				it
			}
		}
	}


	/**
	 * May override in inheriting class. Enable or disable auto tracking of the page view in [onResume].
	 */
	protected open fun shouldTrackOnResume() = true

	@CallSuper
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		this.omnitureTrackScreen = arguments?.getString(FIELD_OMNITURE_TRACK_SCREEN)
		// When these arguments are missing, both fields stay null and the send uses only the
		// subclass entries.
		this.omnitureReplacers = arguments?.getParcelableArrayList(FIELD_OMNITURE_TRACK_REPLACERS)
		sendOmnitureTracking()
	}

	/**
	 * Both trackers are resolved through Koin on first use.
	 */
	private val analyticsTracker : OmnitureTracker by inject(OmnitureTracker::class.java)

	private val analyticsHelper: AnalyticsTracker by inject(AnalyticsTracker::class.java)

	/**
	 * Argument keys that callers put into the fragment's Bundle and this class reads back.
	 */
	companion object {
		const val FIELD_SCREEN_NAME = "pageName"
		const val FIELD_OMNITURE_TRACK_SCREEN = "omnitureTrackScreen"
		const val FIELD_OMNITURE_TRACK_REPLACERS = "omnitureTrackReplacers"
	}

}
