/*
 * Checks the rules behind the Action screen's buttons using Compose and Robolectric. A disabled
 * card neither sends a request nor runs its tap handler. A phone call that is already loading
 * opens no modal. An unknown action id is only logged, and icon names map exactly. Each test gets
 * a BackendStub from startBackend in setUp and stops it in tearDown. That server adds to a room's
 * requests list on every backup or handling POST, so an empty list shows nothing was sent.
 */
package com.zalrolin.healthcall.healthcall.ui.views.action

import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.zalrolin.healthcall.healthcall.R
import com.zalrolin.healthcall.healthcall.componentActivity
import com.zalrolin.healthcall.healthcall.data.model.ActionButtonItem
import com.zalrolin.healthcall.healthcall.entity
import com.zalrolin.healthcall.healthcall.startBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubs.BackendStub

/** The rules the Action screen's buttons rest on: disabled and loading guards, unknown ids, icons. */
@RunWith(RobolectricTestRunner::class)
class MainContentTest {
    @get:Rule(order = 0)
    val pm = componentActivity
    /**
     * Order 1 nests the compose rule inside the rule of order 0, which JUnit applies first and
     * tears down last.
     */
    @get:Rule(order = 1)
    val compose = createComposeRule()
    private lateinit var stub: BackendStub

    @Before
    fun setUp() {
        stub = startBackend()
    }

    @After
    fun tearDown() = stub.stop()

    /**
     * Builds a button whose id is also its label, with the bell icon and an orange hex colour, and
     * varies only disabled; the tests then find the card by that id as its test tag.
     */
    private fun item(id: String, disabled: Boolean = false) = ActionButtonItem(id, "bell", "#FB8C00", id, disabled = disabled)

    private fun show(item: ActionButtonItem) {
        // Room 103 is the entity whose requests list disabledCardIgnoresTaps reads back
        // afterwards.
        val room = stub.entity("103")
        compose.setContent { MainContent(listOf(item), room) }
    }

    /**
     * Waits half a second for background work, then runs what it posted to the main looper, so
     * callbacks queued from other threads happen before the assertions read any state.
     */
    private fun settle() {
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun disabledCardIgnoresTaps() {
        show(item("backup", disabled = true))
        compose.onNodeWithTag("backup").performClick()
        settle()
        // A tap on an enabled backup card would POST rooms/103/backup and add backup to this list,
        // so emptiness proves the disabled guard held.
        assertTrue(stub.room("103").requests.isEmpty())
    }

    @Test
    fun disabledCardTakesNoTaps() {
        var taps = 0
        // ActionCard is called directly with disabled set, so the tap counter shows whether the
        // handler runs at all, with no network involved.
        compose.setContent { ActionCard("door", R.drawable.bell, "Porte", 0, Color.Red, Color.Black, disabled = true, highlighted = false) { taps++ } }
        compose.onNodeWithTag("door").performClick()
        assertEquals(0, taps)
    }

    @Test
    fun phonecallAlreadyLoadingIsIgnored() {
        // phonecall is already in the loading set, so handlePhoneCallClick must return without
        // opening the modal or touching the set.
        val loadingIds = mutableStateOf(setOf("phonecall"))
        val showCallModal = mutableStateOf(false)
        handlePhoneCallClick(
            item("phonecall"), "101", stub.entity("r1"), loadingIds,
            ApplicationProvider.getApplicationContext(), mutableStateOf(emptyList()), showCallModal
        )
        settle()
        assertFalse(showCallModal.value)
        // The set is unchanged: the id was neither removed nor added again.
        assertEquals(setOf("phonecall"), loadingIds.value)
    }

    @Test
    fun unknownActionIsOnlyLogged() {
        show(item("teleport"))
        compose.onNodeWithTag("teleport").performClick()
        // Both the tag and the French message must match exactly what is logged for an id with no
        // known action.
        assertTrue(ShadowLog.getLogsForTag("Action Menu Item").any { it.msg == "Action inconnue : teleport" })
    }

    @Test
    fun mapIconMatchesExactNamesAndFallsBackToClipboard() {
        assertEquals(R.drawable.user_round_x, mapIcon("user_absent"))
        // Matching is case-sensitive: User_absent differs from user_absent only by case, yet it
        // falls back to clipboard_list just like an unknown name.
        assertEquals(R.drawable.clipboard_list, mapIcon("User_absent"))
        assertEquals(R.drawable.clipboard_list, mapIcon("unknown"))
    }
}
