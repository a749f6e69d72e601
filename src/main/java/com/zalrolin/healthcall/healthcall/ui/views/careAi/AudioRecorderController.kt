/*
 * Thin layer over PcmCapture: start and stopCapture come from it, and this class only turns the
 * captured PCM into base64 WAV text or an error, synchronously on the caller's thread.
 */
package com.zalrolin.healthcall.healthcall.ui.views.careAi

import com.zalrolin.healthcall.healthcall.utils.PcmCapture
import com.zalrolin.healthcall.healthcall.utils.wavOf
import java.util.Base64

/** Captures the microphone while the recorder popup is shown, and hands it on as a base64 WAV. */
class AudioRecorderController : PcmCapture() {
    fun stop(onWav: (String) -> Unit, onError: (String) -> Unit) {
        val pcm = stopCapture() ?: return onError("Aucun enregistrement")
        onWav(Base64.getEncoder().encodeToString(wavOf(pcm)))
    }

    /** Ends and drops any capture. */
    fun clear() {
        stopCapture()
    }
}
