package com.ixvoza.react.netperform

/**
 * Callbacks of the NetPerformFacade calls. NetPerformFacade's state listener adapter calls the
 * success method of each one and routes an SDK error through ErrorCallback to its error method.
 */
interface ErrorCallback {
    fun onError(error: ErrorType?)
}

interface NetPerformStartCallback : ErrorCallback {
    fun onStartSuccess()
    fun onStartError(error: ErrorType?)
    override fun onError(error: ErrorType?) = onStartError(error)
}

interface NetPerformPersonalizedStartCallback : ErrorCallback {
    fun onStartPersonalizedSuccess()
    fun onStartPersonalizedError(error: ErrorType?)
    override fun onError(error: ErrorType?) = onStartPersonalizedError(error)
}

interface NetPerformStopListener : ErrorCallback {
    fun onStopSuccess()
    fun onStopError(error: ErrorType?)
    override fun onError(error: ErrorType?) = onStopError(error)
}

interface NetPerformStopCallback : ErrorCallback {
    fun onStopPersonalizedSuccess()
    fun onStopPersonalizedError(error: ErrorType?)
    override fun onError(error: ErrorType?) = onStopPersonalizedError(error)
}

interface NetPerformPhoneUpdateCallback {
    fun onUpdatePhoneNumberSuccess()
}
