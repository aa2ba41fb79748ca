/*
 * Implements CounterSink over the platform AudioManager: it reports the current audio mode and
 * sets a stream's volume, both through one manager fetched lazily from the context on first use.
 */
package com.lanberio.runtime

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioManager
import com.tm.runtime.interfaces.CounterSink

@SuppressLint("SystemServiceDetected")
class AudioVolumeController(
  private val context: Context
) : CounterSink {

  private val audioManager: AudioManager by lazy {
    context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
  }

  /**
   * The current audio mode, for example MODE_NORMAL or MODE_IN_CALL.
   */
  override fun getAudioMode() = audioManager?.mode ?: AudioManager.MODE_INVALID

  override fun setStreamVolume(streamType: Int, index: Int, flags: Int) {
    audioManager?.setStreamVolume(streamType, index, flags)
  }
}
