/*
 * Settles a React Native promise when a result overlay is dismissed, so JavaScript learns the
 * outcome only after the user closes the overlay.
 */
package com.ixvoza.mCare.react.nativemodules

import com.facebook.react.bridge.Promise
import com.lorvolix.mva10.foundation.ui.resultoverlay.ResultOverlayDismissListener
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.types.OperationResultType
import com.ixvoza.mCare.utils.debug.AppLogger

internal class OperationDismissCallback(
    private val operationResult: ScreenContent,
    private val promise: Promise?
) : ResultOverlayDismissListener {
    override fun onOverlayDismiss() {
        AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Adyen OperationResult done. Will call promise.resolve('${operationResult.type}')")
        // Resolves true only for a SUCCESS result and false for any other type. A null promise
        // means nothing is reported.
        promise?.resolve(operationResult.type == OperationResultType.SUCCESS)
    }
}
