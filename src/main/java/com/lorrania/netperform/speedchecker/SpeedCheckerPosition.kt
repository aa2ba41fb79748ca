package com.lorrania.netperform.speedchecker

import android.os.Bundle

/**
 * The speed evaluation parameters of SpeedCheckerConfiguration: the download and upload values
 * that the speed checker's JavaScript receives as "speedEvalParams".
 */
data class SpeedCheckerPosition(val download: Long, val upload: Long) {

    fun toBundle(): Bundle = Bundle().apply {
        putLong("download", download)
        putLong("upload", upload)
    }
}
