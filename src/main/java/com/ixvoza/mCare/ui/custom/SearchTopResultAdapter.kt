/*
 * Lists top search results in a RecyclerView, where each row shows an optional icon, title and
 * description, plus a right icon when the item has a deep link. The adapter passes each item and
 * the host activity to the view holder's bind, which sets every field's visibility and installs a
 * click handler. A click first records an analytics event; then, if a deep link exists, it stores
 * the link in DeepLinkManager and brings HomeActivity forward with the link as an extra. A null
 * list or out-of-range position binds a null item: title, description and right icon are hidden
 * and clicks do nothing.
 */
package com.ixvoza.mCare.ui.custom

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.model.SearchTopResult
import com.ixvoza.mCare.ui.HomeActivity
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.MCareImageView
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.helpers.ImageLoader
import com.ixvoza.mCare.utils.DeepLinkManager
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger

import org.koin.java.KoinJavaComponent

class SearchTopResultAdapter(private var items: List<SearchTopResult>?, private val activity: ActivityBase) : RecyclerView.Adapter<SearchTopResultAdapter.SearchResultViewHolder>()  {

    class SearchResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each holder gets its tracker lazily from Koin on first use.
         */
        private val analytics: AnalyticsTracker2 by KoinJavaComponent.inject<AnalyticsTracker2>(AnalyticsTracker2::class.java)

        private val icon: MCareImageView = itemView.findViewById(R.id.search_result_icon)
        private val title: MCareTextView = itemView.findViewById(R.id.search_result_title)
        private val description: MCareTextView = itemView.findViewById(R.id.search_result_description)
        private val rightIcon: MCareImageView = itemView.findViewById(R.id.search_result_right_icon)

        fun bind(item: SearchTopResult?, activity: ActivityBase) {
            // The icon is made visible before loading, and the callback hides it if loading fails,
            // so a broken image leaves no empty slot.
            if (!StringUtils.isNullOrEmpty(item?.icon)) {
                icon.visibility = View.VISIBLE
                ImageLoader.with(activity, Session.getInstance())
                        .load(item?.icon)
                        .intoWithCallback(icon) { success: Boolean, _ ->
                            icon.visibility = if (success) View.VISIBLE else View.GONE
                        }
            } else {
                icon.visibility = View.GONE
            }

            if (!item?.title.isNullOrEmpty()) {
                title.setSanitizedText(item?.title)
                title.visibility = View.VISIBLE
            } else {
                // Text is cleared as well as hidden because holders are reused, so an earlier
                // item's text doesn't stay in the view.
                title.text = ""
                title.visibility = View.GONE
            }

            if (!item?.description.isNullOrEmpty()) {
                description.setSanitizedText(item?.description)
                description.visibility = View.VISIBLE
            } else {
                description.text = ""
                description.visibility = View.GONE
            }

            if (!item?.deeplink.isNullOrEmpty()) {
                rightIcon.visibility = View.VISIBLE
            } else {
                rightIcon.visibility = View.GONE
            }

            // The listener is replaced on every bind so it always acts on the item currently
            // shown.
            itemView.setOnClickListener { onItemClick(item, activity, it) }
        }

        @Suppress("UNUSED_PARAMETER")
        private fun onItemClick(item: SearchTopResult?, activity: ActivityBase, view: View) {
            if (item != null) {

                analytics.trackClick(
                        analytics.createClickContextWithData(
                                AnalyticsTracker2.ScreenEvent.EVENT_CLICK_IN_APP_SEARCH_HOME_TOP_SEARCH_RESULT,
                                mapOf(AnalyticsTracker2.TrackingKey.CONTEXT_DEEPLINK to item.deeplink.toString(),
                                        AnalyticsTracker2.DynamicKey.EVENT_LABEL to StringUtils.getText(item.title))
                        )
                )

                // Items without a deep link are still tracked above but navigate nowhere.
                val deeplink = item.deeplink ?: return
                DeepLinkManager.setPendingLink(Uri.parse(deeplink))
                val intent = Intent(activity, HomeActivity::class.java)
                // If HomeActivity is already in the task, the activities above it are finished and
                // the existing instance receives this intent instead of a new one being created.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                intent.putExtra("deeplink", deeplink)
                activity.startActivity(intent)
            }
        }

    }

    private fun getItem(position: Int): SearchTopResult? {
        return try {
            // A null list or a bad index throws here; for example, with three items, position 3
            // throws, the exception is logged and null is returned.
            items!![position]
        } catch (e: Exception) {
            AppLogger.logDebugWithThrowable(AppLogger.LogCategory.UI, "Exception at getItem, will return null.", e)
            null
        }
    }

    override fun onBindViewHolder(holder: SearchResultViewHolder, position: Int) {
        holder.bind(getItem(position), activity)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchResultViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.mva10_view_search_top_result_entry, parent, false)
        return SearchResultViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows.
        return items?.size ?: 0
    }

}
