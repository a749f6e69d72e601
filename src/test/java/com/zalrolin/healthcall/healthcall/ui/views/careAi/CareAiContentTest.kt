/*
 * Drives CareAiContent with two fixed messages and with callbacks that only record into fields:
 * sent counts send taps, wav receives the recording as Base64, and canceled marks a cancel.
 * loading is Compose state, so changing it between two taps recomposes the screen with the new
 * value. RECORD_AUDIO is granted through Robolectric before each content is set.
 */
package com.zalrolin.healthcall.healthcall.ui.views.careAi

import android.Manifest.permission.RECORD_AUDIO
import androidx.compose.runtime.*
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createComposeRule
import com.zalrolin.healthcall.healthcall.componentActivity
import androidx.test.core.app.ApplicationProvider.getApplicationContext
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Base64

/** The Care AI chat: message order, counter, send button and the recorder popup. */
@RunWith(RobolectricTestRunner::class)
class CareAiContentTest {
    @get:Rule(order = 0) val pm = componentActivity
    @get:Rule(order = 1) val rule = createComposeRule()
    private val loading = mutableStateOf(false)
    private var sent = 0
    private var wav: String? = null
    private var canceled = false

    private fun show(recorder: Boolean = false) {
        shadowOf(getApplicationContext<android.app.Application>()).grantPermissions(RECORD_AUDIO)
        val messages = listOf("old", "new").map { ChatMessage(ChatContent.TextMessage(it), it == "old", "10:00") }
        rule.setContent {
            CareAiContent(messages, "", loading.value, false, 7, false, recorder, {}, { sent++ }, {},
                { wav = it }, { canceled = true }, {}, {}, {}, {})
        }
    }

    private fun top(text: String) = rule.onNodeWithText(text).getUnclippedBoundsInRoot().top

    @Test fun showsMessagesAndSends() {
        show()
        // Unclipped bounds in root coordinates let the order check work even when a message is
        // partly outside the visible area.
        assertTrue(top("old") < top("new"))
        // onNodeWithText matches the whole text by default, so the leading space shown before the
        // count of 7 must be matched too.
        rule.onNodeWithText(" 7").assertExists()
        rule.onNodeWithContentDescription("Envoyer").performClick()
        loading.value = true
        // With loading now true this second tap must not reach the send callback, so sent stays at
        // 1.
        rule.onNodeWithContentDescription("Envoyer").performClick()
        assertEquals(1, sent)
    }

    @Test fun recorderSendsWav() {
        show(true)
        rule.onNodeWithText("Envoyer l'enregistrement").performClick()
        // The recording reaches the callback asynchronously, so the test waits for it instead of
        // asserting right after the tap.
        rule.waitUntil { wav != null }
        // Decodes the Base64 and checks that the first four bytes spell RIFF, the header every WAV
        // file begins with.
        assertEquals("RIFF", Base64.getDecoder().decode(wav).copyOf(4).decodeToString())
    }

    @Test fun recorderCancels() {
        show(true)
        rule.onNodeWithText("Annuler").performClick()
        assertTrue(canceled)
    }
}
