/*
 * React Native bridge module that tells JavaScript whether the device can hold an eSIM and starts
 * eSIM activation. hasESimCapability needs API level P or higher and an enabled EuiccManager, and
 * it also gates startEsimActivation. startEsimActivation parses the JSON it receives into
 * EsimInfo, stores it in Session and reads the ESIM_ODA_ANDROID_ENABLED config flag. It then shows
 * either a dialog for copying the confirmation code, which opens the activation fragment when its
 * button is pressed, or the fragment straight away. The flag is passed into the fragment as an
 * argument, and both UI paths need the current activity to be a ReactActivity.
 */
package com.ixvoza.mCare.react.nativemodules

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.telephony.euicc.EuiccManager
import androidx.fragment.app.DialogFragment
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.esim.EsimInfo
import com.ixvoza.mCare.extensions.addDialogFragment
import com.ixvoza.mCare.extensions.copyToClipboard
import com.ixvoza.mCare.react.ReactActivity
import com.ixvoza.mCare.ui.custom.CampaignScreenBuilder
import com.ixvoza.mCare.ui.custom.DialogButtonListener
import com.ixvoza.mCare.ui.fragments.EsimActivationFragment
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory
import com.ixvoza.mCare.utils.json.JsonMapper

class RNEsimModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    /**
     * Blocking synchronous, so JavaScript receives the Boolean as a direct return value instead of
     * through a promise.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    fun hasESimCapability(): Boolean {

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            AppLogger.logDebug(LogCategory.REACT, "Android Version Supports Esim")

            // A missing service, or one that is not an EuiccManager, means no capability.
            val manager = reactApplicationContext.getSystemService(Context.EUICC_SERVICE) as? EuiccManager ?: return false

            if (manager.isEnabled) {

                // euiccInfo can be null, and it is used only for the log line below.
                val info = manager.euiccInfo
                AppLogger.logDebug(LogCategory.REACT, "Device Has Esim Functionality. Device OsVersion: ${info?.osVersion}")

                return true

            } else AppLogger.logDebug(LogCategory.REACT, "Device Don't Have Esim Functionality")

            // Reached only when the manager exists but reports itself disabled.
            false

        } else {
            AppLogger.logDebug(LogCategory.MCARE, "Android Version Dont support Esim")
            false
        }
    }

    @ReactMethod
    fun startEsimActivation(esimInfo: String) {

        // Without capability the call does nothing, and JavaScript gets no result or error.
        if (hasESimCapability()) {

            try {

                AppLogger.logDebug(LogCategory.REACT, "Handling Esim Information Received From React. esimInfo: <redacted>")

                // A null parse result skips the Session save but still reaches the dialog/fragment
                // choice below.
                val esimInfoModel = JsonMapper.getInstance().fromJson<EsimInfo>(esimInfo, EsimInfo::class.java)

                esimInfoModel?.let {

                    AppLogger.logDebug(LogCategory.REACT, "Saving Esim Information Received From React")

                    AppLogger.logDebug(LogCategory.REACT, "Saving Esim Information info: ${esimInfoModel.info}")
                    AppLogger.logDebug(LogCategory.REACT, "Saving Esim Information activationCode: <redacted>")
                    AppLogger.logDebug(LogCategory.REACT, "Saving Esim Information confirmationCode: <redacted>")
                    AppLogger.logDebug(LogCategory.REACT, "Saving Esim Information address: ${esimInfoModel.address}")
                    AppLogger.logDebug(LogCategory.REACT, "Saving Esim Information alreadySwapped: ${esimInfoModel.alreadySwapped}")
                    Session.getInstance().setEsimState(esimInfoModel)
                }

                // Defaults to true when the config has no entry for this key.
                val isESimOdaEnabled = Session.getInstance().getConfigBoolean("ESIM_ODA_ANDROID_ENABLED", true)

                AppLogger.logInfo(LogCategory.MCARE, "Checking if Esim ODA is enabled: $isESimOdaEnabled")

                // The dialog is shown only when there is a non-empty code and the flag is on. An
                // empty code, or a false flag, opens the fragment directly.
                if (!esimInfoModel?.confirmationCode.isNullOrEmpty() && isESimOdaEnabled) {

                    showDialogCopyConfirmationCode(esimInfoModel?.confirmationCode ?: "", isESimOdaEnabled)

                } else showEsimFragment(isESimOdaEnabled)

            } catch (ex: Exception) {
                // Failures, including a current activity that is not a ReactActivity, are only
                // logged and never reported to JavaScript.
                AppLogger.logDebugWithThrowable(LogCategory.REACT, " Error Processing Request to Start Esim Activation", ex)
            }
        }
    }

    private fun showDialogCopyConfirmationCode(confirmationCode: String, isEsimOdaEnabled: Boolean) {

        AppLogger.logDebug(LogCategory.REACT, "Showing Esim copy confirmation code Dialog")

        // A null text becomes empty, and the {{confirmationCode}} placeholder is replaced with the
        // real code below.
        var description = StringUtils.getText("texts.mva10.esim.copy.code.description") ?: ""

        val dialog = CampaignScreenBuilder()
            .also {
                it.setTitle(StringUtils.getText("texts.mva10.esim.copy.code.title"))
                it.setIconRes(R.drawable.ic_warning_red)
                description = description.replace("{{confirmationCode}}", confirmationCode)
                it.setDescription(description)
                it.setPrimaryButtonText(StringUtils.getText("texts.mva10.esim.copy.code.button.text"))
                it.setPrimaryAction(object : DialogButtonListener {
                    override fun onButtonClick(dialog: DialogFragment) {

                        // Clipboard copy happens only on API N or higher, but the fragment is
                        // opened below on every version.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            currentActivity?.copyToClipboard("texts.mva10.esim.copy.code.toast", confirmationCode)
                        }

                        // Opens the activation fragment first, then closes this dialog.
                        showEsimFragment(isEsimOdaEnabled)
                        dialog.dismiss()
                    }
                })
                // Not dismissable, so the button is the only way forward to the activation
                // fragment.
                it.setDismissable(false)
            }.build()

        // Runs outside the caller's try block only for the later button click; this call itself
        // needs currentActivity to be a ReactActivity.
        dialog.addDialogFragment(currentActivity as ReactActivity, "DialogCopyConfirmationCode")
    }

    private fun showEsimFragment(isEsimOdaEnabled: Boolean) {
        EsimActivationFragment().also {
            val bundle = Bundle()
            // Stored under the same key as the config entry, so the fragment gets the already
            // resolved value.
            bundle.putBoolean("ESIM_ODA_ANDROID_ENABLED", isEsimOdaEnabled)
            it.arguments = bundle
        }.addDialogFragment(currentActivity as ReactActivity, "EsimFragment")
    }

    /**
     * Name JavaScript uses to look up this module.
     */
    override fun getName(): String {
        return "RNEsimModule"
    }
}
