/*
 * Drives a bottom tray of menu items whose taps can open a sub tray, an optional nested sub-sub
 * tray and a search view over the sub tray's entries. reset loads the menu through TrayMenuLoader
 * and wraps each entry with handleTrayClick. A tap on an entry with a subTrayAction fetches its
 * content through TrayLookup into subTrayData, and makeSubTrayModel turns that into a SubTrayState
 * posted on subTrayLiveData; the nested level is posted on subSubTrayLiveData. selectedIndex,
 * subTrayData and both LiveData values are shared by every handler, and collapseSubTray returns
 * all of them to the closed state. Clicks are reported by calling onMapReady on an item's
 * trayAction or subTrayAction with a string map of event parameters.
 */
package com.lorvolix.mva10.framework.tray

import android.app.Application
import android.content.Context
import android.text.Spanned
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.lorrania.foundation.interfaces.MapReadyListener
import com.lorrania.foundation.localization.Localizer
import com.lorvolix.mva10.framework.tray.functions.TrayLookup
import com.lorvolix.mva10.framework.tray.functions.TrayMenuLoader
import com.lorvolix.mva10.framework.tray.vo.TrayManager
import java.util.Locale

class TrayViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Open means the current state carries a list, even an empty one. collapseSubTray posts a
     * state whose items are null, while every built or search state passes a list, so a LOADING
     * state with no entries still counts as open.
     */
    val isSubTrayOpen
        get() = subTrayLiveData.value?.hasItems ?: false

    val hasSubTrayData: Boolean
        get() = false

    /**
     * Sub tray content fetched by openSubTray for the selected item. makeSubTrayModel and
     * performSearchQuery both read it, and collapseSubTray clears it, so a search after collapsing
     * finds nothing.
     */
    private var subTrayData: SubTrayResponse? = null

    /**
     * Sentinel for no selected tray item. onCloseSubTrayClicked also passes it as the index, so
     * handleTrayClick takes its collapse branch.
     */
    private val noSelectionIndex = -1

    /**
     * Index into trayItems of the entry whose sub tray is showing. Only handleTrayClick sets a
     * real index, and collapseSubTray sets it back to the sentinel, so a handler that reads it
     * after collapsing finds no item.
     */
    private var selectedIndex = noSelectionIndex

    /**
     * Rebuilt by reset. Each model holds its own position as index, and a tap reports that index
     * back to handleTrayClick, which looks the entry up here.
     */
    val trayItems = arrayListOf<TrayItemUIModel>()

    private var mainTrayItem: TrayItemDataUIModel? = null

    val mainTrayIcon: String?
        get() = mainTrayItem?.icon

    val subTrayLiveData = MutableLiveData<SubTrayState>()

    /**
     * One snapshot of the sub tray. Every field is read-only except uiState, which
     * onClearSearchClicked changes in place before re-posting the same object.
     */
    class SubTrayState(
        val title: String? = null,
        val subTitle: String? = null,
        val category: String? = null,
        val description: Spanned? = null,
        val footnote: String? = null,
        val params: HashMap<String, String>? = null,
        var uiState: TrayAction = TrayAction.NAVIGATE,
        val searchText: String? = null,
        val selected: Boolean? = false,
        val rootClickHandler: ((View, SubTrayItem?) -> Unit)? = null,
        val itemClickHandler: ((View, SubTrayItem?) -> Unit)? = null,
        val items: ArrayList<SubTrayItem>? = null,
    ) {
        // Unlike SubSubTrayState.hasItems, an empty list counts here; only a null list means there
        // is no sub tray.
        val hasItems: Boolean
            get() = items != null

        /** A search with no text yet asks for the search input's focus. */
        val shouldFocusSearch: Boolean
            get() = searchText.isNullOrEmpty()
    }

    /**
     * Per tray item id state chosen through setItemState. makeSubTrayModel prefers it over the
     * LOADING/NAVIGATE default, and reset clears it.
     */
    private var subTrayStates = mutableMapOf<String, TrayAction>()

    val subSubTrayLiveData = MutableLiveData<SubSubTrayState>()

    class SubSubTrayState(
        val items: ArrayList<SubSubTrayItem>? = null,
        val clickHandler: ((View, SubSubTrayItem?) -> Unit)? = null,
    ) {
        // Computed once at construction and true only for a non-null, non-empty list. The default
        // SubSubTrayState() used to hide the nested level is therefore false.
        val hasItems: Boolean = !items.isNullOrEmpty()
    }

    init {
        TrayManager.logInfo("Init called")
        // reset both loads the menu and posts closed states, so observers of both LiveData fields
        // get an initial value.
        reset()
    }

    /**
     * Tapping the selected item again, or passing the sentinel, closes the sub tray. For example,
     * with item 2 open, tapping 3 fires 3's trayAction and then replaces the sub tray with 3's
     * content without collapsing in between.
     */
    private fun handleTrayClick(view: View, trayItemIndex: Int) {
        TrayManager.logInfo("handleTrayClicks index $trayItemIndex traySelectedIndex $selectedIndex")

        val eventParamsBase = hashMapOf<String, String>()
        val item = trayItems.getOrNull(trayItemIndex)?.item
        item?.actionDeeplink?.let { eventParamsBase["ACTION_DEEPLINK"] = it }
        eventParamsBase["title"] = Localizer.translate(item?.title)

        when {
            trayItemIndex == noSelectionIndex -> {
                collapseSubTray(view)
            }
            selectedIndex == trayItemIndex -> {
                collapseSubTray(view)
            }
            else -> {
                // open subtray
                val trayItemData = item
                val trayAction = trayItemData?.trayAction

                when {
                    trayItemData == null || trayAction == null -> {
                        collapseSubTray(view)
                    }
                    else -> {
                        // The trayAction call comes before the subTrayAction check. An item
                        // without a sub tray therefore still reports its tap, and only then
                        // collapses.
                        trayAction.onMapReady(view, eventParamsBase)
                        when {
                            trayItemData.subTrayAction != null -> {
                                // selectedIndex must be set before openSubTray, because
                                // setSubTrayModel passes it on through updateTrayItemSelection.
                                selectedIndex = trayItemIndex
                                openSubTray(trayItemData)
                            }
                            else -> {
                                collapseSubTray(view)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a SEARCH state that keeps the current header fields and swaps the list for the search
     * results. It posts straight to subTrayLiveData without setSubTrayModel, so the nested level
     * and the tray item selection stay as they were.
     */
    private fun showSearchSubTray(text: CharSequence?) {
        TrayManager.logInfo("makeSearchSubTrayModel")

        val current = subTrayLiveData.value

        // These handlers look up the selected tray item at click time rather than capturing it. An
        // entry tap sends ITEM_ROOT_ACTION and an edit tap sends ITEM_EDIT_ACTION with title and
        // subTitle, both through that item's subTrayAction; both then collapse.
        val itemClickHandler = { view: View, model: SubTrayItem? ->
            val eventParamsBase = hashMapOf<String, String>()
            model?.item?.extraData?.let { eventParamsBase.putAll(it) }
            eventParamsBase["action"] = "ITEM_ROOT_ACTION"

            trayItems.getOrNull(selectedIndex)?.item?.let {
                it.subTrayAction?.onMapReady(view, eventParamsBase)
            }
            collapseSubTray(view)
        }

        val rootClickHandler = { view: View, model: SubTrayItem? ->
            val eventParamsTitleSubtitle = hashMapOf<String, String>()
            model?.item?.extraData?.let { eventParamsTitleSubtitle.putAll(it) }
            eventParamsTitleSubtitle["action"] = "ITEM_EDIT_ACTION"
            model?.item?.title?.let { eventParamsTitleSubtitle["title"] = it }
            model?.item?.subTitle?.let { eventParamsTitleSubtitle["subTitle"] = it }
            trayItems.getOrNull(selectedIndex)?.item.let {
                it?.subTrayAction?.onMapReady(view, eventParamsTitleSubtitle)
            }
            collapseSubTray(view)
        }

        val items = performSearchQuery(text)

        val newSubtrayState = SubTrayState(
            title = current?.title,
            subTitle = current?.subTitle,
            category = current?.category,
            description = current?.description,
            footnote = current?.footnote,
            params = current?.params,
            uiState = TrayAction.SEARCH,
            searchText = text?.toString(),
            selected = current?.selected,
            rootClickHandler = rootClickHandler,
            itemClickHandler = itemClickHandler,
            items = items,
        )
        subTrayLiveData.value = newSubtrayState
    }

    /**
     * Rebuilds the navigation state from subTrayData. The handlers capture trayItemData, so their
     * events go to that item's subTrayAction even if selectedIndex changes later.
     */
    private fun makeSubTrayModel(
        trayItemData: TrayItemDataUIModel?,
    ) {
        TrayManager.logInfo("makeSubTrayModel ${trayItemData?.id}")

        val items = arrayListOf<SubTrayItem>()
        subTrayData?.items?.forEach { it ->
            val item = createSubTrayItemViewModel(it)
            items.add(item)
        }

        val itemClickHandler: ((View, SubTrayItem?) -> Unit)? = { view: View, model: SubTrayItem? ->

            val selected = model?.selected ?: false

            val data = model?.item

            when {
                // Entries with sub-sub items toggle a nested level instead of firing an event. The
                // first tap selects the entry and posts the nested list; a second tap on the same
                // entry deselects all, and through selectSubTrayItem that empties the nested
                // level.
                data != null && !data.subSubItems.isNullOrEmpty() -> { // nested UI - has subSubTray
                    when {
                        !selected -> { // toggle subsubTray model and mark parent selected
                            selectSubTrayItem(model)
                            val subSubTrayItems = arrayListOf<SubSubTrayItem>()
                            data.subSubItems?.forEach { item ->
                                val subSubTrayItem = SubSubTrayItem(item)
                                subSubTrayItems.add(subSubTrayItem)
                            }
                            val newSubSubTrayState = SubSubTrayState(
                                items = subSubTrayItems,
                                clickHandler = { view: View, model: SubSubTrayItem? ->
                                    if (model?.selected == true) { // remove subsubTray if selected
                                        collapseSubTray(view)
                                    } else {
                                        // A tap on an unselected nested entry sends
                                        // ITEM_ROOT_ACTION with its extraData and then closes
                                        // everything; a tap on the already selected one only
                                        // closes.
                                        selectSubSubTrayItem(model)
                                        val eventParamsBase = hashMapOf<String, String>()
                                        model?.item?.extraData?.let { eventParamsBase.putAll(it) }
                                        eventParamsBase["action"] = "ITEM_ROOT_ACTION"

                                        trayItemData?.let {
                                            it.subTrayAction?.onMapReady(view, eventParamsBase)
                                        }
                                        collapseSubTray(view)
                                    }
                                }
                            )
                            setSubSubTrayModel(newSubSubTrayState)
                        }
                        else -> { // deselect parent and remove subsubTray
                            selectSubTrayItem(null)
                        }
                    }
                }
                // A leaf entry that is not locked is selected, reported as ITEM_ROOT_ACTION, and
                // closes the sub tray. A locked entry, or a tap with no data, only closes it.
                data != null && model?.locked != true -> { // collapse + callback
                    selectSubTrayItem(model)

                    val eventParamsBase = hashMapOf<String, String>()
                    data.extraData?.let { eventParamsBase.putAll(it) }
                    eventParamsBase["action"] = "ITEM_ROOT_ACTION"
                    trayItemData?.let {
                        it.subTrayAction?.onMapReady(view, eventParamsBase)
                    }
                    collapseSubTray(view)
                }
                else -> {
                    collapseSubTray(view)
                }
            }
        }

        // Unlike the search version, this edit handler reports ITEM_EDIT_ACTION without collapsing
        // the sub tray.
        val rootClickHandler: (View, SubTrayItem?) -> Unit = { view: View, model: SubTrayItem? ->
            val eventParamsTitleSubtitle = hashMapOf<String, String>()
            model?.item?.extraData?.let { eventParamsTitleSubtitle.putAll(it) }
            eventParamsTitleSubtitle["action"] = "ITEM_EDIT_ACTION"
            model?.item?.title?.let { eventParamsTitleSubtitle["title"] = it }
            model?.item?.subTitle?.let { eventParamsTitleSubtitle["subTitle"] = it }
            trayItemData.let {
                it?.subTrayAction?.onMapReady(view, eventParamsTitleSubtitle)
            }
        }

        // A state stored through setItemState for this item id wins. Without one, an empty
        // item list shows LOADING and a non-empty list shows NAVIGATE.
        val uiState = trayItemData.let { it?.id }?.let {
            subTrayStates[it]
        } ?: if (items.isEmpty()) TrayAction.LOADING else TrayAction.NAVIGATE

        // searchText starts null, and selected carries the response's canSearch flag rather than
        // an item selection.
        val newSubtrayState = SubTrayState(
            title = subTrayData?.title,
            subTitle = subTrayData?.subTitle,
            category = subTrayData?.buttonTextKey,
            description = subTrayData?.footerSubSpanned,
            footnote = subTrayData?.footerText,
            params = subTrayData?.buttonExtraData,
            uiState = uiState,
            searchText = null,
            selected = subTrayData?.canSearch,
            rootClickHandler = rootClickHandler,
            itemClickHandler = itemClickHandler,
            items = items
        )
        setSubTrayModel(newSubtrayState, trayItemData?.subTrayAction)
    }

    /**
     * Runs the lookup afresh on every open, including when setItemState reopens the item already
     * showing.
     */
    private fun openSubTray(trayItemData: TrayItemDataUIModel?) {
        TrayManager.logInfo("openSubTrayModel ${trayItemData?.id}")

        val lookup = TrayLookup(trayItemData?.id)
        subTrayData = lookup()

        makeSubTrayModel(trayItemData)
    }

    /**
     * Matches top-level entries and their sub-sub items by title or subTitle, case-insensitively
     * in the default locale. For example, the query "Ro" becomes "ro" and matches both "Roaming"
     * and "Europe". A null or empty query returns every entry on both levels.
     */
    private fun performSearchQuery(query: CharSequence?): ArrayList<SubTrayItem> {
        val result = arrayListOf<SubTrayItem>()
        val lowercaseQuery = query?.toString()?.lowercase(Locale.getDefault())

        fun String?.matchesSearchQuery(): Boolean {
            // A null or empty query matches everything. Both the candidate text and the query are
            // lowercased before comparing.
            return lowercaseQuery.isNullOrEmpty() || this?.lowercase(Locale.getDefault())?.contains(lowercaseQuery) == true
        }

        subTrayData?.items?.forEach levelOne@{ levelOneData ->

            if (levelOneData.title.matchesSearchQuery() || levelOneData.subTitle.matchesSearchQuery()) {
                val levelOneModel = SubTrayItem(levelOneData)
                result.add(levelOneModel)
            }

            levelOneData.subSubItems?.forEach levelTwo@{ levelTwoData ->

                if (levelTwoData.title.matchesSearchQuery() || levelTwoData.subTitle.matchesSearchQuery()) {
                    val levelTwoModel = SubTrayItem(levelTwoData)

                    // A matching nested entry is left out when an earlier result's title equals
                    // this entry's subTitle. Top-level entries are never filtered this way.
                    if (!result.any {
                        it.title == levelTwoData.subTitle
                    }) {
                        result.add(levelTwoModel)
                    }
                }
            }
        }

        TrayManager.logInfo("performSearchQuery [$query] with result length ${result.size}")
        return result
    }

    /**
     * Compares by identity, so at most the given object ends up selected and all others are
     * cleared; null clears them all.
     */
    private fun selectSubSubTrayItem(model: SubSubTrayItem?) {
        subSubTrayLiveData.value?.items?.forEach { item -> item.selected = item === model }
    }

    /**
     * Also replaces the nested level with an empty state. Callers that want a nested list must
     * post it afterwards, as makeSubTrayModel and setSubTrayModel do.
     */
    private fun selectSubTrayItem(model: SubTrayItem?) {
        subTrayLiveData.value?.items?.forEach { item -> item.selected = item === model }
        setSubSubTrayModel(SubSubTrayState())
    }

    private fun setSubSubTrayModel(newModel: SubSubTrayState) {
        TrayManager.logInfo("changeSubSubTrayModel")
        subSubTrayLiveData.value = newModel
    }

    /**
     * Posts the state, then rebuilds the nested level for the first entry already marked selected,
     * sending its nested click events to the subTrayAction passed in. If no entry is selected, the
     * nested level is emptied. Finally every tray item model is told the current selectedIndex.
     */
    private fun setSubTrayModel(newSubtrayState: SubTrayState, subTrayAction: MapReadyListener?) {

        TrayManager.logInfo("changeSubTrayModel ${newSubtrayState.title} [${newSubtrayState.uiState.ordinal}]")

        subTrayLiveData.value = newSubtrayState

        val selectedItem = subTrayLiveData.value?.items?.firstOrNull { it.selected == true }
        if (selectedItem != null) {
            // Called first because it empties the nested state, which the following lines then
            // replace.
            selectSubTrayItem(selectedItem)

            // let's construct SubSubTrayModel
            val subSubTrayItems = arrayListOf<SubSubTrayItem>()
            selectedItem.item?.subSubItems?.forEach { item ->
                val subSubTrayItem = SubSubTrayItem(item)
                subSubTrayItems.add(subSubTrayItem)
            }
            val newSubSubTrayState = SubSubTrayState(
                items = subSubTrayItems,
                clickHandler = { view: View, model: SubSubTrayItem? ->
                    if (model?.selected == true) { // remove subsubTray if selected
                        collapseSubTray(view)
                    } else {
                        selectSubSubTrayItem(model)
                        val eventParamsBase = hashMapOf<String, String>()
                        model?.item?.extraData?.let { eventParamsBase.putAll(it) }
                        eventParamsBase["action"] = "ITEM_ROOT_ACTION"
                        subTrayAction?.onMapReady(view, eventParamsBase)
                        collapseSubTray(view)
                    }
                }
            )
            setSubSubTrayModel(newSubSubTrayState)
        } else {
            setSubSubTrayModel(SubSubTrayState())
        }

        updateTrayItemSelection()
    }

    private fun createSubTrayItemViewModel(data: SubTrayItemData): SubTrayItem {
        TrayManager.logInfo("createSubTrayItemViewModel")
        return SubTrayItem(data)
    }

    private fun createTrayItemViewModel(index: Int, data: TrayItemDataUIModel): TrayItemUIModel {
        TrayManager.logInfo("createTrayItemViewModel")
        return TrayItemUIModel(
            data,
            index,
            ::handleTrayClick
        )
    }

    /**
     * Already in NAVIGATE, it returns before hiding the keyboard. In search with empty text it
     * rebuilds the navigation list. With text, it keeps the result list but flips the state to
     * NAVIGATE.
     */
    fun onClearSearchClicked(view: View) {
        TrayManager.logInfo("onClearSearchClicked [${subTrayLiveData.value?.uiState?.ordinal}]")

        if (subTrayLiveData.value?.uiState == TrayAction.NAVIGATE) {
            return
        }

        if (subTrayLiveData.value?.searchText.isNullOrEmpty()) {
            makeSubTrayModel(trayItems.getOrNull(selectedIndex)?.item)
        } else {
            // Reassigning the same mutated object is what notifies observers of the uiState
            // change.
            subTrayLiveData.value = subTrayLiveData.value?.apply {
                uiState = TrayAction.NAVIGATE
            }
        }

        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)

    }

    fun onCloseSubTrayClicked(view: View) {
        TrayManager.logInfo("onCloseSubTrayClicked")
        handleTrayClick(view, noSelectionIndex)
    }

    /**
     * The selected item's action must be read before collapseSubTray resets selectedIndex. It
     * receives the sub tray's params, which makeSubTrayModel fills from buttonExtraData.
     */
    fun onMainButtonClicked(view: View) {
        TrayManager.logInfo("onMainButtonClicked")
        trayItems.getOrNull(selectedIndex)
            ?.item?.subTrayAction
            ?.onMapReady(view, subTrayLiveData.value?.params)
        collapseSubTray(view)
    }

    /**
     * Repeating the stored state is ignored. A new state for the item whose sub tray is showing
     * reopens it at once and re-runs the lookup; for any other id it applies on that item's next
     * open.
     */
    fun setItemState(trayItemId: String, uiState: TrayAction) {
        TrayManager.logInfo("setItemState $trayItemId , SubTrayUIState:[${uiState.ordinal}]")
        if (subTrayStates[trayItemId] == uiState) {
            return
        }
        subTrayStates[trayItemId] = uiState
        val id = trayItems.getOrNull(selectedIndex)?.item?.id
        when {
            id == trayItemId -> {
                openSubTray(trayItems.getOrNull(selectedIndex)?.item)
            }
            else -> return
        }
    }

    /**
     * Clears the lists before loading so stale states do not carry over. collapseSubTray gets null
     * here, so no keyboard is hidden. Each new entry is wrapped with its position and
     * handleTrayClick, and trayTobi becomes the main button's item.
     */
    fun reset() {
        TrayManager.logInfo("onNewTrayDataUIModel")

        trayItems.clear()
        subTrayStates.clear()

        collapseSubTray(null)

        val menuResponse = TrayMenuLoader().invoke()

        menuResponse.tray?.forEachIndexed { index, trayItemData ->
            val model = createTrayItemViewModel(index, trayItemData)
            trayItems.add(model)
        }
        mainTrayItem = menuResponse.trayTobi
    }

    /**
     * Ignored while the sub tray is closed. Empty text outside SEARCH rebuilds the navigation
     * list. Any other text, including clearing it inside SEARCH, reruns the search, and an empty
     * query lists every entry.
     */
    fun onSearchTextChanged(text: CharSequence?) {
        TrayManager.logInfo("onSearchTextChanged [$text]")

        if (!isSubTrayOpen) {
            return
        }

        if (text.isNullOrEmpty() && subTrayLiveData.value?.uiState != TrayAction.SEARCH) {
            makeSubTrayModel(trayItems.getOrNull(selectedIndex)?.item)
        } else {
            showSearchSubTray(text)
        }
    }

    /**
     * Only gaining focus matters: it switches to SEARCH with the stored text. Losing focus leaves
     * the state as it is.
     */
    fun onSearchFocusChanged(view: View, hasFocus: Boolean) {
        TrayManager.logInfo("searchFocusChanged [${subTrayLiveData.value?.uiState?.ordinal}]")

        if (!isSubTrayOpen) {
            return
        }

        if (hasFocus && subTrayLiveData.value?.uiState != TrayAction.SEARCH) {
            showSearchSubTray(subTrayLiveData.value?.searchText)
        }
    }

    /**
     * With the sub tray open, the main button only closes it. Otherwise it reports the main item's
     * trayAction with isTobi set, and ACTION_DEEPLINK is always present even when the item has no
     * deeplink.
     */
    fun onTobiClicked(view: View) {
        when {
            isSubTrayOpen -> {
                collapseSubTray(view)
            }
            else -> {
                val eventParamsBase = hashMapOf<String, String>()
                eventParamsBase["ACTION_DEEPLINK"] = mainTrayItem?.actionDeeplink ?: ""
                eventParamsBase["isTobi"] = "true"
                mainTrayItem?.trayAction?.onMapReady(view, eventParamsBase)
            }
        }
    }

    /**
     * Every tray item model gets the shared selectedIndex, so after a collapse all of them receive
     * the sentinel.
     */
    private fun updateTrayItemSelection() {
        TrayManager.logInfo("changeSelectedInTrayItemViewModels")
        trayItems.forEach { model ->
            model.updateSelection(selectedIndex)
        }
    }

    /**
     * Returns all shared state to closed: selection, fetched content and both LiveData values. The
     * keyboard is hidden only when a view with a context is given. setSubTrayModel with an empty
     * state already empties the nested level, and the next call posts an empty nested state again.
     */
    fun collapseSubTray(view: View?) {
        TrayManager.logInfo("collapseSubTray")

        selectedIndex = noSelectionIndex
        subTrayData = null

        if (view?.context != null) {
            TrayManager.logInfo("collapseSubTray hidingKeyboard")
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }

        setSubTrayModel(SubTrayState(), null)
        setSubSubTrayModel(SubSubTrayState())
    }

}
