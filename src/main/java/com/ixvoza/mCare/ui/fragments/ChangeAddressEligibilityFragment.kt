/*
 * Runs one step of an address-eligibility lookup that narrows a postal code down to a street, a
 * door and a floor unit, then submits the chosen address. Each step starts from arguments that
 * name an AddressChangeStep and carry the ids and EligibilityData gathered so far. populateContent
 * reads them, builds a breadcrumb of earlier choices and starts the matching service request. A
 * successful response fills a selectable list whose rows carry the next step's data, and
 * onAddressSelected packs that data into a bundle shaped like these arguments and navigates
 * through the eligibility home link. Empty results and failures share one error container, which
 * shows a retry button only for failures.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.executors.bindings.ServiceCallTask.ServiceCallListener
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.extensions.showOperationResultOverlay
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.links.LinkDestination
import com.ixvoza.mCare.model.EligibilityCurrentRVAddress
import com.ixvoza.mCare.model.EligibilityData
import com.ixvoza.mCare.model.EligibilityRvAddress
import com.ixvoza.mCare.model.types.AddressChangeStep
import com.ixvoza.mCare.model.requests.EligibilityBuildingsRequest
import com.ixvoza.mCare.model.requests.ChangeAddressRequest
import com.ixvoza.mCare.model.requests.EligibilityDoorsRequest
import com.ixvoza.mCare.model.requests.EligibilityFractionsRequest
import com.ixvoza.mCare.model.requests.EligibilityStreetsRequest
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.model.responses.DoorsResponse
import com.ixvoza.mCare.model.responses.EligibilityResponse
import com.ixvoza.mCare.model.responses.FractionsResponse
import com.ixvoza.mCare.model.responses.ServiceAddressesResponse
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.ui.custom.AddressAdapter
import com.ixvoza.mCare.ui.custom.EligibilityAddressAdapter
import com.ixvoza.mCare.utils.MainThreadUtils
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory

/**
 * Serves as the click target for both list adapters: AddressAdapter reports breadcrumb edits to
 * onEditClicked, and EligibilityAddressAdapter reports picked result rows to onAddressSelected.
 */
class ChangeAddressEligibilityFragment : BaseMenuFragment(), AddressAdapter.EditClickListener, EligibilityAddressAdapter.EligibilityAddressClickListener {
    private lateinit var rootView: ViewGroup
    private lateinit var postalCodeTextLayout: TextInputLayout
    private lateinit var postalCodeText: TextInputEditText
    private lateinit var addressTextLayout: TextInputLayout
    private lateinit var addressText: TextInputEditText
    private lateinit var getActualLocationButton: ImageButton
    private lateinit var searchButton: ImageButton
    private lateinit var addressContainer: FrameLayout
    private lateinit var listContainer: FrameLayout
    private lateinit var errorContainer: FrameLayout
    private lateinit var currentAddressRV: RecyclerView
    /**
     * Breadcrumb rows for choices made in earlier steps. Each row carries the step its edit
     * belongs to. populateContent sets this list in its argument branch, and validateAndSearch
     * replaces it during an in-place street search.
     */
    private var currentAddresses: List<EligibilityCurrentRVAddress>? = null
    private lateinit var addressRV: RecyclerView
    /**
     * Rows from the latest successful response, replaced whole on each success. Every row carries
     * the step that onAddressSelected switches on when the row is picked.
     */
    private var addressList: List<EligibilityRvAddress>? = null
    /**
     * Step read from the arguments. It stays UNKNOWN when the arguments are rejected, and then
     * validateAndSearch navigates to a new streets step instead of refreshing in place.
     */
    private var operation = AddressChangeStep.UNKNOWN
    /**
     * Address parts collected so far, which the arguments may replace. Each list row gets its own
     * EligibilityData built from this one plus that row's fields, so this object only feeds the
     * breadcrumb labels and the final submit.
     */
    var eligibilityData: EligibilityData = EligibilityData()
        private set

    /**
     * Binds the views and input watchers, then acts on the arguments. The order matters:
     * currentAddresses is filled in the argument branch, and only afterwards is it read to decide
     * whether the breadcrumb container is shown and given an adapter.
     */
    override fun populateContent(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?) {
        rootView = inflater.inflate(R.layout.mva10_fragment_menu_change_address_inner_eligibility, container, true) as ViewGroup
        postalCodeTextLayout = rootView.findViewById(R.id.fragment_eligibility_postal_code_textLayout) as TextInputLayout
        addressTextLayout = rootView.findViewById(R.id.fragment_eligibility_address_textLayout) as TextInputLayout
        addressContainer = rootView.findViewById(R.id.fragment_eligibility_address_container) as FrameLayout
        getActualLocationButton = rootView.findViewById(R.id.fragment_eligibility_actual_location_btn) as ImageButton
        searchButton = rootView.findViewById(R.id.fragment_eligibility_search_btn) as ImageButton
        listContainer = rootView.findViewById(R.id.fragment_eligibility_list_container) as FrameLayout
        errorContainer = rootView.findViewById(R.id.fragment_eligibility_error_container) as FrameLayout
        currentAddressRV = rootView.findViewById(R.id.current_address_rv) as RecyclerView
        addressRV = rootView.findViewById(R.id.address_rv) as RecyclerView
        postalCodeTextLayout!!.hint = StringUtils.getText("texts.mva10.changeaddress.eligibility.input.postalcode")
        postalCodeTextLayout!!.error = null
        postalCodeText = rootView.findViewById(R.id.fragment_eligibility_postal_code_text) as TextInputEditText
        postalCodeText!!.setSingleLine()
        postalCodeText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Reacts only when a single typed character makes the text five long. For example,
            // typing 5 after 1234 turns the field into 1234-5 with the cursor at the end. The
            // setText call below re-enters this method with before 5 and count 6, so the condition
            // fails and the watcher does not loop. Pasted text (count above 1) and deletions are
            // left as they are.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val text = postalCodeText!!.text
                if (text != null) {
                    // Insert the dash automatically once the fifth character is typed
                    if (text.length == 5 && before == 0 && count == 1) {
                        val intermediateText = postalCodeText!!.text.toString()
                        val stringBuilder = StringBuilder()
                        // Keeps the first four characters, adds the dash and re-appends the fifth
                        // character. This builds the dashed shape that validateAndSearch accepts
                        // at length 8, such as 1234-567.
                        stringBuilder.append(intermediateText.substring(0, intermediateText.length - 1))
                        stringBuilder.append('-')
                        stringBuilder.append(intermediateText[intermediateText.length - 1])
                        postalCodeText!!.setText(stringBuilder.toString())
                        // Puts the cursor after the rebuilt text so that typing continues behind
                        // the new character.
                        postalCodeText!!.setSelection(postalCodeText!!.text!!.length)
                    }
                }
            }

            // Any edit clears an invalid-code error left by validateAndSearch.
            override fun afterTextChanged(s: Editable) {
                postalCodeTextLayout!!.error = null
            }
        })
        addressTextLayout!!.hint = StringUtils.getText("texts.mva10.changeaddress.eligibility.input.streetdesc")
        addressText = rootView.findViewById(R.id.fragment_eligibility_address_text) as TextInputEditText
        addressText!!.setSingleLine()
        addressText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // Edits to the street field also clear the error on the postal code layout.
            // validateAndSearch reports a 4-digit code with a blank street through that same
            // layout.
            override fun afterTextChanged(s: Editable) {
                postalCodeTextLayout!!.error = null
            }
        })
        // Does no location work here. It only reopens the eligibility home with
        // ELIGIBILITY_INNER_HOME set to false and ELIGIBILITY_GET_LOCATION set to true.
        getActualLocationButton!!.setOnClickListener {
            analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(
                ScreenEvent.EVENT_CLICK_LOCATE_ME_AT_CHANGE_ADDRESS_ELIGIBILITY,
                mapOf(
                    TrackingKey.SCREEN_ACTION to (analytics?.action ?: "")
                )
            ), this)
            AppLogger.logDebug(LogCategory.UI, "Eligibility Inner - Location click")
            val bundle = Bundle()
            bundle.putBoolean("ELIGIBILITY_INNER_HOME", false)
            bundle.putBoolean("ELIGIBILITY_GET_LOCATION", true)
            Link.fromLinkDescriptor(LinkDestination.CHANGE_ADDRESS_ELIGIBILITY_HOME).navigateFragmentWithBundle(this, bundle)
        }
        // Tracks the click and hands off to validateAndSearch, which either shows an input error
        // or starts a street search.
        searchButton!!.setOnClickListener {
            analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(
                ScreenEvent.EVENT_CLICK_SEARCH_AT_CHANGE_ADDRESS_ELIGIBILITY,
                mapOf(
                    TrackingKey.SCREEN_ACTION to (analytics?.action ?: "")
                )
            ), this)
            AppLogger.logDebug(LogCategory.UI, "Eligibility Inner - Search click")
            validateAndSearch()
        }
        val bundle = arguments
        // Only a serializable AddressChangeStep under ELIGIBILITY_INNER_OPERATION is
        // accepted. Anything else backs out of the screen.
        if (bundle != null && bundle.getSerializable("ELIGIBILITY_INNER_OPERATION") is AddressChangeStep) {
            // The final-data key is optional. Without it the default empty EligibilityData stays.
            // Every branch except REQUEST_STREETS reads the postal code from that data with !!, so
            // those steps need this key.
            if (bundle.getSerializable("ELIGIBILITY_INNER_FINAL_DATA") != null) {
                eligibilityData = bundle.getSerializable("ELIGIBILITY_INNER_FINAL_DATA") as EligibilityData
            }
            operation = bundle.getSerializable("ELIGIBILITY_INNER_OPERATION") as AddressChangeStep
            // Missing string keys default to empty strings here. The retry path in showRetryState
            // reads the same keys without defaults.
            val postalCode = bundle.getString("ELIGIBILITY_INNER_REQUEST_CODE", "")
            val postalCodeExtension = bundle.getString("ELIGIBILITY_INNER_REQUEST_EXTENSION", "")
            val address = bundle.getString("ELIGIBILITY_INNER_REQUEST_ADDRESS", "")
            // Breadcrumb code taken from the stored data. For example, postalCode 1234 with
            // extension 567 gives 1234-567, and with no extension the result is just 1234.
            val postalCodeFinal = if (eligibilityData.postalCodeExtension != null) eligibilityData.postalCode + "-" + eligibilityData.postalCodeExtension else eligibilityData.postalCode
            // Street type and description are joined with no separator, the same way
            // requestStreets labels its rows.
            val streetDescFinal = eligibilityData.streetType + eligibilityData.streetDescription
            val doorDescFinal = eligibilityData.doorDescription
            // Joins the argument values the same way, but an empty extension also counts as
            // absent: 1234 with an empty extension stays 1234.
            val postalCodeReal = if (postalCodeExtension == null || postalCodeExtension.isEmpty()) postalCode else "$postalCode-$postalCodeExtension"
            postalCodeText!!.setText(postalCodeReal)
            // The address argument wins. The stored street label is used only when the argument is
            // empty and both street parts are present.
            if (address.isNullOrEmpty() && eligibilityData.streetType != null && eligibilityData.streetDescription != null) {
                addressText!!.setText(streetDescFinal)
            } else {
                addressText!!.setText(address)
            }
            // The streets step takes its single breadcrumb code from the arguments. The later
            // steps take it from eligibilityData instead.
            if (AddressChangeStep.REQUEST_STREETS == operation) {
                currentAddresses = arrayListOf(
                    EligibilityCurrentRVAddress(
                        postalCodeReal!!, AddressChangeStep.START
                    )
                )
                val screenEvent = ScreenEvent.PAGE_VIEW_CHANGE_ADDRESS_ELIGIBILITY_STREET
                analyticsTracker.trackScreen(analyticsTracker.createScreenContextFromEvent(screenEvent), this)
                requestStreets(postalCode, postalCodeExtension, address)
            } else if (AddressChangeStep.REQUEST_BUILDINGS == operation) {
                currentAddresses = arrayListOf(
                    EligibilityCurrentRVAddress(
                        postalCodeFinal!!, AddressChangeStep.START
                    )
                )
                val screenEvent = ScreenEvent.PAGE_VIEW_CHANGE_ADDRESS_ELIGIBILITY_DOOR
                analyticsTracker.trackScreen(analyticsTracker.createScreenContextFromEvent(screenEvent), this)
                val buildingId = requireArguments().getString("ELIGIBILITY_INNER_REQUEST_BUILDING_ID")
                if (buildingId != null) {
                    requestBuildings(buildingId)
                }
            } else if (AddressChangeStep.REQUEST_DOORS == operation) {
                currentAddresses = arrayListOf(
                    EligibilityCurrentRVAddress(
                        postalCodeFinal!!, AddressChangeStep.START
                    ),
                    EligibilityCurrentRVAddress(
                        streetDescFinal, AddressChangeStep.REQUEST_STREETS
                    )
                )
                val screenEvent = ScreenEvent.PAGE_VIEW_CHANGE_ADDRESS_ELIGIBILITY_DOOR
                analyticsTracker.trackScreen(analyticsTracker.createScreenContextFromEvent(screenEvent), this)
                val streetId = requireArguments().getString("ELIGIBILITY_INNER_REQUEST_STREET_ID")
                if (streetId != null) {
                    requestDoors(streetId)
                }
            } else if (AddressChangeStep.REQUEST_FRACTIONS == operation) {
                currentAddresses = arrayListOf(
                    EligibilityCurrentRVAddress(
                        postalCodeFinal!!, AddressChangeStep.START
                    ),
                    EligibilityCurrentRVAddress(
                        streetDescFinal, AddressChangeStep.REQUEST_STREETS
                    ),
                    EligibilityCurrentRVAddress(
                        doorDescFinal!!, AddressChangeStep.REQUEST_DOORS
                    )
                )
                val screenEvent = ScreenEvent.PAGE_VIEW_CHANGE_ADDRESS_ELIGIBILITY_FLOOR
                analyticsTracker.trackScreen(analyticsTracker.createScreenContextFromEvent(screenEvent), this)
                val doorDescription = requireArguments().getString("ELIGIBILITY_INNER_REQUEST_DOOR_DESCRIPTION")
                val buildingId = requireArguments().getString("ELIGIBILITY_INNER_REQUEST_BUILDING_ID")
                if (buildingId != null && doorDescription != null) {
                    requestFractions(buildingId, doorDescription)
                }
            } else if (AddressChangeStep.CHANGE_ADDRESS == operation) {
                currentAddresses = arrayListOf(
                    EligibilityCurrentRVAddress(
                        postalCodeFinal!!, AddressChangeStep.START
                    ),
                    EligibilityCurrentRVAddress(
                        streetDescFinal, AddressChangeStep.REQUEST_STREETS
                    ),
                    EligibilityCurrentRVAddress(
                        doorDescFinal!!, AddressChangeStep.REQUEST_DOORS
                    )
                )
                submitChangeAddress()
            }
        } else {
            AppLogger.logDebug(LogCategory.UI, "Eligibility Inner - wrong operation arg, going back")
            // Posted to a Handler on the current thread's looper, so the back press runs after
            // populateContent returns instead of while the view is still being built.
            Handler().post { requireActivity().onBackPressed() }
        }
        currentAddressRV!!.layoutManager = LinearLayoutManager(inflater.context, RecyclerView.VERTICAL, false)
        // Only the selectable list gets the divider drawable. The breadcrumb list keeps the
        // default look.
        val dividerItemDecoration = DividerItemDecoration(requireContext(), RecyclerView.VERTICAL)
        ContextCompat.getDrawable(requireContext(), R.drawable.divider_notifications_recycler)?.let {
            dividerItemDecoration.setDrawable(it)
        }
        addressRV!!.addItemDecoration(dividerItemDecoration)
        addressRV!!.layoutManager = LinearLayoutManager(inflater.context, RecyclerView.VERTICAL, false)
        // The breadcrumb container is hidden when no rows were built. That happens when the
        // arguments were rejected or the operation matched none of the branches above.
        if (currentAddresses != null && currentAddresses!!.size > 0) {
            addressContainer!!.visibility = View.VISIBLE
            currentAddressRV!!.adapter = AddressAdapter(currentAddresses, this)
            AppLogger.logDebug(LogCategory.UI, "Eligibility Inner - View created")
        } else {
            addressContainer!!.visibility = View.GONE
            AppLogger.logDebug(LogCategory.UI, "Eligibility Inner - View created")
        }
    }

    /**
     * Sends the collected EligibilityData as one change request and shows the outcome as either a
     * full result screen or an overlay. Null parts become empty strings in the address line. For
     * example, street S, door 12, floor 3, unit A, code 1234-567 and city C give "S 12 3 A
     * 1234-567 C".
     */
    private fun submitChangeAddress() {
        super.showLoader()
        val streetDesc = eligibilityData.streetType + eligibilityData.streetDescription
        val doorDesc = if (eligibilityData.doorDescription != null) eligibilityData.doorDescription else ""
        val uaDesc = if (eligibilityData.floor != null) eligibilityData.floor else ""
        val uaDescription = if (eligibilityData.uaDescription != null) eligibilityData.uaDescription else ""
        val postalCode = if (eligibilityData.postalCode != null) eligibilityData.postalCode else ""
        val postalCodeExtension = if (eligibilityData.postalCodeExtension != null) eligibilityData.postalCodeExtension else ""
        val postalCity = if (eligibilityData.postalCity != null) eligibilityData.postalCity else ""
        // uaid, postalCode and postalCodeExtension are sent straight from eligibilityData. Only
        // the address line uses the empty-string defaults computed above.
        val serviceCallTask = requestTask<ChangeAddressRequest, EligibilityResponse>(ChangeAddressRequest(ScreenInfo())) {
            uaid = eligibilityData.uaId
            this.postalCode = eligibilityData.postalCode
            this.postalCodeExtension = eligibilityData.postalCodeExtension
            this.address = "$streetDesc $doorDesc $uaDesc $uaDescription $postalCode-$postalCodeExtension $postalCity"
        }
        // Both listeners hide the loader first. Only the success listener swaps the error
        // container for the list container.
        serviceCallTask
                .setResultListener(object : ServiceCallListener<EligibilityResponse> {
                    override fun onServiceCallResult(task: ServiceCallTask<EligibilityResponse>, baseResponse: EligibilityResponse) {
                        val response = baseResponse as EligibilityResponse
                        this@ChangeAddressEligibilityFragment.hideLoading()
                        AppLogger.logDebug(LogCategory.UI, "Eligibility Inner - ChangeAddressRequest Request success")
                        errorContainer!!.visibility = View.GONE
                        listContainer!!.visibility = View.VISIBLE
                        // A returned eligibilityOperationResult pushes OperationResultFragment
                        // with that result and a tracking context. Otherwise the generic
                        // operationResult is shown as an overlay. Both paths tag the eligibility
                        // level and the dashed postal code, such as 1234-567.
                        if (response.eligibilityOperationResult != null) {
                            val fragment: OperationResultFragment = OperationResultFragment()
                            val bundle = Bundle()
                            bundle.putParcelable("ARG_CONTEXT_OPERATION_RESULT", response.eligibilityOperationResult)
                            val tracking = ScreenEvent.PAGE_VIEW_CHANGE_ADDRESS_ELIGIBILITY_OPERATIONRESULT_SUCCESS
                            val context = OperationResultFragment.UdlContextFactory.create(tracking, response.operationResult, mapOf(
                                TrackingKey.CONTEXT_ELIGIBILITY_LEVEL to "${response.level}",
                                TrackingKey.CONTEXT_POSTAL_CODE to "$postalCode-$postalCodeExtension"
                            ))
                            bundle.putParcelable("ARG_UDL_CONTEXT_OPERATION_RESULT", context)
                            fragment.arguments = bundle
                            this@ChangeAddressEligibilityFragment.showFragment(fragment, R.anim.fade_and_zoom_in, R.anim.fade_out, true)
                        } else {
                            val tracking = ScreenEvent.PAGE_VIEW_CHANGE_ADDRESS_ELIGIBILITY_OPERATIONRESULT_SUCCESS
                            showOperationResultOverlay(this@ChangeAddressEligibilityFragment.requireActivity(), operationResult = response.operationResult, screenContext = analyticsTracker.createScreenContextWithData(tracking, mapOf(
                                TrackingKey.CONTEXT_ELIGIBILITY_LEVEL to (response.level ?: ""),
                                TrackingKey.CONTEXT_POSTAL_CODE to "$postalCode-$postalCodeExtension"
                            )))
                        }
                    }
                })
                .setErrorListener(object : ServiceCallListener<EligibilityResponse> {
                    override fun onServiceCallResult(task: ServiceCallTask<EligibilityResponse>, baseResponse: EligibilityResponse) {
                        val response = baseResponse as EligibilityResponse
                        this@ChangeAddressEligibilityFragment.hideLoading()
                        AppLogger.logDebug(LogCategory.UI, "Eligibility Inner - ChangeAddressRequest Request error")
                        // The error path mirrors the success path and differs only in using the
                        // ERROR page view event. It leaves the list and error containers as they
                        // are.
                        if (response.eligibilityOperationResult != null) {
                            val fragment: OperationResultFragment = OperationResultFragment()
                            val bundle = Bundle()
                            bundle.putParcelable("ARG_CONTEXT_OPERATION_RESULT", response.eligibilityOperationResult)
                            val tracking = ScreenEvent.PAGE_VIEW_CHANGE_ADDRESS_ELIGIBILITY_OPERATIONRESULT_ERROR
                            val context = OperationResultFragment.UdlContextFactory.create(tracking, response.operationResult, mapOf(
                                TrackingKey.CONTEXT_ELIGIBILITY_LEVEL to "${response.level}",
                                TrackingKey.CONTEXT_POSTAL_CODE to "$postalCode-$postalCodeExtension"
                            ))
                            bundle.putParcelable("ARG_UDL_CONTEXT_OPERATION_RESULT", context)
                            fragment.arguments = bundle
                            this@ChangeAddressEligibilityFragment.showFragment(fragment, R.anim.fade_and_zoom_in, R.anim.fade_out, true)
                        } else {
                            val tracking = ScreenEvent.PAGE_VIEW_CHANGE_ADDRESS_ELIGIBILITY_OPERATIONRESULT_ERROR
                            showOperationResultOverlay(this@ChangeAddressEligibilityFragment.requireActivity(), operationResult = response.operationResult, screenContext = analyticsTracker.createScreenContextWithData(tracking, mapOf(
                                TrackingKey.CONTEXT_ELIGIBILITY_LEVEL to (response.level ?: ""),
                                TrackingKey.CONTEXT_POSTAL_CODE to "$postalCode-$postalCodeExtension"
                            )))
                        }
                    }
                })
    }

    /**
     * Lists the doors of one building. Each row is labelled with its door description and keeps
     * step REQUEST_BUILDINGS and the building id. Its data holds that door's description and
     * postal city, so picking it leads to the floor-unit step for that building and door.
     */
    private fun requestBuildings(buildingId: String) {
        super.showLoader()
        val serviceCallTask = requestTask<EligibilityBuildingsRequest, DoorsResponse>(EligibilityBuildingsRequest(ScreenInfo())) {
            this.buildingId = buildingId
        }
        serviceCallTask
                .setResultListener(object : ServiceCallListener<DoorsResponse> {
                    override fun onServiceCallResult(task: ServiceCallTask<DoorsResponse>, baseResponse: DoorsResponse) {
                        val doorsResponse = baseResponse as DoorsResponse
                        this@ChangeAddressEligibilityFragment.hideLoading()
                        AppLogger.logDebug(LogCategory.UI, "Eligibility Inner - EligibilityBuildingsRequest Request success")
                        errorContainer!!.visibility = View.GONE
                        listContainer!!.visibility = View.VISIBLE
                        val addressList = ArrayList<EligibilityRvAddress>()
                        // A missing or empty list shows the empty state. The loop below needs
                        // doors to be non-null.
                        if (doorsResponse.doors.isNullOrEmpty()) {
                            showEmptyState(doorsResponse)
                            return
                        }
                        // The form code and address stored in each row are the texts currently in
                        // the inputs. The next step's arguments therefore reflect what the user
                        // sees, not the original arguments.
                        for (door in doorsResponse.doors!!) {
                            val newData = EligibilityData(eligibilityData)
                            newData.doorDescription = door.doorDescription
                            newData.postalCity = door.postalCity
                            addressList.add(EligibilityRvAddress(door.doorDescription.toString(), AddressChangeStep.REQUEST_BUILDINGS, postalCodeText!!.text.toString(), addressText!!.text.toString(), null, door.buildingId, null, newData))
                        }
                        this@ChangeAddressEligibilityFragment.addressList = addressList
                        addressRV!!.adapter = EligibilityAddressAdapter(this@ChangeAddressEligibilityFragment.addressList, this@ChangeAddressEligibilityFragment)
                    }
                })
                .setErrorListener(object : ServiceCallListener<DoorsResponse> {
                    // Failures show the retry state. Because the response is a DoorsResponse, the
                    // retry button chooses between requestDoors and requestBuildings based on
                    // which id the arguments hold.
                    override fun onServiceCallResult(task: ServiceCallTask<DoorsResponse>, baseResponse: DoorsResponse) {
                        val doorsResponse = baseResponse as DoorsResponse
                        this@ChangeAddressEligibilityFragment.hideLoading()
                        AppLogger.logDebug(LogCategory.UI, "Eligibility Inner - EligibilityBuildingsRequest Request error")
                        showRetryState(doorsResponse)
                    }
                })
    }

    /**
     * Lists the doors on one street. The street id goes into the request constructor rather than
     * the configuration block. Rows carry step REQUEST_DOORS, the street id and each door's own
     * building id.
     */
    private fun requestDoors(streetId: String) {
        super.showLoader()
        val serviceCallTask = requestTask<EligibilityDoorsRequest, DoorsResponse>(EligibilityDoorsRequest(ScreenInfo(), streetId)) {}
        serviceCallTask
                .setResultListener(object : ServiceCallListener<DoorsResponse> {
                    override fun onServiceCallResult(task: ServiceCallTask<DoorsResponse>, baseResponse: DoorsResponse) {
                        val doorsResponse = baseResponse as DoorsResponse
                        this@ChangeAddressEligibilityFragment.hideLoading()
                        AppLogger.logDebug(LogCategory.UI, "Eligibility Inner - EligibilityDoorsRequest Request success")
                        errorContainer!!.visibility = View.GONE
                        listContainer!!.visibility = View.VISIBLE
                        val addressList = ArrayList<EligibilityRvAddress>()
                        // A missing or empty list returns before the extra row below is added, so
                        // the empty state never offers that row.
                        if (doorsResponse.doors.isNullOrEmpty()) {
                            showEmptyState(doorsResponse)
                            return
                        }
                        for (door in doorsResponse.doors!!) {
                            val newData = EligibilityData(eligibilityData)
                            newData.doorDescription = door.doorDescription
                            newData.postalCity = door.postalCity
                            addressList.add(EligibilityRvAddress(door.doorDescription.toString(), AddressChangeStep.REQUEST_DOORS, postalCodeText!!.text.toString(), addressText!!.text.toString(), streetId, door.buildingId, null, newData))
                        }
                        // When at least one door came back, one extra row is added after them. It
                        // has no building id, a fixed literal doorDescription in its data, a label
                        // from the text resource and step REQUEST_FRACTIONS. Selecting it
                        // therefore takes the REQUEST_FRACTIONS branch of onAddressSelected and
                        // goes straight to the CHANGE_ADDRESS step.
                        val newData = EligibilityData(eligibilityData)
                        newData.doorDescription = "Outra Porta"
                        addressList.add(EligibilityRvAddress(getText("texts.mva10.changeaddress.eligibility.door.entry.otherdoor"), AddressChangeStep.REQUEST_FRACTIONS, postalCodeText!!.text.toString(), addressText!!.text.toString(), streetId, null, null, newData))
                        this@ChangeAddressEligibilityFragment.addressList = addressList
                        addressRV!!.adapter = EligibilityAddressAdapter(this@ChangeAddressEligibilityFragment.addressList, this@ChangeAddressEligibilityFragment)
                    }
                })
                .setErrorListener(object : ServiceCallListener<DoorsResponse> {
                    override fun onServiceCallResult(task: ServiceCallTask<DoorsResponse>, baseResponse: DoorsResponse) {
                        val doorsResponse = baseResponse as DoorsResponse
                        this@ChangeAddressEligibilityFragment.hideLoading()
                        AppLogger.logDebug(LogCategory.UI, "Eligibility Inner - EligibilityDoorsRequest Request error")
                        showRetryState(doorsResponse)
                    }
                })
    }

    /**
     * Lists the floor units for one building and door. Each row is labelled with the floor, a
     * space and the unit description, so floor 3 and unit A give "3 A". The row's data gains
     * uaDescription, floor and uaId, which submitChangeAddress later sends.
     */
    private fun requestFractions(buildingId: String, doorDescription: String) {
        super.showLoader()
        val serviceCallTask = requestTask<EligibilityFractionsRequest, FractionsResponse>(EligibilityFractionsRequest(ScreenInfo())) {
            this.buildingId = buildingId
            this.doorDescription = doorDescription
        }
        serviceCallTask
                .setResultListener(object : ServiceCallListener<FractionsResponse> {
                    override fun onServiceCallResult(task: ServiceCallTask<FractionsResponse>, baseResponse: FractionsResponse) {
                        val fractionsResponse = baseResponse as FractionsResponse
                        this@ChangeAddressEligibilityFragment.hideLoading()
                        AppLogger.logDebug(LogCategory.UI, "Eligibility Inner - EligibilityFractionsRequest Request success")
                        errorContainer!!.visibility = View.GONE
                        listContainer!!.visibility = View.VISIBLE
                        val addressList = ArrayList<EligibilityRvAddress>()
                        if (fractionsResponse.fractions != null && fractionsResponse.fractions!!.isEmpty()) {
                            showEmptyState(fractionsResponse)
                            return
                        }
                        for (fraction in fractionsResponse.fractions!!) {
                            val newData = EligibilityData(eligibilityData)
                            newData.uaDescription= fraction.uaDesc
                            newData.floor = fraction.floor
                            newData.uaId = fraction.uaId
                            addressList.add(EligibilityRvAddress(fraction.floor + " " + fraction.uaDesc, AddressChangeStep.REQUEST_FRACTIONS, postalCodeText!!.text.toString(), addressText!!.text.toString(), null, null, fraction.uaId, newData))
                        }
                        this@ChangeAddressEligibilityFragment.addressList = addressList
                        addressRV!!.adapter = EligibilityAddressAdapter(this@ChangeAddressEligibilityFragment.addressList, this@ChangeAddressEligibilityFragment)
                    }
                })
                .setErrorListener(object : ServiceCallListener<FractionsResponse> {
                    override fun onServiceCallResult(task: ServiceCallTask<FractionsResponse>, baseResponse: FractionsResponse) {
                        val fractionsResponse = baseResponse as FractionsResponse
                        this@ChangeAddressEligibilityFragment.hideLoading()
                        AppLogger.logDebug(LogCategory.UI, "Eligibility Inner - EligibilityFractionsRequest Request error")
                        showRetryState(fractionsResponse)
                    }
                })
    }

    /**
     * Searches streets by postal code, optional extension and free-text address. It can run more
     * than once on one instance, from populateContent and from an in-place search in
     * validateAndSearch, so the success handler reuses an existing adapter.
     */
    private fun requestStreets(postalCode: String?, postalCodeExtension: String?, address: String?) {
        super.showLoader()
        val serviceCallTask = requestTask<EligibilityStreetsRequest, ServiceAddressesResponse>(EligibilityStreetsRequest(ScreenInfo())) {
            this.postalCode = postalCode
            this.postalCodeExtension = postalCodeExtension
            this.addressDesc = address
        }
        serviceCallTask
                .setResultListener(object : ServiceCallListener<ServiceAddressesResponse> {
                    override fun onServiceCallResult(task: ServiceCallTask<ServiceAddressesResponse>, baseResponse: ServiceAddressesResponse) {
                        val eligibilityResponse = baseResponse as ServiceAddressesResponse
                        this@ChangeAddressEligibilityFragment.hideLoading()
                        AppLogger.logDebug(LogCategory.UI, "Eligibility Inner - EligibilityStreets Request success")
                        errorContainer!!.visibility = View.GONE
                        listContainer!!.visibility = View.VISIBLE
                        val addressList = ArrayList<EligibilityRvAddress>()
                        if (eligibilityResponse.addresses.isNullOrEmpty()) {
                            showEmptyState(eligibilityResponse)
                            return
                        }
                        for (address in eligibilityResponse.addresses!!) {
                            val newData = EligibilityData(eligibilityData)
                            newData.postalCode = address.postalCode
                            newData.postalCodeExtension = address.postalCodeExtension
                            newData.streetType = address.streetType
                            newData.streetDescription = address.streetDesc
                            // Row label example: type T, description S, code 1234, extension 567
                            // and local postal L give "TS,1234-567,L". With no extension and no
                            // local postal the label is "TS,1234".
                            val postalCodeFinal = if (address.postalCodeExtension == null) address.postalCode.toString() else address.postalCode + "-" + address.postalCodeExtension
                            val localPostalFinal = if (address.localPostal == null) "" else "," + address.localPostal
                            val desc = address.streetType + address.streetDesc + "," + postalCodeFinal + localPostalFinal
                            // Rows carry step REQUEST_STREETS and the street id, which
                            // onAddressSelected forwards to the doors step. Each row's data holds
                            // that street's type, description and postal code parts.
                            addressList.add(EligibilityRvAddress(desc, AddressChangeStep.REQUEST_STREETS, postalCodeText!!.text.toString(), addressText!!.text.toString(), address.streetId, null, null, newData))
                        }
                        this@ChangeAddressEligibilityFragment.addressList = addressList
                        // A second search clears the existing adapter and refills it instead of
                        // attaching a new one. The cast to ArrayList matches the list built just
                        // above.
                        if (addressRV!!.adapter == null) {
                            addressRV!!.adapter = EligibilityAddressAdapter(this@ChangeAddressEligibilityFragment.addressList, this@ChangeAddressEligibilityFragment)
                        } else {
                            (addressRV!!.adapter as EligibilityAddressAdapter).clear()
                            (addressRV!!.adapter as EligibilityAddressAdapter).setItems(this@ChangeAddressEligibilityFragment.addressList as ArrayList<EligibilityRvAddress>)
                        }
                    }
                })
                .setErrorListener(object : ServiceCallListener<ServiceAddressesResponse> {
                    override fun onServiceCallResult(task: ServiceCallTask<ServiceAddressesResponse>, baseResponse: ServiceAddressesResponse) {
                        val eligibilityResponse = baseResponse as ServiceAddressesResponse
                        this@ChangeAddressEligibilityFragment.hideLoading()
                        AppLogger.logDebug(LogCategory.UI, "Eligibility Inner - EligibilityStreets Request error")
                        showRetryState(eligibilityResponse)
                    }
                })
    }

    /**
     * Handles a successful request that returned no rows. The breadcrumb stays visible so the user
     * can step back, the list is hidden, and the shared error container shows a message chosen by
     * response type with the retry button hidden. A response of any other type leaves the previous
     * message text in place.
     */
    private fun showEmptyState(response: BaseResponse) {
        addressContainer!!.visibility = View.VISIBLE
        listContainer!!.visibility = View.GONE
        errorContainer!!.visibility = View.VISIBLE
        val textView = errorContainer!!.findViewById(R.id.fragment_eligibility_error_text) as MCareTextView
        val buttonView = errorContainer!!.findViewById(R.id.fragment_eligibility_error_button) as MCareButton
        buttonView.visibility = View.GONE
        if (response is ServiceAddressesResponse) {
            textView.setSanitizedText("texts.mva10.changeaddress.eligibility.street.empty")
        } else if (response is DoorsResponse) {
            textView.setSanitizedText("texts.mva10.changeaddress.eligibility.door.empty")
        } else if (response is FractionsResponse) {
            textView.setSanitizedText("texts.mva10.changeaddress.eligibility.floor.empty")
        }
    }

    /**
     * Handles a failed request. It shows the response's UI status message and a retry button, and
     * each call replaces the button's listener. Retries read the original arguments again, so a
     * failed in-place search from validateAndSearch is retried with the arguments' code and
     * address, not the typed ones.
     */
    private fun showRetryState(response: BaseResponse) {
        addressContainer!!.visibility = View.VISIBLE
        listContainer!!.visibility = View.GONE
        errorContainer!!.visibility = View.VISIBLE
        val textView = errorContainer!!.findViewById(R.id.fragment_eligibility_error_text) as MCareTextView
        val buttonView = errorContainer!!.findViewById(R.id.fragment_eligibility_error_button) as MCareButton
        buttonView.setTranslatedText("texts.mva10.changeaddress.eligibility.error.button.retry")
        buttonView.visibility = View.VISIBLE
        if (response is ServiceAddressesResponse) {
            textView.setText(response.getUiStatusMessage(Session.getInstance()))
            buttonView.setOnClickListener {
                analyticsTracker.trackClick(
                    analyticsTracker.createClickContextWithData(
                        ScreenEvent.EVENT_CLICK_RETRY_AT_CHANGE_ADDRESS_ELIGIBILITY,
                        mapOf(
                            TrackingKey.SCREEN_ACTION to (analytics?.action ?: "")
                        )
                    ), this)
                super.showLoader()
                AppLogger.logDebug(LogCategory.UI, "Eligibility Inner - EligibilityStreets Retry")
                val postalCode = arguments?.getString("ELIGIBILITY_INNER_REQUEST_CODE")
                val postalCodeExtension = arguments?.getString("ELIGIBILITY_INNER_REQUEST_EXTENSION")
                val address = arguments?.getString("ELIGIBILITY_INNER_REQUEST_ADDRESS")
                requestStreets(postalCode, postalCodeExtension, address)
            }
        } else if (response is DoorsResponse) {
            textView.setText(response.getUiStatusMessage(Session.getInstance()))
            buttonView.setOnClickListener {
                analyticsTracker.trackClick(
                    analyticsTracker.createClickContextWithData(
                        ScreenEvent.EVENT_CLICK_RETRY_AT_CHANGE_ADDRESS_ELIGIBILITY,
                        mapOf(
                            TrackingKey.SCREEN_ACTION to (analytics?.action ?: "")
                        )
                    ), this)
                super.showLoader()
                AppLogger.logDebug(LogCategory.UI, "Eligibility Inner - EligibilityStreets Retry")
                // requestDoors and requestBuildings both return a DoorsResponse, so a present
                // street id picks requestDoors first. If the arguments hold neither id, no request
                // is made.
                val strId = arguments?.getString("ELIGIBILITY_INNER_REQUEST_STREET_ID")
                val bldgId = arguments?.getString("ELIGIBILITY_INNER_REQUEST_BUILDING_ID")
                if (strId != null) {
                    requestDoors(strId)
                } else if (bldgId != null) {
                    requestBuildings(bldgId)
                }
            }
        } else if (response is FractionsResponse) {
            textView.setText(response.getUiStatusMessage(Session.getInstance()))
            buttonView.setOnClickListener {
                analyticsTracker.trackClick(
                    analyticsTracker.createClickContextWithData(
                        ScreenEvent.EVENT_CLICK_RETRY_AT_CHANGE_ADDRESS_ELIGIBILITY,
                        mapOf(
                            TrackingKey.SCREEN_ACTION to (analytics?.action ?: "")
                        )
                    ), this)
                super.showLoader()
                AppLogger.logDebug(LogCategory.UI, "Eligibility Inner - FractionsResponse Retry")
                val bldgId = arguments?.getString("ELIGIBILITY_INNER_REQUEST_BUILDING_ID")
                val doorDescription = arguments?.getString("ELIGIBILITY_INNER_REQUEST_DOOR_DESCRIPTION")
                // Needs both the building id and the door description, matching the
                // REQUEST_FRACTIONS branch of populateContent.
                if (bldgId != null && doorDescription != null) {
                    requestFractions(bldgId, doorDescription)
                }
            }
        }
    }

    /**
     * Checks the postal code field, splits it into code and extension, then either refreshes the
     * street list here or opens a new streets step. For example, 1234-567 passes on its own, 1234
     * passes only with a non-blank street, and 12345 or a blank field sets the invalid error and
     * stops.
     */
    private fun validateAndSearch() {
        // A full code (8 chars) is enough; a 4-digit code also needs a street description
        if (!postalCodeText!!.text.isNullOrBlank() && postalCodeText!!.text!!.length == 8 ||
            !postalCodeText!!.text.isNullOrBlank() && !addressText!!.text.isNullOrBlank() &&
            (postalCodeText!!.text!!.length == 4 || postalCodeText!!.text!!.length == 8)) {
            postalCodeTextLayout!!.error = null
        } else {
            postalCodeTextLayout!!.error = getText("texts.mva10.changeaddress.eligibility.input.postalcode.invalid")
            return
        }
        val postalCode: String?
        val postalCodeExtension: String?
        if (postalCodeText!!.text!!.contains("-")) {
            val arr = postalCodeText!!.text!!.split("-").toTypedArray()
            postalCode = arr[0]
            postalCodeExtension = arr[1]
        } else if (postalCodeText!!.text!!.length == 4) {
            postalCode = postalCodeText!!.text.toString()
            postalCodeExtension = null
        } else {
            postalCode = null
            postalCodeExtension = null
        }
        AppLogger.logDebug(LogCategory.UI, "Eligibility Inner - Postal Code Valid, going to request streets")
        // Only a streets step refreshes in place. The breadcrumb becomes the typed code, and
        // requestStreets uses the new values.
        if (operation == AddressChangeStep.REQUEST_STREETS) {
            currentAddresses = arrayListOf(EligibilityCurrentRVAddress(postalCodeText!!.text.toString(), AddressChangeStep.START))
            addressContainer!!.visibility = View.VISIBLE
            // The breadcrumb adapter is reused when one is already attached, and created only the
            // first time.
            if (currentAddressRV!!.adapter != null) {
                (currentAddressRV!!.adapter as AddressAdapter).clearItems()
                (currentAddressRV!!.adapter as AddressAdapter).setItems(currentAddresses as ArrayList<EligibilityCurrentRVAddress>)
            } else {
                currentAddressRV!!.adapter = AddressAdapter(currentAddresses, this)
            }
            requestStreets(postalCode, postalCodeExtension, addressText!!.text.toString())
        } else {
            // Built in the shape populateContent reads for REQUEST_STREETS. A null extension reads
            // back there as an empty string, so the typed code alone becomes the breadcrumb row.
            val bundle = Bundle()
            bundle.putSerializable("ELIGIBILITY_INNER_OPERATION", AddressChangeStep.REQUEST_STREETS)
            bundle.putString("ELIGIBILITY_INNER_REQUEST_CODE", postalCode)
            bundle.putString("ELIGIBILITY_INNER_REQUEST_EXTENSION", postalCodeExtension)
            bundle.putString("ELIGIBILITY_INNER_REQUEST_ADDRESS", addressText!!.text.toString())
            bundle.putBoolean("ELIGIBILITY_INNER_HOME", true)
            Link.fromLinkDescriptor(LinkDestination.CHANGE_ADDRESS_ELIGIBILITY_HOME).navigateFragmentWithBundle(this, bundle)
        }
    }

    /**
     * Maps a step to the address-component label sent with click analytics. CHANGE_ADDRESS shares
     * "street" with REQUEST_STREETS, REQUEST_BUILDINGS maps to "other_door", and every other step,
     * UNKNOWN included, yields an empty string.
     */
    private fun operationToCode(operation: AddressChangeStep): String {
        return when (operation) {
            AddressChangeStep.START -> "postal_code"
            AddressChangeStep.CHANGE_ADDRESS, AddressChangeStep.REQUEST_STREETS -> "street"
            AddressChangeStep.REQUEST_DOORS -> "door"
            AddressChangeStep.REQUEST_BUILDINGS -> "other_door"
            AddressChangeStep.REQUEST_FRACTIONS -> "floor"
            else -> ""
        }
    }

    /**
     * This screen has no subheader.
     */
    override fun populateSubheader(inflater: LayoutInflater, group: ViewGroup?) {}

    /**
     * The header title always comes from the eligibility home text key, whatever the step.
     */
    override fun configureHeaderTitle(headerTitleView: MCareTextView) {
        headerTitleView.setSanitizedText("texts.mva10.changeaddress.eligibility.home.title")
    }

    /**
     * A back button is always shown, and back presses are also how breadcrumb edits and the START
     * row return to earlier steps.
     */
    override fun hasBackButton(): Boolean {
        return true
    }

    /**
     * Routes a picked row to the next step according to the step it was built with.
     * REQUEST_STREETS goes to REQUEST_DOORS with the street id. REQUEST_DOORS and
     * REQUEST_BUILDINGS go to REQUEST_FRACTIONS with the building id and door description.
     * REQUEST_FRACTIONS goes to CHANGE_ADDRESS. START goes back one screen. Each bundle passes the
     * row's EligibilityData on as the final-data argument.
     */
    override fun onAddressSelected(data: EligibilityRvAddress) {
        val screenEvent = ScreenEvent.EVENT_CLICK_SELECT_AT_CHANGE_ADDRESS_ELIGIBILITY
        analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(
            screenEvent,
            mapOf(
                TrackingKey.CONTEXT_ADDRESS_COMPONENT to operationToCode(data.operation),
                TrackingKey.SCREEN_ACTION to (analytics?.action ?: "")
            )
        ), this)
        if (AddressChangeStep.START == data.operation) {
            MainThreadUtils.runOnMainThread{ activity?.onBackPressed() }
        } else if (AddressChangeStep.REQUEST_BUILDINGS == data.operation) {
            val bundle = Bundle()
            bundle.putBoolean("ELIGIBILITY_INNER_HOME", true)
            bundle.putSerializable("ELIGIBILITY_INNER_OPERATION", AddressChangeStep.REQUEST_FRACTIONS)
            // formCode is the raw input text, dash included, and these bundles set no extension
            // key. In the next step, postalCodeReal is therefore the same text, such as 1234-567.
            bundle.putString("ELIGIBILITY_INNER_REQUEST_CODE", data.formCode)
            bundle.putString("ELIGIBILITY_INNER_REQUEST_ADDRESS", data.formAddress)
            bundle.putString("ELIGIBILITY_INNER_REQUEST_BUILDING_ID", data.buildingID)
            bundle.putString("ELIGIBILITY_INNER_REQUEST_DOOR_DESCRIPTION", data.eligibilityData?.doorDescription)
            bundle.putParcelable("ELIGIBILITY_INNER_FINAL_DATA", data.eligibilityData)
            Link.fromLinkDescriptor(LinkDestination.CHANGE_ADDRESS_ELIGIBILITY_HOME).navigateFragmentWithBundle(this, bundle)
        } else if (AddressChangeStep.REQUEST_STREETS == data.operation) {
            val bundle = Bundle()
            bundle.putBoolean("ELIGIBILITY_INNER_HOME", true)
            bundle.putSerializable("ELIGIBILITY_INNER_OPERATION", AddressChangeStep.REQUEST_DOORS)
            bundle.putString("ELIGIBILITY_INNER_REQUEST_CODE", data.formCode)
            bundle.putString("ELIGIBILITY_INNER_REQUEST_ADDRESS", data.formAddress)
            bundle.putString("ELIGIBILITY_INNER_REQUEST_STREET_ID", data.streetID)
            bundle.putSerializable("ELIGIBILITY_INNER_FINAL_DATA", data.eligibilityData)
            Link.fromLinkDescriptor(LinkDestination.CHANGE_ADDRESS_ELIGIBILITY_HOME).navigateFragmentWithBundle(this, bundle)
        } else if (AddressChangeStep.REQUEST_DOORS == data.operation) {
            val bundle = Bundle()
            bundle.putBoolean("ELIGIBILITY_INNER_HOME", true)
            bundle.putSerializable("ELIGIBILITY_INNER_OPERATION", AddressChangeStep.REQUEST_FRACTIONS)
            bundle.putString("ELIGIBILITY_INNER_REQUEST_CODE", data.formCode)
            bundle.putString("ELIGIBILITY_INNER_REQUEST_ADDRESS", data.formAddress)
            bundle.putString("ELIGIBILITY_INNER_REQUEST_BUILDING_ID", data.buildingID)
            bundle.putString("ELIGIBILITY_INNER_REQUEST_DOOR_DESCRIPTION", data.eligibilityData?.doorDescription)
            bundle.putParcelable("ELIGIBILITY_INNER_FINAL_DATA", data.eligibilityData)
            Link.fromLinkDescriptor(LinkDestination.CHANGE_ADDRESS_ELIGIBILITY_HOME).navigateFragmentWithBundle(this, bundle)
        } else if (AddressChangeStep.REQUEST_FRACTIONS == data.operation) {
            val bundle = Bundle()
            bundle.putBoolean("ELIGIBILITY_INNER_HOME", true)
            // The final step passes no ids. populateContent's CHANGE_ADDRESS branch reads
            // everything it submits from the row's EligibilityData.
            bundle.putSerializable("ELIGIBILITY_INNER_OPERATION", AddressChangeStep.CHANGE_ADDRESS)
            bundle.putString("ELIGIBILITY_INNER_REQUEST_CODE", data.formCode)
            bundle.putString("ELIGIBILITY_INNER_REQUEST_ADDRESS", data.formAddress)
            bundle.putParcelable("ELIGIBILITY_INNER_FINAL_DATA", data.eligibilityData)
            Link.fromLinkDescriptor(LinkDestination.CHANGE_ADDRESS_ELIGIBILITY_HOME).navigateFragmentWithBundle(this, bundle)
        }
    }

    /**
     * Every breadcrumb edit, whatever its step, tracks the click with that step's label and then
     * goes back one screen. It does not jump to the step named in the row.
     */
    override fun onEditClicked(data: EligibilityCurrentRVAddress) {
        val screenEvent = ScreenEvent.EVENT_CLICK_EDIT_AT_CHANGE_ADDRESS_ELIGIBILITY
        analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(
            screenEvent,
            mapOf(
                TrackingKey.CONTEXT_ADDRESS_COMPONENT to operationToCode(data.operation),
                TrackingKey.SCREEN_ACTION to (analytics?.action ?: "")
            )
        ), this)
        MainThreadUtils.runOnMainThread{ activity?.onBackPressed() }
    }

    companion object
}
