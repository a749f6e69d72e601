/*
 * Captures microphone audio and packages it as WAV. PcmCapture owns one AudioRecord and a reader
 * thread that appends raw bytes to a shared buffer until it is told to stop or the buffer is full.
 * stopCapture joins that thread before it reads the buffer. wavOf prepends the matching 44-byte
 * header, and AudioRecorder chains capture, header and a cache file together. RecorderBridge only
 * stores and clears one function.
 */
package com.zalrolin.healthcall.healthcall.utils

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.concurrent.thread

private const val SAMPLE_RATE = 16000
private const val MAX_BYTES = SAMPLE_RATE * 2 * 60 // one minute of 16-bit mono samples

/** Captures the microphone as 16-bit mono PCM at 16 kHz, a minute at most. */
open class PcmCapture {
    private var record: AudioRecord? = null
    private var reader: Thread? = null
    private val samples = ByteArrayOutputStream()
    /**
     * Volatile so the reader thread sees stopCapture clear the flag from another thread.
     */
    @Volatile private var running = false

    /** Starts a new capture; nothing is captured when the microphone cannot be opened. */
    @SuppressLint("MissingPermission")
    fun start() {
        // A capture that is still running is ended first, and its samples are dropped.
        stopCapture()
        // getMinBufferSize may return a negative error code; maxOf still yields at least 4096 in
        // that case.
        val size = maxOf(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096)
        val audioRecord = runCatching {
            AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size)
        }.getOrNull()
        // Also covers a failed constructor. record then stays null, so a later stopCapture returns
        // null.
        if (audioRecord?.state != AudioRecord.STATE_INITIALIZED) {
            audioRecord?.release()
            return
        }
        samples.reset()
        record = audioRecord
        running = true
        audioRecord.startRecording()
        reader = thread(name = "PcmCapture") {
            val buffer = ByteArray(size)
            // The limit is checked before each read, so the total can pass MAX_BYTES by less than
            // one buffer.
            while (running && samples.size() < MAX_BYTES) {
                val read = audioRecord.read(buffer, 0, buffer.size)
                // Negative counts are AudioRecord error codes.
                if (read < 0) break
                samples.write(buffer, 0, read)
            }
        }
    }

    /** Ends the capture and returns its samples, or null when nothing was captured. */
    fun stopCapture(): ByteArray? {
        val audioRecord = record ?: return null
        running = false
        // The join guarantees the reader has stopped writing before samples is read.
        reader?.join()
        audioRecord.stop()
        audioRecord.release()
        record = null
        return samples.toByteArray().takeIf { it.isNotEmpty() }
    }
}

/** A WAV file (RIFF header, then the samples) of 16-bit mono PCM at 16 kHz. */
fun wavOf(pcm: ByteArray): ByteArray = ByteBuffer.allocate(44 + pcm.size).order(ByteOrder.LITTLE_ENDIAN).apply {
    put("RIFF".toByteArray()); putInt(36 + pcm.size); put("WAVE".toByteArray())
    // PCM format 1, one channel, byte rate 16000 × 2 = 32000, block align 2, 16 bits. Example:
    // 32000 bytes of samples give a 32044-byte file whose RIFF size is 32036.
    put("fmt ".toByteArray()); putInt(16); putShort(1); putShort(1); putInt(SAMPLE_RATE); putInt(SAMPLE_RATE * 2)
    putShort(2); putShort(16)
    put("data".toByteArray()); putInt(pcm.size); put(pcm)
}.array()

/** Records the microphone into a WAV file of the app's cache. */
class AudioRecorder(private val context: Context) {
    private val capture = PcmCapture()

    fun startRecording() = capture.start()

    /** Ends the recording and returns the path of its file. */
    fun stopRecording(): String {
        val file = File(context.cacheDir, "recording-${System.currentTimeMillis()}.wav")
        // Without samples, a 44-byte file with an empty data chunk is still written.
        file.writeBytes(wavOf(capture.stopCapture() ?: ByteArray(0)))
        return file.path
    }
}

/** Keeps the recorder popup's stop function while the popup is shown. */
object RecorderBridge {
    private var stopAndDumpWav: ((onWav: (String) -> Unit, onError: (String) -> Unit) -> Unit)? = null

    fun setStopAndDumpWav(stop: (onWav: (String) -> Unit, onError: (String) -> Unit) -> Unit) {
        stopAndDumpWav = stop
    }

    fun clear() {
        stopAndDumpWav = null
    }
}
