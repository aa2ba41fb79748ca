/*
 * Copies plain text to the system clipboard with the clip flagged as sensitive. toastLabel serves
 * both as the clip's label and, resolved through StringUtils, as the toast text.
 */
package com.ixvoza.mCare.extensions

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.PersistableBundle
import android.widget.Toast
import androidx.annotation.RequiresApi
import com.ixvoza.mCare.utils.StringUtils

@RequiresApi(Build.VERSION_CODES.N)
fun Context.copyToClipboard(
        toastLabel: String,
        textToCopy: String
) {
    val clipboard: ClipboardManager =
            this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    ClipData.newPlainText(toastLabel, textToCopy).apply {
        val extraPersistableBundle = PersistableBundle()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            extraPersistableBundle.putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true)
        } else {
            // Before API 33 the ClipDescription constant is not available, so the same extra key
            // is written as a literal.
            extraPersistableBundle.putBoolean("android.content.extra.IS_SENSITIVE", true)
        }

        // Inside apply this is the new ClipData, so the flag is set on its own description before
        // the clip is stored.
        description.extras = extraPersistableBundle

        clipboard.setPrimaryClip(this)

        // The toast appears only up to API 32, because later releases show their own copy
        // confirmation.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2)
            Toast.makeText(this@copyToClipboard.applicationContext, StringUtils.getText(toastLabel), Toast.LENGTH_SHORT).show()
    }
}
