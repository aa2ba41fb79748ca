/*
 * Parcelable settings for the confirmation sheet, carried in its arguments; the overriding getters
 * expose the builder's field names under ConfirmationQuickActionData's names, such as subTitle as
 * message and hasCancelButton as isSecondaryButtonVisible.
 */
package com.lorvolix.mva10.foundation.ui.confirmationquickaction

import android.os.Parcelable

import androidx.annotation.DrawableRes

import kotlinx.parcelize.Parcelize

@Parcelize
data class ConfirmationQuickActionConfig(
  @DrawableRes val confirmationIcon: Int?,
  val confirmationButtonText: String,
  val cancelButtonText: String?,
  override val title: String,
  val subTitle: String,
  val hasCancelButton: Boolean
) : Parcelable, ConfirmationQuickActionData {
  override val icon get() = confirmationIcon
  override val message get() = subTitle
  override val primaryButtonText get() = confirmationButtonText
  override val secondaryButtonText get() = cancelButtonText
  override val isSecondaryButtonVisible get() = hasCancelButton
}
