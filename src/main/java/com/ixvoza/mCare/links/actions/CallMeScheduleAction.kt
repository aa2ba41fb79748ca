/*
 * Handles a call-me scheduling link. It reads branch, product, product type and contact time from
 * the link's query parameters, and falls back to a push notification's click URI when the product
 * fields are missing. It then submits a schedule request. On success, the handler marks the
 * matching notification read, packs the action's fields and the response data into a bundle, and
 * opens product detail through this class's override. Every listener path calls the activity's
 * secondary click when it is a ClickDelegate, which pairs with the primary click made before the
 * request.
 */
package com.ixvoza.mCare.links.actions

import android.net.Uri
import android.os.Bundle
import android.widget.ViewFlipper
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.executors.TaskFuture
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.executors.bindings.ServiceCallTask.ServiceCallListener
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.model.NotificationRepository
import com.ixvoza.mCare.model.Product
import com.ixvoza.mCare.model.PushNotification
import com.ixvoza.mCare.model.SubscriptionOffer
import com.ixvoza.mCare.model.requests.CallMeSchedulesRequest
import com.ixvoza.mCare.model.responses.CallMeBackResponse
import com.ixvoza.mCare.model.types.NotificationStatus
import com.ixvoza.mCare.model.types.ProductType
import com.ixvoza.mCare.ui.MenuActivity
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.delegate.ClickDelegate
import com.ixvoza.mCare.ui.fragments.AbstractMenuFragment
import com.ixvoza.mCare.ui.fragments.CallMeFragment
import com.ixvoza.mCare.utils.ParamUtils
import com.ixvoza.mCare.utils.PendingFlag
import com.ixvoza.mCare.utils.SerializableHolder
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory
import org.koin.java.KoinJavaComponent

class CallMeScheduleAction :
    OffersLinkAction<CallMeFragment>(CallMeFragment::class.java) {

    /**
     * These fields are written in performActivityAction and read later, once the request succeeds,
     * by CallMeSuccessHandler (through its action reference) and by openProductDetail.
     */
    private var productId: String? = null
    private var productType: Int? = null
    private var contactTime: Long? = null
    private var branchId: String? = null

    override fun performActivityAction(
        link: Link, activity: ActivityBase, activityFlipper: ViewFlipper?, bundle: Bundle?
    ) {
        AppLogger.logDebug(LogCategory.LINKS, "Opening BySideSchedule action...")

        val queryParams: HashMap<String, String> = ParamUtils.getHashMapExtra(
            bundle, "ARG_QUERY_PARAMETERS", hashMapOf()
        )
        branchId = queryParams["branchId"]
        productId = queryParams["productId"]
        // A missing key leaves null, but a present non-numeric value makes toInt or toLong throw.
        // Notification matching below uses toIntOrNull and toLongOrNull instead.
        productType = queryParams["productType"]?.toInt()
        contactTime = queryParams["contactTime"]?.toLong()

        val notificationRepo: NotificationRepository =
            KoinJavaComponent.get(NotificationRepository::class.java)

        // A notification is looked up only when the bundle carries a campaign ID; otherwise it
        // stays null and no fallback is possible.
        val notification: PushNotification? = bundle?.getString("EXTRA_PUSH_CAMPAIGN_ID")
            ?.let {
                notificationRepo.getNotification(
                    PushNotification::class.java, it
                )
            }

        if (notification != null) {
            AppLogger.logDebug(LogCategory.LINKS, "Push notification found!")
            // The fallback runs only when a mandatory field is missing, and then it overwrites all
            // four fields. A branchId or contactTime parsed from the link becomes null if the
            // click URI lacks it.
            if (productId.isNullOrEmpty() || productType == null) {
                // Take the request parameters from the notification's click action
                notification.action?.pnClickAction?.let(Uri::parse)?.let { fallbackUri ->
                    branchId = fallbackUri.getQueryParameter("branchId")
                    productId = fallbackUri.getQueryParameter("productId")
                    productType = fallbackUri.getQueryParameter("productType")?.toInt()
                    contactTime = fallbackUri.getQueryParameter("contactTime")?.toLong()
                }
            }
        }

        // Checked again after the fallback. For example, productId "" with productType 2 still
        // fails here, because isNullOrEmpty treats "" as missing.
        if (productId.isNullOrEmpty() || productType == null) {
            AppLogger.logDebug(
                LogCategory.LINKS,
                "Error processing request. Mandatory fields not found"
            )
            val msg = StringUtils.getText("texts.link.operation.invalid")
            showMessage(activity, msg)

            return
        }

        // The primary click is signalled before submitting; the success, error and cancel
        // listeners each end it with onSecondaryClick.
        if (activity is ClickDelegate) {
            activity.onPrimaryClick()
        }

        // Inside the block, an unqualified branchId refers to the request, so the action's own
        // value is read through the labelled this.
        val callMeRequest =
            requestTask(CallMeSchedulesRequest(this)) {
                branchId = this@CallMeScheduleAction.branchId
            }

        callMeRequest
            .setResultListenerWithRetention(
                CallMeSuccessHandler(
                    notification, notificationRepo, activity,
                    bundle, this, link
                ), true
            )

            .setErrorListener(RequestErrorListener(activity))

            .addOnCancelledListener(TaskCancelHandler(activity))
    }

    override fun openProductDetail(
        activityBase: ActivityBase, bundle: Bundle?, link: Link?,
        cls: Class<out AbstractMenuFragment>?, type: Int?,
        productId: String?, productParentId: String?, tariffIsCurrentPlan: Boolean
    ) {

        // The current-tariff case applies only when the type maps to TARIFF and the ID equals the
        // session's tariff ID. The product is then built from session settings, with branchId
        // carried as detailactivationtype.
        if (ProductType.fromTypeNumber(type) === ProductType.TARIFF &&
            Session.getInstance().settings?.tariffID == productId
        ) {

            val currentProduct = Product()
            currentProduct.productName = Session.getInstance().settings.tariffName
            currentProduct.productID = Session.getInstance().settings.tariffID
            currentProduct.type = ProductType.TARIFF.responseName
            currentProduct.characteristics = SubscriptionOffer()
                .apply { detailactivationtype = branchId }
            // The bundle must be non-null here, or the !! throws. CallMeSuccessHandler always
            // passes a non-null bundle.
            bundle!!.putString("EXTRA_SECTION", currentProduct.typeEnum.toString())
            bundle.putString("EXTRA_PRODUCT_PARENT_ID", currentProduct.parentClassId)
            bundle.putString("EXTRA_PRODUCT_ID", currentProduct.productID)
            bundle.putSerializable(
                "EXTRA_PRODUCT",
                SerializableHolder(currentProduct)
            )
            bundle.putBoolean("EXTRA_TARIFF_IS_CURRENT_PLAN", true)
            MenuActivity.start(activityBase, link?.action, cls, bundle)

        } else if (ProductType.fromTypeNumber(type) === ProductType.FIXED_SERVICE) {

            // The fixed-service case ignores the given productId and uses a fixed name and ID "0".
            // Unlike the tariff case, it does not set the current-plan flag.
            val currentProduct = Product()
            currentProduct.productName = "tv net voz"
            currentProduct.productID = "0"
            currentProduct.type = ProductType.FIXED_SERVICE.responseName
            currentProduct.characteristics = SubscriptionOffer()
                .apply { detailactivationtype = branchId }
            bundle!!.putString("EXTRA_SECTION", currentProduct.typeEnum.toString())
            bundle.putString("EXTRA_PRODUCT_PARENT_ID", currentProduct.parentClassId)
            bundle.putString("EXTRA_PRODUCT_ID", currentProduct.productID)
            bundle.putSerializable(
                "EXTRA_PRODUCT",
                SerializableHolder(currentProduct)
            )
            MenuActivity.start(activityBase, link?.action, cls, bundle)

        } else {

            // Every other type, including a tariff that is not the current one, uses the parent
            // class's default handling.
            super.openProductDetail(
                activityBase, bundle, link, cls, type,
                productId, productParentId, tariffIsCurrentPlan
            )
        }
    }

    class CallMeSuccessHandler<R : CallMeBackResponse>(
        private val notification: PushNotification?,
        private val notificationRepo: NotificationRepository,
        private val activity: ActivityBase,
        private val bundle: Bundle?,
        private val action: CallMeScheduleAction,
        private val link: Link
    ) : ServiceCallListener<R> {

        override fun onServiceCallResult(task: ServiceCallTask<R>, result: R) {

            AppLogger.logDebug(LogCategory.LINKS, "Task ready! Clearing notification...")

            // If the bundle named a notification, apply returns it and the right side of ?: is
            // skipped. Otherwise, stored notifications are scanned newest first for one whose
            // click URI's first path segment equals the link destination, ignoring case, and whose
            // four query parameters equal the action's fields. The first match is marked read. A
            // null field matches an absent parameter, since getQueryParameter returns null for it.
            notification?.apply {
                AppLogger.logDebug(LogCategory.LINKS, "Clearing notification by ID!")
                notificationRepo.updateStatus(this, NotificationStatus.READ)
                PendingFlag.commitPending()
            } ?: notificationRepo.getNotificationList(PushNotification::class.java)
                ?.sortedWith(NotificationDateComparator())
                ?.find {
                    val notificationUri: Uri? = it.action?.pnClickAction?.let(Uri::parse)
                    (notificationUri != null
                            && notificationUri.pathSegments?.getOrNull(0).equals(link.destination, true)
                            && action.branchId == notificationUri.getQueryParameter("branchId")
                            && action.productId == notificationUri.getQueryParameter("productId")
                            && action.productType == notificationUri.getQueryParameter("productType")?.toIntOrNull()
                            && action.contactTime == notificationUri.getQueryParameter("contactTime")?.toLongOrNull())
                }
                ?.apply {
                AppLogger.logDebug(LogCategory.LINKS, "Clearing notification by action parameters!")
                notificationRepo.updateStatus(this, NotificationStatus.READ)
                PendingFlag.commitPending()
            }

            if (activity is ClickDelegate) {
                activity.onSecondaryClick()
            }

            // The incoming bundle is reused when present, so the extras are added to the caller's
            // bundle rather than a copy.
            val bundleToAttach = bundle ?: Bundle()

            // Each extra is added only when its source value is non-null, so the fragment must
            // handle any of them being absent.
            action.branchId?.let { bundleToAttach.putString("callme_branch_id", action.branchId) }
            action.contactTime?.let { bundleToAttach.putLong("contact_time", action.contactTime!!) }
            result.callMeSchedulerDates?.let { bundleToAttach.putParcelableArrayList("callme_new_dates", it) }
            result.callMeBackAvailable?.let { bundleToAttach.putBoolean("callme_now_available", it) }

            AppLogger.logDebug(LogCategory.LINKS, "Processing product details...")

            // The parent ID is null and tariffIsCurrentPlan is false. The TARIFF branch of
            // openProductDetail sets the current-plan flag itself.
            action.openProductDetail(
                activity, bundleToAttach, link, CallMeFragment::class.java,
                action.productType, action.productId, null, false
            )
        }
    }

    /**
     * Receives the response on failure, logs its status code and releases the click state. No
     * message is shown to the user.
     */
    class RequestErrorListener<R : CallMeBackResponse>(
        private val activity: ActivityBase
    ) : ServiceCallListener<R> {

        override fun onServiceCallResult(task: ServiceCallTask<R>, result: R) {
            AppLogger.logDebug(
                LogCategory.LINKS,
                "Request error: {${result.statusCodeEnum}}"
            )

            if (activity is ClickDelegate) {
                activity.onSecondaryClick()
            }
        }
    }

    /**
     * Only releases the click state when the request task is cancelled.
     */
    class TaskCancelHandler<R>(
        private val activity: ActivityBase
    ) : TaskFuture.OnCancelledListener<R> {
        override fun onTaskCancelled(task: TaskFuture<R>?) {
            AppLogger.logDebug(LogCategory.LINKS, "Task cancelled!")

            if (activity is ClickDelegate) {
                activity.onSecondaryClick()
            }
        }
    }

    /**
     * Arguments are swapped to sort by date descending: dates 5 and 9 sort as 9, 5. Because
     * compareValues ranks null lowest, the swap puts null dates last. Elements are cast to
     * PushNotification, so any other element type throws.
     */
    class NotificationDateComparator<T> : Comparator<T> {
        override fun compare(a: T, b: T): Int =
            compareValues(
                (b as PushNotification).date,
                (a as PushNotification).date
            )
    }
}
