package com.lorvolix.mva10.foundation.ui.confirmationquickaction

import androidx.lifecycle.MutableLiveData
import com.lorrania.foundation.vo.SingleEvent

/**
 * A plain class, not a lifecycle ViewModel; the sheet builds a new one in every onCreate.
 */
class ConfirmationQuickActionViewModel(val config: ConfirmationQuickActionConfig) {

  /**
   * Starts at false so observers attaching early receive nothing actionable.
   */
  val dismissEvent = MutableLiveData<SingleEvent<Boolean>>(SingleEvent(false))
  val confirmEvent = MutableLiveData<SingleEvent<Boolean>>(SingleEvent(false))
  val cancelEvent = MutableLiveData<SingleEvent<Boolean>>(SingleEvent(false))

  val data: ConfirmationQuickActionData
    get() = config

  /**
   * The close image dismisses, the primary button confirms and the secondary button takes the
   * builder's negative action, which it keeps as the dismiss callback.
   */
  fun onImageClicked() = triggerCancel()

  fun onPrimaryButtonClicked() = triggerConfirm()

  fun onSecondaryButtonClicked() = triggerDismiss()

  fun triggerConfirm() {
    // Each trigger posts a fresh event; setting value must happen on the main thread.
    confirmEvent.value = SingleEvent(true)
  }

  fun triggerCancel() {
    cancelEvent.value = SingleEvent(true)
  }

  fun triggerDismiss() {
    dismissEvent.value = SingleEvent(true)
  }
}
