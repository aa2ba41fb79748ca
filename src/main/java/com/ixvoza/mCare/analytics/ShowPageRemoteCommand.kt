package com.ixvoza.mCare.analytics

import android.app.Application
import android.os.Bundle
import android.os.Handler
import com.tealium.remotecommands.RemoteCommand
import com.ixvoza.mCare.MCareApplication
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.links.LinkDestination
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.delegate.SubmitDelegate
import com.ixvoza.mCare.utils.debug.AppLogger
import org.json.JSONException
import org.json.JSONObject

class ShowPageRemoteCommand(application: Application) : RemoteCommand("show-page", "Show Page Remote Command") {

    private fun postShowPage(data: JSONObject) {
        // Handler() binds to the Looper of the thread running onInvoke, so showPage runs later on
        // that thread's queue, after response.send has already returned.
        Handler().post { showPage(data) }
    }

    @Throws(JSONException::class)
    override fun onInvoke(response: Response) {

        AppLogger.logWarning(AppLogger.LogCategory.SHOW_PAGE, "Invoking Remote Command Show Page")

        val payload = JSONObject()
        // optString falls back to null, and put with a null value leaves the key absent; getString
        // in showPage then throws JSONException, which the catch below logs.
        payload.put("page_invite_message", response.requestPayload.optString("page_invite_message", null))
        payload.put("page_invite_title", response.requestPayload.optString("page_invite_title", null))
        payload.put("page_url", response.requestPayload.optString("page_url", null))
        // optBoolean returns false when the flag is missing.
        payload.put("page_show_invite", response.requestPayload.optBoolean("page_show_invite"))
        postShowPage(payload)
        response.send()
    }


    companion object {
        private fun showPage(command: JSONObject) {
            try {
                val activity = MCareApplication.instance.getCurrentActivity()
                if (activity is SubmitDelegate) {
                    val pageInviteTitle = command.getString("page_invite_title")
                    val pageInviteMessage = command.getString("page_invite_message")
                    val pageUrl = command.getString("page_url")
                    val pageShowInvite = command.getBoolean("page_show_invite")

                    // An empty title, message or URL skips onSubmit with no log entry at all.
                    if (!pageInviteTitle.isNullOrEmpty() && !pageInviteMessage.isNullOrEmpty()
                            && !pageUrl.isNullOrEmpty()) {

                        AppLogger.logInfo(AppLogger.LogCategory.SHOW_PAGE, "Launched show-page." +
                                " page_invite_title: $pageInviteTitle;" +
                                " page_invite_message: $pageInviteMessage;" +
                                " page_url: $pageUrl;" +
                                " page_show_invite: $pageShowInvite;")

                        activity.onSubmit(pageInviteTitle, pageInviteMessage, pageUrl, pageShowInvite)
                    }
                } else {
                    // Reached only when the current activity is not a SubmitDelegate; payload
                    // problems are reported by the catch instead.
                    AppLogger.logWarning(AppLogger.LogCategory.SHOW_PAGE, "Could not launch show-page remote command. Not a MCareActivity")
                }
            } catch (ex: Exception) {
                AppLogger.logErrorWithThrowable(AppLogger.LogCategory.SHOW_PAGE, "Could not launch show-page notification", ex)
            }
        }
    }

    object LinkLauncher {

        fun launch(activity: ActivityBase, url: String?, bundle: Bundle) {
            if (!url.isNullOrEmpty()) {
                if (url.startsWith("mcare://")) Link.fromUrl(url).navigateWithBundle(activity, bundle)
                else Link.fromLinkDescriptor(LinkDestination.BROWSER).navigateWithBundle(activity, bundle)
            }
        }
    }
}
