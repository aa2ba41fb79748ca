/*
 * Data binding adapters for tray layouts. They set hints, underlined text and plain text from
 * localization keys, stretch a view to the full display height, and load images from a URL key
 * that TrayManager resolves or from a drawable named by a string.
 */
package com.lorvolix.mva10.framework.tray.utils

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.databinding.BindingAdapter
import com.lorrania.foundation.localization.Localizer
import com.lorvolix.mva.common.extensions.loadUri
import com.lorvolix.mva10.framework.tray.vo.TrayManager

object ViewBindingAdapters
{
	@JvmStatic
	@BindingAdapter(value = ["app:hintTextByKey", "app:textByKeyFormatArgs"], requireAll = false)
	fun setHintByKey(view: EditText, hintTextKey: String?, formatArgs: Array<String>?) {
		// With requireAll false, a layout may set only the key; missing format args become an
		// empty array.
		view.hint = Localizer.translate(hintTextKey, formatArgs ?: emptyArray())
	}

	@JvmStatic
	@BindingAdapter(value = ["app:textUnderline", "app:textByKeyFormatArgs"], requireAll = false)
	fun setUnderlinedTextByKey(view: TextView, hintTextKey: String?, formatArgs: Array<String>?) {
		val content = SpannableString(Localizer.translate(hintTextKey, formatArgs ?: emptyArray()))
		content.setSpan(UnderlineSpan(), 0, content.length, 0)
		view.text = content
	}

	@JvmStatic
	@BindingAdapter("app:setFullScreenHeight")
	fun setFullScreenHeight(view: View, fullScreen: Boolean) {

		when {
			fullScreen -> {
				val metrics = DisplayMetrics()
				(view.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(metrics)
				view.layoutParams.height = metrics.heightPixels
			}
			else -> {
				view.layoutParams.height = 0
			}
		}
		// Changing layoutParams in place does not start a layout pass, so one is requested here.
		view.requestLayout()
	}

	@JvmStatic
	@BindingAdapter("app:srcByMCareUrl")
	fun setSrcByMCareUrl(view: AppCompatImageView, url: String?) {
		val src = TrayManager.getString(url)
		// When the key resolves to null or empty, no load starts and the view keeps its current
		// image.
		if(!src.isNullOrEmpty()) {
			view.loadUri(src) {
				centerInside()
			}
		}
	}

	@JvmStatic
	@BindingAdapter("app:textByMCareKey")
	fun setTextByMCareKey(view: TextView, key: String?) {
		view.text = Localizer.translate(key)
	}


	@SuppressLint("DiscouragedApi")
	@JvmStatic
	@BindingAdapter("app:srcByKey")
	fun setSrcByKey(imageView: ImageView, src: String?) {
		if(src.isNullOrEmpty()) imageView.setImageDrawable(null)
		else {
			try {
				val id = imageView.context.resources.getIdentifier(
					src, "drawable", imageView.context.packageName)
				// getIdentifier returns 0 for an unknown name, and then the current image is left
				// as is; an exception clears it instead.
				if (id != 0) imageView.setImageResource(id)
			}
			catch (ex: Exception) { imageView.setImageDrawable(null) }
		}
	}
}
