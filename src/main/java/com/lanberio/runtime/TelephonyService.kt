/*
 * Wraps Android's TelephonyManager behind the TelephonyInfoProvider interface. Each query is gated
 * by SDK level and by MonitorManager's permission checker, and gives back "", 0, false, null, an
 * empty list or a default snapshot when the platform is too old, a permission is missing or the
 * call throws. An instance holds one manager and a subscription id, and forSubscription builds a
 * new instance bound to a subscription-specific manager so that per-subscription lookups pass
 * through that instance's own gates again. Cell data goes from allCellInfo through filtering
 * (registered cells, or cells under ten seconds old) and selectCellInfo into a CellSnapshot2.
 * Failures are reported to MonitorManager rather than thrown.
 */
package com.lanberio.runtime

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.telephony.CellInfo
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoWcdma
import android.telephony.CellLocation
import android.telephony.PhoneStateListener
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import android.telephony.data.NetworkSlicingConfig

import androidx.annotation.RequiresApi
import androidx.annotation.VisibleForTesting

import com.network.android.NetworkTypes
import com.network.apis.NetworkHelper
import com.network.apis.SystemInfo
import com.tm.cell.CellSnapshot2
import com.tm.device.CellIdentity2
import com.tm.monitoring.MonitorManager
import com.tm.qos.ServiceStateSnapshot
import com.tm.runtime.interfaces.TelephonyInfoProvider
import com.tm.scheduling.DirectExecutor
import com.tm.scheduling.Schedulers
import com.tm.util.ReflectionInvoker
import com.tm.util.runIfMinSdk
import com.tm.util.runIfMinSdk

import java.lang.reflect.Method
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/**
 * mSubId is -1 for instances made through the public constructor and holds the subscription id for
 * those made by forSubscription; getNetworkOperator and getDataState read it.
 */
@SuppressLint("MissingPermission", "SystemServiceDetected")
class TelephonyService private constructor(
    private var telephonyManager: TelephonyManager?,
    private var mSubId: Int
) : TelephonyInfoProvider {
    // Disables the carrier-privilege path once reading the service state has failed
    private var serviceStateFailed = false

    /**
     * The manager comes from the context's telephony system service, and -1 marks the instance as
     * not bound to a subscription.
     */
    constructor(context: Context) : this(
        context
            .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager,
        -1
    )

    @SuppressLint("HardwareIds", "MissingPermission")
    override fun getDeviceId(): String? {
            var deviceId: String? = ""
            // Before O with phone-state permission the raw deviceId is returned at once and the
            // assignment to simID is skipped; from O to P the MEID/IMEI path needs phone state,
            // and from Q it needs isVoiceCapable instead.
            val simID = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && MonitorManager.getPermissionChecker().hasPhoneState()) {
                deviceId = telephonyManager?.deviceId
                return deviceId
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                getDeviceIdOrEmpty(null)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                getImeiForSubscription(null)
            } else {
                ""
            }
            return simID
        }

    override fun getSimMccMnc(): String? = telephonyManager?.simOperator ?: ""

    /**
     * The carrier id name is read only from P up; a null name becomes "".
     */
    override fun getCarrierName(): CharSequence = telephonyManager.runIfMinSdk(Build.VERSION_CODES.P, "") {
            simCarrierIdName ?: ""
        }

    /**
     * Before Q every reported cell is returned; from Q only cells stamped within the last ten
     * seconds are kept (see filterRecentCells). Both paths need location access.
     */
    override fun getNeighbouringCells(): List<CellInfo>? = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            allCellInfoLegacy
        } else {
            recentCellInfo
        }

    private val allCellInfoLegacy: List<CellInfo>
        get() = if (MonitorManager.getPermissionChecker().hasLocationAccess()) {
            // filterNotNull drops null entries, and a null manager or list gives an empty list.
            telephonyManager?.allCellInfo?.filterNotNull() ?: emptyList()
        } else {
            emptyList()
        }

    @get:TargetApi(Build.VERSION_CODES.Q)
    private val recentCellInfo: List<CellInfo>
        get() = if (MonitorManager.getPermissionChecker().hasLocationAccess()) {
            filterRecentCells(telephonyManager?.allCellInfo?.filterNotNull())
        } else {
            emptyList()
        }

    override fun getSignalLevel(): Int {
        return telephonyManager?.dataState ?: 0
    }

    override fun getNetworkName(): String? {
        return telephonyManager?.networkOperatorName ?: ""
    }

    override fun isNetworkRoaming(): Boolean {
        return telephonyManager?.isNetworkRoaming ?: false
    }

    val simState: Int
        get() = telephonyManager?.simState ?: 0

    override fun getSimStateCode(): Int = simState

    override fun getNetworkTypeCode(): Int = networkType
    override fun getMccMnc(): String = telephonyManager?.simOperator ?: ""

    /**
     * && binds tighter than ||, so the condition reads (Q+ and voice-capable and no earlier
     * failure) or (O+ and phone-state permission). For example, on API 30 without phone-state
     * permission but with carrier privileges, one exception sets serviceStateFailed and every
     * later call on this instance returns the default snapshot without touching the manager; with
     * phone-state permission the read is still attempted.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    override fun getServiceState(): ServiceStateSnapshot = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && isVoiceCapable && !serviceStateFailed || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && MonitorManager.getPermissionChecker().hasPhoneState()) {
            // While workarounds are enabled the manager is not queried at all.
            if (WorkaroundManager.isWorkaroundsEnabled()) {
                ServiceStateSnapshot.createDefault()
            } else {
                try {
                    telephonyManager?.serviceState?.let {
                        ServiceStateSnapshot(
                            it
                        )
                    } ?: ServiceStateSnapshot.createDefault()
                } catch (e: Exception) {
                    MonitorManager.reportException(e)
                    // Only this instance is affected; a new instance from forSubscription starts
                    // with the flag false.
                    serviceStateFailed = true
                    ServiceStateSnapshot.createDefault()
                }
            }
        } else {
            ServiceStateSnapshot.createDefault()
        }

    override fun getCallState(): Int {
        // From S the call state needs phone-state permission or isVoiceCapable, and a null from
        // callStateCompat or from the manager ends up as 0.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            callStateCompat
        } else {
            telephonyManager?.callState
        } ?: 0
    }

    override fun isDataEnabled(): Boolean {
        return telephonyManager.runIfMinSdk(Build.VERSION_CODES.O, false) {
            isDataEnabled
        }
    }

    @TargetApi(Build.VERSION_CODES.S)
    override fun unregisterTelephonyCallback(callback: TelephonyCallback) {
        telephonyManager.runIfMinSdk(Build.VERSION_CODES.S, Unit) {
            unregisterTelephonyCallback(callback)
        }
    }

    override fun getSimCountryIso(): String = telephonyManager?.simCountryIso ?: ""

    @SuppressLint("HardwareIds")
    override fun getSubscriberId(): String {
        // Before Q the subscriber id needs phone-state permission, from Q it needs isVoiceCapable,
        // and a null id returns "" from the whole function.
        return telephonyManager?.let {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && MonitorManager.getPermissionChecker().hasPhoneState()) {
                telephonyManager?.subscriberId ?: return ""
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && isVoiceCapable) {
                telephonyManager?.subscriberId ?: return ""
            } else {
                ""
            }
        } ?: ""
    }

    override fun getTypeAllocationCode(): String? = getTypeAllocationCodeForSlot(0)

    /**
     * Q and above returns the type allocation code for the slot. M to P returns the first 8
     * characters of the slot's device ID. Older versions use deviceId. Any result under 8
     * characters becomes "".
     */
    override fun getTypeAllocationCodeForSlot(i: Int): String? {
        val imei: String? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                getTypeAllocationCode(i)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From M to P the slot's device id goes through getDeviceIdForSlot, so it carries
                // the same permission gates as that method before being cut to eight characters.
                trimToEightChars(getDeviceIdForSlot(i))
            } else {
                trimToEightChars(deviceId)
            }
        return imei
    }

    /**
     * Characters up to and including space are stripped from both ends before counting. For
     * example "  123456789012345" becomes "12345678", while "1234567" (seven characters) becomes
     * "".
     */
    private fun trimToEightChars(value: String?): String {
        if (value != null && value.trim { it <= ' ' }.length >= 8) {
            return value.trim { it <= ' ' }.substring(0, 8)
        }
        return ""
    }

    val networkType: Int
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dataNetworkTypeCompat
        } else {
            telephonyManager?.networkType ?: NetworkTypes.NetworkType.UNKNOWN.code
        }

    override fun getSimOperator(): String? = telephonyManager?.simOperator ?: ""

    val simProviderName: String
        get() = telephonyManager?.simOperatorName ?: ""

    /**
     * Only instances from forSubscription have mSubId above -1; the default instance reads the
     * manager's operator directly.
     */
    override fun getNetworkOperator(): String = if (mSubId > -1) {
            getNetworkOperatorCompat(mSubId)
        } else {
            telephonyManager?.networkOperator ?: ""
        }

    @TargetApi(Build.VERSION_CODES.S)
    override fun isSlicingConfigSupported(): Boolean = telephonyManager.runIfMinSdk(Build.VERSION_CODES.S, false) {
            isRadioInterfaceCapabilitySupported("CAPABILITY_SLICING_CONFIG_SUPPORTED")
        }

    @SuppressLint("HardwareIds")
    @TargetApi(Build.VERSION_CODES.M)
    override fun getDeviceIdForSlot(i: Int): String? {
        // Branches mirror getDeviceId but pass the slot index: below M always "", M to N with
        // phone state calls getDeviceId(i), O to P goes through getDeviceIdOrEmpty, and Q and
        // above need isVoiceCapable.
        return if (telephonyManager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ""
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && MonitorManager.getPermissionChecker().hasPhoneState()) {
            telephonyManager?.getDeviceId(i)
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            getDeviceIdOrEmpty(i)
        } else {
            getImeiForSubscription(i)
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun getDataRoamingState(): NetworkHelper.RoamingState = if (MonitorManager.getPermissionChecker().hasPhoneState()) {
            telephonyManager?.let {
                if (it.isDataRoamingEnabled) {
                    NetworkHelper.RoamingState.ENABLED
                } else {
                    NetworkHelper.RoamingState.DISABLED
                }
            } ?: NetworkHelper.RoamingState.UNKNOWN
        } else {
            NetworkHelper.RoamingState.UNKNOWN
        }

    override fun getCellLocation(): CellSnapshot2? {
            // From O the snapshot is built from registered cells via getCurrentCellInfo; older
            // releases combine the legacy cellLocation with an operator identity, and that path
            // needs location access.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getCurrentCellInfo()
            } else if (MonitorManager.getPermissionChecker().hasLocationAccess()) {
                val identityGsm = telephonyManager
                    ?.let {
                        //noinspection deprecation
                        CellIdentity2(CellIdentity2.SubscriptionType.NETWORK)
                            .setOperator(it.networkOperator)
                            .setOperatorName(it.networkOperatorName)
                            .setCountryCode(it.networkCountryIso)
                    }

                // identityGsm may be null when the manager is null, but in that case this block
                // also falls back to an empty CellSnapshot2.
                telephonyManager
                    ?.let {
                        //noinspection deprecation
                        CellSnapshot2.fromCellLocation(it.cellLocation, identityGsm)
                    } ?: CellSnapshot2()
            } else {
                CellSnapshot2()
            }
        }

    override fun listenPhoneState(listener: PhoneStateListener, flag: Int) {
        telephonyManager?.listen(listener, flag)
    }

    override fun getDeviceSoftwareVersion(): String? {
        return if (MonitorManager.getPermissionChecker().hasPhoneState()) {
            telephonyManager?.deviceSoftwareVersion
        } else {
            ""
        }
    }

    override fun getDataActivity(): Int {
        return telephonyManager?.dataActivity ?: 0
    }

    /**
     * Does nothing without a manager. From S it asks for fresh cell info and ignores the result;
     * earlier releases use the deprecated location update request.
     */
    override fun refresh() {
        if (telephonyManager == null) return

        if (DeviceRuntime.isAtLeastSdk(Build.VERSION_CODES.S)) {
            requestFreshCellInfo()
        } else {
            @Suppress("DEPRECATION")
            CellLocation.requestLocationUpdate()
        }
    }

    override fun getDataState(): Int = mSubId

    override fun getAllCellInfo(): List<CellInfo> {
        var cellInfo: List<CellInfo> = emptyList()
        // Only registered cells are kept, so this returns the serving cell(s), unlike
        // getNeighbouringCells. Without location access it returns an empty list.
        if (MonitorManager.getPermissionChecker().hasLocationAccess()) telephonyManager?.allCellInfo?.let { cells -> cellInfo = cells.filterNotNull().filter { cell -> cell.isRegistered() } }
        return cellInfo
    }

    override fun setOperator(
        number: String
    ) {
        if (MonitorManager.getPermissionChecker().hasPhoneState()) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                val paramTypes = arrayOf<Class<*>>(String::class.java, String::class.java)

                try {
                    // looks the method up on the property reference's own class, not on TelephonyManager
                    val method = (TelephonyManager::javaClass).javaClass.getDeclaredMethod("call", *paramTypes)
                    method.isAccessible = true
                    val serialNo = MonitorManager.getPackageName()
                    method.invoke(telephonyManager, serialNo, number)
                } catch (e: Exception) {
                    MonitorManager.reportException(e)
                }
            }
        }
    }

    fun requestCellInfoUpdate(
        executor: Executor,
        callback: TelephonyInfoProvider.CellInfoListener
    ) {
        // Requires Q and location access; otherwise the callback is never invoked, and a thrown
        // exception is reported rather than passed on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q &&
            MonitorManager.getPermissionChecker().hasLocationAccess()
        ) {
            try {
                telephonyManager?.requestCellInfoUpdate(
                    executor,
                    object : TelephonyManager.CellInfoCallback() {
                        override fun onCellInfo(cellInfo: List<CellInfo>) = callback.onCellInfoChanged(cellInfo)

                        // The error detail is reported before the default handling runs, and the
                        // listener gets no call on error.
                        override fun onError(errorCode: Int, detail: Throwable?) {
                            MonitorManager.reportThrowable(detail)
                            super.onError(errorCode, detail)
                        }
                    }
                )
            } catch (e: Exception) {
                MonitorManager.reportException(e)
            }
        }
    }

    @RequiresApi(android.os.Build.VERSION_CODES.S)
    private fun requestFreshCellInfo() {
        // DirectExecutor and a listener that does nothing mean the request is made only for its
        // effect of refreshing the modem's cell data; the returned list is discarded.
        requestCellInfoUpdate(
            DirectExecutor(),
            object : TelephonyInfoProvider.CellInfoListener {
                override fun onCellInfoChanged(list: List<CellInfo>) = Unit
            }
        )
    }

    @SuppressLint("HardwareIds")
    @TargetApi(Build.VERSION_CODES.O)
    private fun getDeviceIdOrEmpty(i: Int?): String {
        return if (MonitorManager.getPermissionChecker().hasPhoneState()) {
            getMeidOrImei(i)
        } else {
            ""
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun getMeidOrImei(i: Int?): String {
        // A CDMA data network type selects MEID, and any other type selects IMEI. A non-null index
        // picks the per-slot overload, and null results become "".
        return if (networkType == NetworkTypes.NetworkType.CDMA.code) {
            if (i != null) telephonyManager?.getMeid(i) else telephonyManager?.meid
        } else {
            if (i != null) telephonyManager?.getImei(i) else telephonyManager?.imei
        } ?: ""
    }

    override fun requestCellUpdate() {
        if (MonitorManager.getPermissionChecker().hasPhoneState() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            try {
                // looks the method up on the property reference's own class, not on TelephonyManager
                val method = (TelephonyManager::javaClass).javaClass.getDeclaredMethod("endCall")
                method.isAccessible = true
                method.invoke(telephonyManager)
            } catch (e: Exception) {
                MonitorManager.reportException(e)
            }
        }
    }

    /**
     * Returns "" on releases above O or when the reflective call throws, and the exception is then
     * reported.
     */
    override fun getMultiSimConfiguration(): String {
            var operator = ""

            if (Build.VERSION.SDK_INT <=
                Build.VERSION_CODES.O
            ) {
                val paramTypes = arrayOfNulls<Class<*>>(0)
                try {
                    // resolves the property reference's own class, not TelephonyManager
                    val telephony = Class.forName((TelephonyManager::javaClass).javaClass.name)
                    val method = telephony.getDeclaredMethod("getMultiSimConfiguration", *paramTypes)
                    method.isAccessible = true
                    operator = method.invoke(telephonyManager) as String
                } catch (e: Exception) {
                    MonitorManager.reportException(e)
                }
            }

            return operator
        }

    @SuppressLint("HardwareIds")
    @TargetApi(Build.VERSION_CODES.O)
    private fun getImeiForSubscription(subId: Int?): String {
        var imei: String? = ""
        // Without carrier privileges the identifier is not requested and "" is returned.
        if (isVoiceCapable) {
            imei = getMeidOrImei(subId)
        }
        return imei ?: ""
    }

    @TargetApi(Build.VERSION_CODES.S)
    override fun getNetworkSlicingConfig(): NetworkSlicingConfig? {
        var slicingConfig: NetworkSlicingConfig? = null

        if (isVoiceCapable) {
            // The latch turns the asynchronous slicing callback into a blocking call of at most
            // one second. If the callback has not run by then, or the wait is interrupted, null is
            // returned.
            val lock = CountDownLatch(1)

            telephonyManager.runIfMinSdk(Build.VERSION_CODES.S, Unit) {
                // The callback is delivered on Schedulers.mainScheduler, and it both stores the
                // config and releases the waiting thread.
                getNetworkSlicingConfiguration(Schedulers.mainScheduler) { config ->
                    slicingConfig = config
                    lock.countDown()
                }
            }

            try {
                lock.await(1, TimeUnit.SECONDS)
            } catch (e: InterruptedException) {
            }
        }

        return slicingConfig
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun getCurrentCellInfo(): CellSnapshot2 {
        val cellInfoList = getAllCellInfo()
        // The connection info supplies the mcc/mnc that selectCellInfo uses to choose among
        // several registered cells.
        val connectInfo = NetworkHelper.getConnectionInfo(this)
        return CellSnapshot2.fromCellInfo(selectCellInfo(cellInfoList, connectInfo))
    }

    @TargetApi(Build.VERSION_CODES.S)
    override fun registerTelephonyCallback(callback: TelephonyCallback) {
        telephonyManager.runIfMinSdk(
            Build.VERSION_CODES.S, Unit
        ) { registerTelephonyCallback(Schedulers.eventScheduler, callback) }
    }

    override fun isVoiceCapable(): Boolean = telephonyManager.runIfMinSdk(Build.VERSION_CODES.LOLLIPOP_MR1, false) {
            hasCarrierPrivileges()
        }

    override fun isSimReady(): Boolean = telephonyManager?.hasIccCard() ?: false

    override fun getSubscriberIdForSubscription(i: Int): String {
        // Exactly M uses reflection, Q and above needs isVoiceCapable, N to P needs phone-state
        // permission, and anything else returns "".
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            return getSubscriberIdReflectively(i)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return subscriberIdBySlotCompat(i)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getSubscriberIdByPhone(i)
        } else {
            return ""
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun getSubscriberIdReflectively(i: Int): String {
        // Needs a manager and phone-state permission; a failed lookup or invoke is reported and
        // falls through to "".
        if (telephonyManager != null && MonitorManager.getPermissionChecker().hasPhoneState()) {
            try {
                // resolves the property reference's own class, not TelephonyManager
                val declaredMethod = Class.forName((TelephonyManager::javaClass).javaClass.name).getDeclaredMethod("getSubscriberId",
                    *arrayOf<Class<*>?>(Int::class.javaPrimitiveType))
                declaredMethod.isAccessible = true
                return declaredMethod.invoke(telephonyManager, i) as String
            } catch (e: Exception) {
                MonitorManager.reportException(e)
            }
        }
        return ""
    }

    @TargetApi(Build.VERSION_CODES.N)
    private fun getSubscriberIdByPhone(i: Int): String {
        return if (telephonyManager == null || !MonitorManager.getPermissionChecker().hasPhoneState()) {
            ""
        } else {
            // The subscription-bound instance runs getSubscriberId again, so that method's own SDK
            // and permission gates also apply.
            forSubscription(i).getSubscriberId()
        }
    }

    @TargetApi(Build.VERSION_CODES.Q)
    private fun subscriberIdBySlotCompat(slotIndex: Int): String {
        return if (telephonyManager == null || !isVoiceCapable) {
            ""
        } else {
            forSubscription(slotIndex).getSubscriberId()
        }
    }

    /**
     * From R this is the active modem count, from M the phone count; older releases, or a null
     * manager, report 1.
     */
    val phoneCount: Int
        get() {
            if (telephonyManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    return telephonyManager?.activeModemCount ?: 1
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return telephonyManager?.phoneCount ?: 1
                }
            }

            return 1
        }
    override fun getPhoneType(): Int = telephonyManager?.phoneType ?: 0

    /**
     * From M more than one phone means multi-SIM. Earlier releases rely on MonitorManager's
     * subscription info, and false when that is absent.
     */
    override fun isMultiSim(): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return phoneCount > 1
            }

            return MonitorManager.getInstance().subscriptionInfo?.isEnabled ?: false
        }

    /**
     * ClassNotFoundException yields null silently, while any other failure is reported before null
     * is returned.
     */
    private fun createReflectionInvoker(): ReflectionInvoker? {
        if (telephonyManager != null) {
            try {
                return ReflectionInvoker(telephonyManager!!,
                    Class.forName((TelephonyManager::javaClass).javaClass.name))
            } catch (e: ClassNotFoundException) {
            } catch (e2: Exception) {
                MonitorManager.reportException(e2)
            }
        }
        return null
    }

    @TargetApi(Build.VERSION_CODES.Q)
    private fun getTypeAllocationCode(slotIdx: Int): String {
        return telephonyManager?.getTypeAllocationCode(slotIdx) ?: ""
    }

    override fun forSubscription(subscriptionId: Int): TelephonyService {
        // A new instance is created only for a non-negative id on N or later; otherwise this same
        // instance, with mSubId -1, is returned.
        return if (subscriptionId > -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            TelephonyService(this.telephonyManager?.createForSubscriptionId(subscriptionId), subscriptionId)
        } else {
            this
        }
    }

    @get:RequiresApi(api = Build.VERSION_CODES.S)
    private val callStateCompat: Int?
        get() {
            // Stays null without phone-state permission or carrier privileges, and getCallState
            // then maps it to 0.
            var callState: Int? = null
            if (MonitorManager.getPermissionChecker()
                    .hasPhoneState() || isVoiceCapable
            ) {
                callState = telephonyManager?.callStateForSubscription
            }
            return callState
        }

    private val dataNetworkTypeCompat: Int
        @TargetApi(Build.VERSION_CODES.N)
        get() {
            // UNKNOWN is returned when neither phone-state permission nor carrier privileges are
            // present, or whenever workarounds are enabled.
            return if (!MonitorManager.getPermissionChecker()
                    .hasPhoneState() && !isVoiceCapable || WorkaroundManager.isWorkaroundsEnabled()
            ) {
                NetworkTypes.NetworkType.UNKNOWN.code
            } else {
                telephonyManager?.dataNetworkType ?: NetworkTypes.NetworkType.UNKNOWN.code
            }
        }

    private fun getNetworkOperatorCompat(subId: Int): String {
        // Only multi-SIM devices below O take the reflective per-subscription lookup; others read
        // the bound manager's operator.
        return if (this.isMultiSim && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            invokeStringMethod("getNetworkOperator", subId)
        } else telephonyManager?.networkOperator ?: ""
    }

    /**
     * Returns "" for a null or empty name, a missing invoker or a method that is not found. A
     * non-null i selects the single-int overload, and any exception is reported and also yields
     * "".
     */
    private fun invokeStringMethod(methodName: String?, i: Int?): String {
        var str = ""
        try {
            if (!(methodName == null || methodName.isEmpty())) {
                var method: Method? = null
                val invoker = createReflectionInvoker()
                if (invoker == null) {
                    return str
                }
                method = if (i == null) {
                    invoker.findMethod(methodName, arrayOf())
                } else {
                    invoker.findMethod(methodName, arrayOf(Int::class.javaPrimitiveType))
                }
                if (method != null) {
                    return if (i == null) {
                        method.invoke(invoker.target) as String
                    } else {
                        method.invoke(invoker.target, i) as String
                    }
                }
            }
        } catch (e: Exception) {
            MonitorManager.reportException(e)
            str = ""
        }
        return str
    }

    companion object {
        @VisibleForTesting
        fun filterRecentCells(
            cells: List<CellInfo>?,
            nowMillis: Long = SystemInfo.getNowMillis()
        ): List<CellInfo> {
            // A null or empty input gives a new empty list rather than the input itself.
            if (cells.isNullOrEmpty()) return emptyList()

            // From API 31 timestampMillis is compared directly, and older releases divide the
            // nanosecond timeStamp by 1_000_000 first. The comparison is strict: with nowMillis
            // 50_000, a cell stamped 40_000 is dropped and one stamped 40_001 is kept, so
            // nowMillis must be on the same clock as the cell timestamps.
            val freshnessPredicate: (CellInfo) -> Boolean = if (DeviceRuntime.getSdkVersion() >= 31) {
                { cell -> cell.timestampMillis > nowMillis - 10_000L }
            } else {
                @Suppress("DEPRECATION")
                { cell -> cell.timeStamp / 1_000_000L > nowMillis - 10_000L }
            }

            return cells.filter(freshnessPredicate)
        }
    }

    /**
     * Only GSM, WCDMA and LTE cells can match. Any other cell type, or null, counts as a mismatch,
     * so such cells are picked only as a sole entry or as the first-entry fallback.
     */
    private fun matchesOperator(mccValue: Int, mncValue: Int, info: CellInfo?): Boolean {
        if (info == null) {
            return false
        }
        if (info is CellInfoGsm) {
            if (info.cellIdentity.mcc != mccValue || info.cellIdentity.mnc != mncValue) {
                return false
            }
        } else if (info is CellInfoWcdma) {
            if (info.cellIdentity.mcc != mccValue || info.cellIdentity.mnc != mncValue) {
                return false
            }
        } else if (info is CellInfoLte) {
            if (info.cellIdentity.mcc != mccValue || info.cellIdentity.mnc != mncValue) {
                return false
            }
        } else {
            return false
        }
        return true
    }

    /**
     * An empty list gives null and a single entry is returned unchecked. Otherwise the first cell
     * whose mcc/mnc equal the connection's is chosen, else the first entry; with [LTE 310/260, LTE
     * 310/410] and a connection of 310/410, the second cell is chosen.
     */
    private fun selectCellInfo(
        response: List<CellInfo>,
        connectInfo: CellIdentity2
    ): CellInfo? {
        if (response.isEmpty()) {
            return null
        }
        if (response.size == 1) {
            return response[0]
        }
        val mcc = connectInfo.mcc
        val mnc = connectInfo.mnc
        for (info in response) {
            if (matchesOperator(mcc, mnc, info)) {
                return info
            }
        }
        return response[0]
    }
}
