/*
 * Drives MicrophoneRecorderButton in a ComponentActivity through Robolectric. The tests cover the
 * permission request when RECORD_AUDIO is missing, start and stop over two taps, and cleanup when
 * the button leaves composition.
 */
package com.zalrolin.healthcall.healthcall.ui.components

import android.Manifest.permission.RECORD_AUDIO
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.zalrolin.healthcall.healthcall.componentActivity
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The microphone button: asks for RECORD_AUDIO, then records on a tap and hands the file on the next;
 * leaving while recording stops the recorder. */
@RunWith(RobolectricTestRunner::class)
class MicrophoneRecorderButtonTest {
    @get:Rule(order = 0) val pm = componentActivity
    @get:Rule(order = 1) val rule = createAndroidComposeRule<ComponentActivity>()
    private var path: String? = null
    /**
     * This is Compose state, so setting it to false removes the button on the next recomposition.
     */
    private val shown = mutableStateOf(true)

    private fun tap(granted: Boolean) {
        // Granted before setContent, so the first tap finds the permission already held.
        if (granted) shadowOf(rule.activity.application).grantPermissions(RECORD_AUDIO)
        rule.setContent { if (shown.value) MicrophoneRecorderButton { path = it } }
        rule.onNode(hasClickAction()).performClick()
    }

    @Test fun asksPermission() {
        tap(false)
        // Without the grant the tap requests RECORD_AUDIO, and no file is handed on.
        assertArrayEquals(arrayOf(RECORD_AUDIO), shadowOf(rule.activity).lastRequestedPermission?.requestedPermissions)
        assertNull(path)
    }

    @Test fun recordsToFile() {
        tap(true)
        rule.onNodeWithText("Je vous écoute…").assertExists()
        rule.onNode(hasClickAction()).performClick()
        // The second tap stops the recording and passes on the path of a file that exists.
        assertTrue(File(path!!).exists())
    }

    @Test fun stopsWhenLeftWhileRecording() {
        tap(true)
        shown.value = false
        rule.waitForIdle()
        // Removing the button while it records still writes a .wav file into the cache, yet the
        // callback is never called.
        assertTrue(rule.activity.cacheDir.listFiles()!!.any { it.name.endsWith(".wav") })
        assertNull(path)
    }
}
