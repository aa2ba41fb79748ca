/*
 * Hosts one React Native journey inside a native Android screen. onCreate reads the journey module
 * name from the intent and sends users who are not logged in back to HomeActivity, except on an
 * unauthenticated Registry journey. Otherwise it builds a ReactInstanceManager and starts the
 * named component with a launch bundle of session, header, locale and config values. Lifecycle,
 * back-button, permission and activity-result callbacks are forwarded to that manager or to the
 * stored PermissionListener. Survey and show-page callbacks share one expandable notification view
 * and pass the same session-and-journey check, and Message Center journeys also push serialized
 * notification lists to JavaScript as device events.
 */
package com.ixvoza.mCare.react

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
import android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.airbnb.android.react.lottie.LottiePackage
import com.facebook.react.PackageList
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactRootView
import com.facebook.react.common.LifecycleState
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import com.facebook.soloader.SoLoader
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.ixvoza.mCare.ConfigKey
import com.ixvoza.mCare.ConfigSource
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.UserSession
import com.ixvoza.mCare.analytics.ShowPageRemoteCommand
import com.ixvoza.mCare.analytics.UdlScreenContext
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.links.LinkDestination
import com.ixvoza.mCare.model.types.DbTableName
import com.ixvoza.mCare.network.HeaderProvider
import com.ixvoza.mCare.network.UrlBuilder
import com.ixvoza.mCare.react.nativemodules.RNMessageCenterModule
import com.ixvoza.mCare.storage.AppPreferences
import com.ixvoza.mCare.ui.BrowserActivity
import com.ixvoza.mCare.ui.HomeActivity
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.custom.ExpandableNotificationView
import com.ixvoza.mCare.ui.delegate.ClickDelegate
import com.ixvoza.mCare.ui.delegate.FormDelegate
import com.ixvoza.mCare.ui.delegate.RetryDelegate
import com.ixvoza.mCare.ui.delegate.SubmitDelegate
import com.ixvoza.mCare.ui.models.NotificationViewModel
import com.ixvoza.mCare.utils.MainThreadUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory.DEEPLINK
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory.PERMSSNS
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory.QUALTRCS
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory.SHOW_PAGE
import org.koin.java.KoinJavaComponent.get

/**
 * RNModulePackage receives this instance in onCreate, so native modules can call back into the
 * delegate and callback methods below.
 */
class ReactActivity : ActivityBase(), PermissionAwareActivity, RetryDelegate, DefaultHardwareBackBtnHandler,
    ClickDelegate, FormDelegate, RNMessageCenterCallback, SubmitDelegate {

    /**
     * Holds the listener from the latest requestPermissions call until it reports the result as
     * handled; a new request overwrites any pending one.
     */
    private var permissionListener: PermissionListener? = null
    /**
     * Both React fields stay null when onCreate returns early, which is why every lifecycle method
     * reaches them through safe calls.
     */
    private var reactRootView: ReactRootView? = null
    private var reactInstanceManager: ReactInstanceManager? = null
    /**
     * Assigned only in onCreate from the "JourneyModuleName" extra; any callback that reads it
     * before then throws UninitializedPropertyAccessException.
     */
    private lateinit var journeyModuleName: String
    /**
     * Assigned after setContentView in onCreate, so survey and show-page callbacks must not arrive
     * before onCreate finishes.
     */
    private lateinit var remoteCommandNotificationView: ExpandableNotificationView
    private lateinit var nudgeNotificationsViewModel: NotificationViewModel

    /**
     * This screen reports no analytics name here; onResume instead reports journeyModuleName to
     * Firebase, and the null screenName is what gets stored as the view tag in onCreate.
     */
    override fun getScreenName() = null

    override fun getAnalytics(): UdlScreenContext? = null

    override val screenId: String?
        get() = null

    override val analyticsPageName: String?
        get() = null

    /**
     * Also called from onCreate when the intent asks for a native loading dialog at start.
     */
    override fun onPrimaryClick() {
        super.showLoadingDialog()
    }

    override fun onSecondaryClick() {
        super.hideLoadingDialog()
    }

    override fun onSubmit(
        title: String?,
        message: String?,
        formURL: String?,
        showInvite: Boolean?
    ) {
        // Same gate as onRetry and onFormSubmitted: the session is logged in and the journey is
        // neither HELLO nor ONBOARDING.
        if (Session.getInstance().sessionStatus == UserSession.SessionStatus.LOGGED_IN &&
            journeyModuleName != ReactScreen.HELLO.toString() &&
            journeyModuleName != ReactScreen.ONBOARDING.toString()
        ) {
            AppLogger.logDebug(SHOW_PAGE, "Displaying Show-Page Remote Command on ReactActivity")
            // Built before the branch so the banner click and the direct launch open the same
            // title and URL.
            val bundle = Bundle().apply {
                putString(BrowserActivity.titleKey, getTranslatedString("texts.webviews.showpage"))
                putString(BrowserActivity.urlKey, formURL)
            }
            // Only an explicit true shows the invite banner; false or null launches the show-page
            // at once.
            if (showInvite == true) {
                // Every view change is posted to the main thread, so this callback works whichever
                // thread it is called on.
                MainThreadUtils.runOnMainThread {
                    remoteCommandNotificationView.setTopText(title)
                    remoteCommandNotificationView.setBottomText(Html.fromHtml(message))
                    remoteCommandNotificationView.setOnClickListener {
                        AppLogger.logDebug(LogCategory.UI, "Show-Page clicked")
                        ShowPageRemoteCommand.LinkLauncher.launch(this, formURL, bundle)
                    }
                    remoteCommandNotificationView.show(true)
                }
            } else {
                AppLogger.logDebug(
                    SHOW_PAGE,
                    "showInvite: $showInvite, processing the Show-Page URL: $formURL"
                )
                ShowPageRemoteCommand.LinkLauncher.launch(this, formURL, bundle)
            }

        } else {
            AppLogger.logWarning(
                SHOW_PAGE,
                "Not Launching Show-Page Remote Command on ReactActivity: Session or journey dont allow it"
            )
        }
    }

    /**
     * The enabled flag is passed straight to hide, so its meaning is the notification view's.
     */
    override fun setEnabled(enabled: Boolean) {
        AppLogger.logDebug(QUALTRCS, "Attempting to close Qualtrics on ReactActivity")
        MainThreadUtils.runOnMainThread {
            remoteCommandNotificationView.hide(enabled)
        }
    }

    /**
     * Only the Message Center journey subscribes; for every other journey the module is left
     * unconfigured.
     */
    override fun configure(module: RNMessageCenterModule) {
        runOnUiThread {
            if (journeyModuleName == ReactScreen.MESSAGE_CENTER.toString()) {
                // Existing next-best-action items are marked notified before observing, so the
                // first emitted list already reflects that.
                module.markAllNbaAsNotified()
                // The observer is tied to this activity's lifecycle, and each list change is
                // serialized to JSON and emitted to JavaScript as the UPDATE_MESSAGES event.
                module.notifications.observe(this){ notifications ->
                    val serializedJSON = MessageListSerializer
                        .serializeMessages(notifications)
                    AppLogger.logDebug(
                        PERMSSNS,
                        "Notifications livedata change in MESSAGE_CENTER: $serializedJSON"
                    )
                    // If the React context has not been created yet, the safe calls drop the event
                    // without an error.
                    reactInstanceManager?.currentReactContext
                        ?.getJSModule(
                            RCTDeviceEventEmitter::class
                                .java
                        )
                        ?.emit( ReactAction.UPDATE_MESSAGES.getEventName() , serializedJSON)
                }
            }
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing HomeActivity to the front with the deeplink
     * extra and finishes the activities above it, this one included.
     */
    override fun onRetry() {
        if (Session.getInstance().sessionStatus == UserSession.SessionStatus.LOGGED_IN &&
            journeyModuleName != ReactScreen.HELLO.toString() &&
            journeyModuleName != ReactScreen.ONBOARDING.toString()
        ) {
            AppLogger.logDebug(DEEPLINK, "processDeepLink from ReactActivity")
            Intent(this, HomeActivity::class.java).apply {
                flags = FLAG_ACTIVITY_CLEAR_TOP or FLAG_ACTIVITY_SINGLE_TOP
                putExtra("deeplink", "open deeplink")
            }.also {
                startActivity(it)
            }
        } else {
            AppLogger.logWarning(
                QUALTRCS,
                "Not processing Deeplink from ReactActivity: Session or journey dont allow it"
            )
        }
    }

    /**
     * React calls this when JavaScript does not consume the back press; it goes to super so it
     * does not loop back through the onBackPressed override below.
     */
    override fun invokeDefaultOnBackPressed() {
        super.onBackPressed()
    }

    /**
     * The listener is stored even when permissions is null or empty; in that case no system
     * request is made, so the listener is never called back.
     */
    @TargetApi(Build.VERSION_CODES.M)
    override fun requestPermissions(
        permissions: Array<String>?,
        requestCode: Int,
        listener: PermissionListener
    ) {
        AppLogger.logDebug(PERMSSNS, "requestPermissions in ReactActivity permissions[$permissions] requestCode[$requestCode]")
        permissionListener = listener
        if (permissions != null && permissions.isNotEmpty())
            // Resolves to the platform Activity.requestPermissions, available from API 23, hence
            // the TargetApi annotation.
            requestPermissions(permissions, requestCode)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        AppLogger.logInfo(
            LogCategory.UI,
            "onActivityResult ReactActivity requestCode [$requestCode] will delegate directly to React"
        )
        // Base handling runs first, then the result is forwarded so React native modules that
        // started the request receive it.
        super.onActivityResult(requestCode, resultCode, data)
        reactInstanceManager?.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Back presses go to React first; React hands unconsumed ones back through
        // invokeDefaultOnBackPressed.
        if (reactInstanceManager != null) {
            reactInstanceManager!!.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // From API 23 the status bar is drawn opaque in the palette white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window: Window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.PALETTE_Vodafone_Neutral_White)
        }
        window.setBackgroundDrawableResource(R.drawable.background_drawable_white)
        // Without a module name there is nothing to start, so the activity finishes before any
        // React setup.
        intent.extras?.getString("JourneyModuleName")?.let {
            journeyModuleName = it
        } ?: run {
            AppLogger.logDebug(
                LogCategory.REACT, "React Journey Module Name non existent! closing activity!"
            )
            finish()
            return
        }

        // Without a valid session only the non-authenticated Registry journey may continue
        if (Session.getInstance().sessionStatus != UserSession.SessionStatus.LOGGED_IN && !(
                    journeyModuleName == ReactScreen.REGISTRY.toString()
                            && intent.extras?.getBoolean("isAuthenticated") != true
                    )) {
            finish()
            Intent(this, HomeActivity::class.java).apply {
                flags = FLAG_ACTIVITY_CLEAR_TOP or FLAG_ACTIVITY_SINGLE_TOP
            }.run {
                startActivity(this)
            }
            AppLogger.logInfo(
                LogCategory.UI,
                "Activity recreated without valid session, redirects to HomeActivity for reboot"
            )
            return
        }
        // Native libraries must be loaded through SoLoader before the React instance is built.
        SoLoader.init(this, false)

        reactRootView = ReactRootView(this)

        // Autolinked packages plus this app's module package, which holds this activity, and
        // Lottie.
        val packages = PackageList(application)
            .packages.apply {
                add(
                    RNModulePackage(this@ReactActivity)
                )
                add(LottiePackage())
            }

        // JavaScript loads from the bundled asset with developer support off; the host starts in
        // RESUMED state, and onResume still forwards onHostResume.
        reactInstanceManager = ReactInstanceManager.builder()
            .setApplication(application)
            .setCurrentActivity(this)
            .setBundleAssetName("index.android.bundle")
            .setJSMainModulePath("index")
            .addPackages(packages)
            .setUseDeveloperSupport(false)
            .setInitialLifecycleState(LifecycleState.RESUMED)
            .build()

        // The journey name selects the registered JavaScript component, and the intent extras
        // become its initial props.
        reactRootView!!.startReactApplication(
            reactInstanceManager,
            journeyModuleName,
            buildLaunchBundle(intent.extras)
        )

        // The layout is inflated after React starts, and the root view is then added into its
        // container.
        setContentView(R.layout.activity_react)

        remoteCommandNotificationView =
            findViewById(R.id.activity_home_qualtrics_notification)
        remoteCommandNotificationView.setTag(R.id.tealium_screen_name, screenName)
        findViewById<ViewGroup>(R.id.react_root_view_container).addView(reactRootView)


        intent.extras?.getBoolean("showLoadingOnStart")?.let {
            if (it) {
                AppLogger.logDebug(
                    LogCategory.REACT,
                    "SHOW_NATIVE_LOADING_ON_START used, showing native loading"
                )
                onPrimaryClick()
            }
        }
        // The view model is resolved through Koin with this activity as its owner.
        nudgeNotificationsViewModel =
            org.koin.android.compat.ViewModelCompat.getViewModel(this, NotificationViewModel::class.java)
        nudgeNotificationsViewModel.getNotificationState().observe(this){
            if (journeyModuleName == ReactScreen.MESSAGE_CENTER.toString()) {
                // Only the Message Center journey consumes the event; consume() yields a
                // notification once, so repeated deliveries do not mark it again.
                it.consume()?.let{ pushNotification ->
                    nudgeNotificationsViewModel.markAsNotified(pushNotification)
                }
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The React host is told of destruction before the root view unmounts its application.
        reactInstanceManager?.let {
            it.onHostDestroy(this)
        }
        reactRootView?.unmountReactApplication()


    }

    override fun onPause() {
        super.onPause()
        reactInstanceManager?.onHostPause(this)

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        AppLogger.logDebug(
            PERMSSNS,
            "onRequestPermissionsResult ReactActivity permissions[$permissions] requestCode[$requestCode]"
        )
        // The listener is cleared only when it reports the result handled; otherwise it stays for
        // later results.
        permissionListener?.let { it ->
            if (it.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                permissionListener = null
            }

        }

    }

    override fun onResume() {
        super.onResume()
        // Reports the journey module name as the current screen each time the activity resumes.
        FirebaseAnalytics.getInstance(application).setCurrentScreen(this, journeyModuleName, null)
        reactInstanceManager?.let {
            it.onHostResume(this, this)
        }
    }

    /**
     * Unlike onSubmit, this always shows the banner and builds the browser bundle only when the
     * banner is clicked.
     */
    override fun onFormSubmitted(title: String?, message: String?, formURL: String?) {
        if (Session.getInstance().sessionStatus == UserSession.SessionStatus.LOGGED_IN &&
            journeyModuleName != ReactScreen.HELLO.toString() &&
            journeyModuleName != ReactScreen.ONBOARDING.toString()
        ) {
            AppLogger.logDebug(QUALTRCS, "Displaying Qualtrics on ReactActivity")
            MainThreadUtils.runOnMainThread {
                remoteCommandNotificationView.setTopText(title)
                remoteCommandNotificationView.setBottomText(Html.fromHtml(message))
                remoteCommandNotificationView.setOnClickListener {
                    AppLogger.logDebug(LogCategory.UI, "Qualtrics clicked")
                    val bundle = Bundle().apply {
                        putString(
                            BrowserActivity.titleKey,
                            getTranslatedString("texts.webviews.qualtrics")
                        )
                        putString(BrowserActivity.urlKey, formURL)
                    }
                    // Opens the survey URL through the app's BROWSER link destination.
                    Link.fromLinkDescriptor(LinkDestination.BROWSER)
                        .navigateWithBundle(this, bundle)
                }
                remoteCommandNotificationView.show(true)
            }
        } else {
            AppLogger.logWarning(
                QUALTRCS,
                "Not Launching Qualtrics on ReactActivity: Session or journey dont allow it"
            )
        }
    }

    companion object {
        @JvmStatic
        fun createIntent(
            context: Context,
            journey: ReactScreen,
            showLoadingOnStart: Boolean,
            bundleData: Bundle?
        ): Intent {
            // When bundleData is given, that same Bundle receives the two extra keys, so the
            // caller's object is changed.
            val intent = Intent(context, ReactActivity::class.java)
            val bundle = bundleData ?: Bundle()
            bundle.putString("JourneyModuleName", journey.toString())

            bundle.putBoolean(
                "showLoadingOnStart",
                showLoadingOnStart
            )

            // The keys are copied into the intent's extras, so later changes to the bundle do not
            // reach the intent.
            return intent.putExtras(bundle)

        }

        /**
         * Changes and returns the given Bundle, or a new one when it is null, adding session,
         * header, locale and config values as JavaScript props.
         */
        fun buildLaunchBundle(bundleData: Bundle?): Bundle {
            val launchBundle: Bundle = bundleData ?: Bundle()
            val session = Session.getInstance()

            // Session values are read at call time, so the React side sees the state as of
            // activity creation.
            launchBundle.putString("msisdn", session.msisdn)

            //Build default headers map
            launchBundle.putString(
                "serverHeaders", Gson().toJson(
                    get<HeaderProvider>(HeaderProvider::class.java)
                        .buildHeaders()
                        .map { it.first!! to it.second!! }
                        .toMap()
                )
            )

            //Build default i18n Labels
            launchBundle.putString(
                "i18nData", Gson().toJson(
                    listOf(
                        "userGroupId" to "${session.userGroup?.id ?: 0}",
                        "country" to AppPreferences.getLocale().toString(),
                        "currentLangVersion" to "${session.getTableVersion(DbTableName.LANGUAGES_ONE)}"
                    ).toMap()
                )
            )

            // The base URL and both config values come from Koin-resolved singletons.
            launchBundle.putString("serverUrl", get<UrlBuilder>(UrlBuilder::class.java).getBaseUrl())

            launchBundle.putString(
                "ssoEnvironment",
                get<ConfigSource>(ConfigSource::class.java).getString(ConfigKey.CFG_SSO_ENVIRONMENT)
            )

            launchBundle.putBoolean(
                "showTextKeys",
                get<ConfigSource>(ConfigSource::class.java).getBoolean(ConfigKey.CFG_SHOW_TEXT_KEYS)
            )

            AppLogger.logDebug(LogCategory.REACT, "Final bundle to pass to React Native: " + launchBundle.toString())

            return launchBundle
        }

        /**
         * Starts the journey screen from an existing activity and replaces the default transition
         * with a slide from the right.
         */
        @JvmStatic
        fun launchActivity(
            activity: ActivityBase,
            journey: ReactScreen,
            showLoadingOnStart: Boolean,
            bundleData: Bundle?
        ) {
            activity.startActivity(
                createIntent(
                    activity,
                    journey,
                    showLoadingOnStart,
                    bundleData
                )
            )
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }


}
