/*
 * Runs an in-app search screen: typed text of three or more characters triggers a debounced lookup
 * against the local search-result store, and the matches or a no-results message are shown. A
 * fixed top-results list is loaded once when the content is built. Each finished search is turned
 * into a JSON-like fragment and queued in pendingSearchLogs. The queue is sent as one analytics
 * screen event when it reaches 30 entries, or when the fragment is popped. The lookup, the logging
 * and the view updates all run from callbacks posted to searchHandler.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.model.SearchResult
import com.ixvoza.mCare.model.SearchTopResult
import com.ixvoza.mCare.storage.database.SearchResultDao
import com.ixvoza.mCare.storage.database.TopResultDao
import com.ixvoza.mCare.ui.SearchResultAdapter
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.MCareLinearLayout
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.custom.SearchTopResultAdapter
import com.ixvoza.mCare.utils.StringUtils

class SearchEngineFragment:BaseMenuFragment() {
    /**
     * Shared by every keystroke, so clearing its queue cancels whichever search is still waiting.
     */
    private val searchHandler = Handler()
    private lateinit var searchTextNoResults: MCareTextView
    private lateinit var searchText: TextInputEditText
    private lateinit var searchResultsRV: RecyclerView
    private lateinit var searchTopSearchRV: RecyclerView
    private var adapter: SearchResultAdapter? = null
    private lateinit var searchTopResultsContainer: MCareLinearLayout
    private lateinit var rootView: ViewGroup
    /**
     * Holds object bodies without the surrounding braces; flushSearchLogs adds the braces and the
     * array brackets.
     */
    private val pendingSearchLogs = ArrayList<String>()

    /**
     * Maps lowercase accented vowels and cedilla to plain letters and drops words of two or fewer
     * characters. For example "não é bom" becomes "nao e bom" and then "nao bom". Uppercase
     * accented letters are left unchanged. If no word is longer than two characters, the result is
     * an empty string.
     */
    private fun normalizeSearchText(txt:String):String {
        val c = HashMap<String, String>(19)
        c["ç"] = "c"
        c["á"] = "a"
        c["à"] = "a"
        c["â"] = "a"
        c["ã"] = "a"
        c["é"] = "e"
        c["è"] = "e"
        c["ê"] = "e"
        c["í"] = "i"
        c["ì"] = "i"
        c["î"] = "i"
        c["ó"] = "o"
        c["ò"] = "o"
        c["ô"] = "o"
        c["õ"] = "o"
        c["ú"] = "u"
        c["ù"] = "u"
        c["û"] = "u"
        c["ü"] = "u"

        // replace special characters
        var s = txt
        for((key, value) in c) s = s.replace(key, value)
        // split query in words
        val la = s.split(" ")
        // filter out words has 2 or less characters
        var query = ""
        for(word in la) {
            // A space is prefixed only once query already holds a word, so dropped short words
            // never leave leading or doubled spaces.
            val fword = if (query.isEmpty()) word else " $word"
            if(word.length > 2) query += fword
        }
        return query
    }

    /**
     * Logs the raw typed text, not the normalized query. A null or empty list produces an empty
     * results array.
     */
    private fun logSearchQuery(s:String, list:List<SearchResult>?) {
        // log search query
        if(list==null || list.isEmpty()) {
            var v = "\"${AnalyticsTracker2.TrackingKey.CONTEXT_SEARCH_TEXT}\":\"$s\","
            v += "                    \"${AnalyticsTracker2.TrackingKey.CONTEXT_SEARCH_RESULTS}\": [ ]"
            pendingSearchLogs.add(v)
            // flush when =30
            if (pendingSearchLogs.size >= 30) {
                flushSearchLogs()
            }
        } else {
            var v = "\"${AnalyticsTracker2.TrackingKey.CONTEXT_SEARCH_TEXT}\":\"$s\","
            v += " \"${AnalyticsTracker2.TrackingKey.CONTEXT_SEARCH_RESULTS}\": [ "
            var c = true
            for (tmp in list) {
                if (!c) v += ", "
                c = false
                // A result contributes an object only when both its page and its deeplink are
                // non-empty; the title is the resolved text for the page key.
                if (tmp.page!!.isNotEmpty() && tmp.deeplink!!.isNotEmpty()) {
                    v += "{"
                    v += "\"${AnalyticsTracker2.TrackingKey.CONTEXT_TITLE}\": \"${StringUtils.getText(tmp.page)}\", "
                    v += "\"${AnalyticsTracker2.TrackingKey.CONTEXT_TITLE_TEXTKEY}\": \"${tmp.page}\", "
                    v += "\"${AnalyticsTracker2.TrackingKey.CONTEXT_DEEPLINK}\": \"${tmp.deeplink}\""
                    v += "}"
                }
            }
            v += " ] "

            pendingSearchLogs.add(v)
            // flush when =30
            if (pendingSearchLogs.size >= 30) {
                flushSearchLogs()
            }
        }
    }
    /**
     * Joins the queued bodies as "[ { a}, { b} ]" and sends them under one key, then empties the
     * queue. With nothing queued it still sends "[ ]".
     */
    private fun flushSearchLogs() {
        var v = "["
        var c = true
        for(l in pendingSearchLogs) {
            v += if(!c) ", { $l}" else " { $l}"
            c = false
        }
        v += " ]"
        analyticsTracker.trackScreen(analyticsTracker.createScreenContextWithData(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_IN_APP_SEARCH_HOME_RESULTS, mapOf(AnalyticsTracker2.TrackingKey.CONTEXT_SEARCH_TEXT_RESULTS to v)), this)
        pendingSearchLogs.clear()
    }

    override fun populateContent(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?) {
        Session.getInstance()
        // inflate layout
        rootView = inflater.inflate(R.layout.mva10_fragment_menu_search_engine, container, true) as ViewGroup
        // search text no results
        searchTextNoResults = rootView.findViewById(R.id.search_text_no_results)

        // search query
        searchText = rootView.findViewById(R.id.search_text)

        // search result
        searchResultsRV = rootView.findViewById(R.id.search_engine_search_results_rv)
        val decoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        ContextCompat.getDrawable(requireContext(), R.drawable.divider_notifications_recycler)?.let { decoration.setDrawable(it) }
        // The adapter starts with no items; updateItems and clear fill and empty it later.
        adapter = SearchResultAdapter(null,null, activity as ActivityBase)
        searchResultsRV.addItemDecoration(decoration)
        searchResultsRV.layoutManager = LinearLayoutManager(inflater.context, LinearLayoutManager.VERTICAL, false)
        searchResultsRV.adapter = adapter

        // The normalized query drives the lookup and is passed to the adapter. The raw text s is
        // used for logging and for the no-results message.
        val callback: (fragment: SearchEngineFragment, s:String) -> Unit = { fragment: SearchEngineFragment, s:String ->
            val query: String = fragment.normalizeSearchText(s)
            val list: List<SearchResult> = SearchResultDao.searchResults(query)
            val c: Int = list.size
            if (c > 0) {
                logSearchQuery(s, list)
                fragment.searchTextNoResults.visibility = View.GONE
                fragment.adapter!!.updateItems(list,query)
            } else {
                logSearchQuery(s, null)
                fragment.adapter!!.clear()
                // The {{query}} placeholder in the localized text is replaced with what the user
                // typed.
                fragment.searchTextNoResults.text = StringUtils.getText("texts.mva10.inappsearch.home.search.noresults").replace("{{query}}", s)
                fragment.searchTextNoResults.visibility = View.VISIBLE
            }
        }
        searchText.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {
                val txt: String = searchText.text.toString()
                val len: Int = txt.length
                // Each change of three or more characters cancels the pending search and schedules
                // a new one 600 ms later, so only the last text typed before a pause is searched.
                // txt is captured now, not re-read when the search runs.
                if(len >= 3) {
                    // debounce: only search once typing pauses
                    searchHandler.removeCallbacksAndMessages(null)
                    searchHandler.postDelayed({
                        callback(this@SearchEngineFragment, txt)
                    }, 600)
                } else {
                    // Dropping below three characters cancels any pending search and clears the
                    // previous results and message.
                    searchHandler.removeCallbacksAndMessages(null)
                    searchTextNoResults.visibility = View.GONE
                    adapter!!.clear()
                }
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        // top results
        searchTopResultsContainer = rootView.findViewById(R.id.search_engine_topsearch_container)
        // top search result
        searchTopSearchRV = rootView.findViewById(R.id.search_engine_topsearch_rv)
        // The same decoration instance is added to both lists.
        searchTopSearchRV.addItemDecoration(decoration)
        searchTopSearchRV.layoutManager = LinearLayoutManager(inflater.context, LinearLayoutManager.VERTICAL, false)

        // Top results are read only here, so they do not change while the screen is open.
        val toplist: List<SearchTopResult> = TopResultDao.loadTopResults()
        if (toplist.isNotEmpty()) {
            searchTopResultsContainer.visibility = View.VISIBLE
            searchTopSearchRV.adapter = SearchTopResultAdapter(toplist,activity as ActivityBase)
        } else {
            searchTopResultsContainer.visibility = View.GONE
        }
        // log page view
        analyticsTracker.trackScreen(analyticsTracker.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_IN_APP_SEARCH_HOME), this)
    }
    override fun onPopped() {
        // Sends entries still queued below the 30-entry threshold before the fragment goes away.
        flushSearchLogs()
        super.onPopped()
    }
    override fun populateSubheader(inflater: LayoutInflater, container: ViewGroup?) {
    }

    override fun hasBackButton(): Boolean {
        return false
    }
}
