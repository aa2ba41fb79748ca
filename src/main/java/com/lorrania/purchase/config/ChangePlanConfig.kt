/*
 * Holds the change-plan feature's process-wide dependencies in a singleton that Builder fills in.
 * Callers set collaborators on a Builder and call build(), which copies them into this object.
 * Reading a required member (repository, pinCodeManager, journeyListener, adapter) before a
 * successful build throws IllegalStateException. viewDelegate, termsListener and fisIdListener are
 * optional and read as null when unset. Every setter is private, so build() is the only way to
 * change them.
 */
package com.lorrania.purchase.config

import com.lorrania.purchase.pincode.PinCodePresenter
import com.lorrania.purchase.repositories.PurchaseRepository

object ChangePlanConfig {

    /**
     * Backing field that stays null until build() runs; the public property below turns that null
     * into an exception rather than exposing a nullable type.
     */
    private var _repository: PurchaseRepository? = null
    var repository: PurchaseRepository
        get() = _repository ?: throw IllegalStateException("Change Plan config should be initialized")
        private set(value) {
            _repository = value
        }

    private var _pinCodeManager: PinCodePresenter? = null
    var pinCodeManager: PinCodePresenter
        get() = _pinCodeManager ?: throw IllegalStateException("Change Plan config should be initialized")
        private set(value) {
            _pinCodeManager = value
        }

    private var _journeyListener: ProductOrderCallback? = null
    var journeyListener: ProductOrderCallback
        get() = _journeyListener ?: throw IllegalStateException("Change Plan config should be initialized")
        private set(value) {
            _journeyListener = value
        }

    // null value is allowed
    var viewDelegate: ViewFactory? = null
        private set

    private var _adapter: ChangePlanOfferingProvider? = null
    var adapter: ChangePlanOfferingProvider
        get() = _adapter ?: throw IllegalStateException("Change Plan config should be initialized")
        private set(value) {
            _adapter = value
        }
    /**
     * Optional, like viewDelegate. build() writes whatever the Builder held, so a later build
     * without this listener sets it back to null.
     */
    var termsListener: StringConsumer? = null
        private set
    var fisIdListener:StringListener?=null
        private set

    /**
     * Collects dependencies in nullable fields. Each with-method overwrites any earlier value and
     * returns the same Builder for chaining.
     */
    class Builder {

        private var repository: PurchaseRepository? = null
        private var pinCodeManager: PinCodePresenter? = null
        private var journeyListener: ProductOrderCallback? = null
        private var viewDelegate: ViewFactory? = null
        private var adapter: ChangePlanOfferingProvider? = null
        private var termsListener: StringConsumer? = null
        private var fisIdListener:StringListener?=null

        fun withRepository(repository: PurchaseRepository): Builder {
            this.repository = repository
            return this
        }

        fun withPinCodeManager(pinCodeManager: PinCodePresenter): Builder {
            this.pinCodeManager = pinCodeManager
            return this
        }

        fun withJourneyListener(journeyListener: ProductOrderCallback): Builder {
            this.journeyListener = journeyListener
            return this
        }

        fun withViewDelegate(viewDelegate: ViewFactory): Builder {
            this.viewDelegate = viewDelegate
            return this
        }

        fun withAdapter(adapter: ChangePlanOfferingProvider): Builder {
            this.adapter = adapter
            return this
        }

        fun withTermsListener(termsListener: StringConsumer): Builder {
            this.termsListener = termsListener
            return this
        }


        fun withFisIdListener(fisIdListener:StringListener):Builder
        {
            this.fisIdListener=fisIdListener
            return this

        }
        /**
         * Assigns in declaration order and throws on the first missing required value. A missing
         * adapter therefore still leaves repository, pinCodeManager, journeyListener and
         * viewDelegate already replaced by the new values. Returns the singleton itself, not a new
         * instance.
         */
        fun build(): ChangePlanConfig {
            ChangePlanConfig.repository = repository ?: throw IllegalStateException("Change Plan config should be initialized")
            ChangePlanConfig.pinCodeManager = pinCodeManager ?: throw IllegalStateException("Change Plan config should be initialized")
            ChangePlanConfig.journeyListener = journeyListener ?: throw IllegalStateException("Change Plan config should be initialized")
            ChangePlanConfig.viewDelegate = viewDelegate
            ChangePlanConfig.adapter = adapter ?: throw IllegalStateException("Change Plan config should be initialized")
            ChangePlanConfig.termsListener = termsListener
            ChangePlanConfig.fisIdListener = fisIdListener
            return ChangePlanConfig
        }

    }

}
