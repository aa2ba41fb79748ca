/*
 * A RecyclerView adapter that shows search results with the current search text. Each row hides
 * its title and description when they are empty and shows the right icon only when the result has
 * a deep link. Clicking a row records an analytics click. If the result has a link, it also stores
 * the link as pending in DeepLinkManager and opens HomeActivity with the link as an extra.
 */
package com.ixvoza.mCare.ui

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.model.SearchResult
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.MCareImageView
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.utils.DeepLinkManager
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import org.koin.java.KoinJavaComponent.inject

class SearchResultAdapter(
	private var items: List<SearchResult>?,
	private var searchText: String?,
	private val activity: ActivityBase) : RecyclerView.Adapter<SearchResultAdapter.SearchResultViewHolder>() {

	/**
	 * Any failure, such as null items or a position out of range, gives null. bind then hides
	 * every view and ignores clicks.
	 */
	private fun getItem(position: Int): SearchResult? {
		try {
			return items!![position]
		} catch (ex: Exception) {
			AppLogger.logDebugWithThrowable(AppLogger.LogCategory.UI, "Exception at getItem, will return null.", ex)
			return null
		}
	}

	fun clear() {
		// An adapter that never had items is left untouched. Otherwise items becomes an empty
		// list, so getItemCount returns 0.
		if (null != items) {
			items = ArrayList()
			searchText = null
			notifyDataSetChanged()
		}
	}

	override fun onBindViewHolder(holder: SearchResultViewHolder, position: Int) {
		holder.bind(getItem(position), searchText, activity)
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
		SearchResultViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.mva10_view_search_result_entry, parent, false))

	fun updateItems(subItems: List<SearchResult>, searchText: String) {
		items = subItems
		this.searchText = searchText
		notifyDataSetChanged()
	}

	/**
	 * A null list counts as zero rows.
	 */
	override fun getItemCount() = items?.size ?: 0

	class SearchResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		private val titleView: MCareTextView = itemView.findViewById(R.id.search_result_title)
		private val descriptionView: MCareTextView = itemView.findViewById(R.id.search_result_description)
		private val rightIconView: MCareImageView = itemView.findViewById(R.id.search_result_right_icon)
		/**
		 * Resolved through Koin on first use, so a holder that is never clicked never looks the
		 * tracker up.
		 */
		private val analyticsTracker: AnalyticsTracker2 by inject(AnalyticsTracker2::class.java)

		fun bind(item: SearchResult?, searchText: String?, activity: ActivityBase) {

			if (!TextUtils.isEmpty(item?.page)) {
				titleView.setSanitizedText(item?.page)
				titleView.visibility = View.VISIBLE
			} else {
				titleView.text = ""
				titleView.visibility = View.GONE
			}



			if (!TextUtils.isEmpty(item?.description)) {
				descriptionView.setSanitizedText(item?.description)
				descriptionView.visibility = View.VISIBLE
			} else {
				descriptionView.text = ""
				descriptionView.visibility = View.GONE
			}

			if (!TextUtils.isEmpty(item?.deeplink)) {
				rightIconView.visibility = View.VISIBLE
			} else {
				rightIconView.visibility = View.GONE
			}

			// The listener is set again on each bind, so a recycled holder acts on its current
			// item and not on an earlier one.
			itemView.setOnClickListener {
				// When either value is null, a click does nothing at all, not even tracking.
				if (item != null && searchText != null) {

					// Tracking runs before the link check, so a result without a link still
					// records a click; its deeplink context is then the text "null" from toString.
					analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(
						AnalyticsTracker2.ScreenEvent.EVENT_CLICK_IN_APP_SEARCH_HOME_SEARCH_RESULT,
						mapOf(
							AnalyticsTracker2.TrackingKey.CONTEXT_DEEPLINK to item.deeplink.toString(),
							AnalyticsTracker2.DynamicKey.EVENT_LABEL to StringUtils.sanitize(item.page),
							AnalyticsTracker2.TrackingKey.CONTEXT_SEARCH_TEXT to searchText
						)))


					if (item.deeplink == null) return@setOnClickListener

					// The link goes both to DeepLinkManager as the pending link and into the
					// intent's deeplink extra.
					DeepLinkManager.setPendingLink(Uri.parse(item.deeplink!!))

					Intent(activity, HomeActivity::class.java).apply {
						flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
						putExtra("deeplink", item.deeplink!!)
                        activity.startActivity(this)
                    }
				}
			}
		}
	}
}
