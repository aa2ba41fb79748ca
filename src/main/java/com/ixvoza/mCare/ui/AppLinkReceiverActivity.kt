/*
 * Receives incoming app links and routes them to a screen. In onCreate it records the activity
 * that is currently on top, observes the view model's error and deep-link results, and then passes
 * the launching intent to the view model; onNewIntent passes later intents to it the same way. A
 * deep link result either asks the recorded top activity to retry, or opens HomeActivity with a
 * deeplink extra. An error opens HomeActivity without the extra. Both paths finish this activity.
 */
package com.ixvoza.mCare.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lorvolix.mva.common.extensions.isActivityAlive
import com.ixvoza.mCare.MCareApplication
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.BaseScreen
import com.ixvoza.mCare.ui.delegate.RetryDelegate
import com.ixvoza.mCare.ui.models.DeepLinkViewModel
import com.ixvoza.mCare.utils.MathUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import org.koin.androidx.viewmodel.ext.android.viewModel

class AppLinkReceiverActivity : AppCompatActivity(), BaseScreen {
	private val viewModel by viewModel<DeepLinkViewModel>()
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		AppLogger.logInfo(AppLogger.LogCategory.UI, "onCreate called from ${AppLinkReceiverActivity::class.java.name}")
		// Read once, before handleIntent runs, so every later deep-link result, including ones
		// from onNewIntent, is sent to this same recorded activity.
		val topMost = topMostActivity()
		// Both observers are registered before handleIntent so that a result the view model posts
		// during that call is delivered.
		viewModel.errors.observe(this, ::onProcessingError)
		viewModel.deepLink.observe(this) { e -> processDeepLink(topMost, e) }
		viewModel.handleIntent(this, intent)
	}

	override fun onDestroy() {
		AppLogger.logInfo(AppLogger.LogCategory.UI, "onDestroy called from ${AppLinkReceiverActivity::class.java.name}")
		super.onDestroy()
	}

	/**
	 * Called when new intent is passed to activity.
	 */
	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)

		AppLogger.logInfo(AppLogger.LogCategory.DEEPLINK, "onNewIntent called from ${AppLinkReceiverActivity::class.java.name}")

		viewModel.handleIntent(this, intent)
	}


	private fun topMostActivity(): ActivityBase? {
		// Null when the current activity is absent or is not an ActivityBase.
		val topMostActivity = MCareApplication.instance.getCurrentActivity() as? ActivityBase?
		if (topMostActivity != null)
			AppLogger.logInfo(AppLogger.LogCategory.DEEPLINK, "TopMostActivity is ${topMostActivity.javaClass.name}")
		return topMostActivity
	}

	/**
	 * Starts HomeActivity despite the name. CLEAR_TOP with SINGLE_TOP removes the activities above
	 * an existing HomeActivity in the task and delivers the intent to that instance instead of
	 * creating another one.
	 */
	private fun goToSplashScreen(addDeepLinkExtra: Boolean = false) {
		AppLogger.logInfo(AppLogger.LogCategory.DEEPLINK, "goToSplashScreen")
		val intent = Intent(this, HomeActivity::class.java).apply {
			flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
			if (addDeepLinkExtra) putExtra("deeplink", "open deeplink")
		}
		startActivity(intent)
		// Clears this activity's intent before finishing it.
		setIntent(null)
		finish()
	}

	private fun onProcessingError(e: Exception) {
		AppLogger.logInfoWithThrowable(AppLogger.LogCategory.DEEPLINK, "processingError called", e)
		goToSplashScreen()
	}

	private fun processDeepLink(topMostActivity: ActivityBase?, deepLink: String?) {
		AppLogger.logInfo(AppLogger.LogCategory.DEEPLINK, "processDeepLink called")
		// Retry is used only when the recorded activity exists, is still alive and implements
		// RetryDelegate; otherwise the link is sent through HomeActivity with the deeplink extra.
		if (topMostActivity == null || !topMostActivity.isActivityAlive() || topMostActivity !is RetryDelegate) {
			goToSplashScreen(true)
		} else {
			AppLogger.logInfo(AppLogger.LogCategory.DEEPLINK, "calling processDeepLink of topmostactivity")
			topMostActivity.apply {
				// The deepLink string is not passed on here; the target screen only gets an
				// onRetry call.
				onRetry()
			}
			finish()
		}
	}

	override val analyticsPageName get() = null

    /**
     * Generated on first access and then kept for the life of this instance, so screenId stays the
     * same across reads.
     */
    private val mOperationUniqueId: String by lazy { MathUtils.generateRandomId() }

	override val screenId get() = mOperationUniqueId
}
