/*
 * Opens CareListActivity and TechListActivity with an ENTITY extra taken from a fresh BackendStub
 * and checks what they render. For cares it checks the remaining time and the delay, plus the bold
 * toggle on a tapped care. For a room it checks the interventions with their date. open waits for
 * the first expected item before stopping the server, so later checks see only what the first load
 * fetched.
 */
package com.zalrolin.healthcall.healthcall.ui.views.plannedCare

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontWeight
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zalrolin.healthcall.healthcall.entity
import com.zalrolin.healthcall.healthcall.startBackend
import com.zalrolin.healthcall.healthcall.ui.views.plannedTech.TechListActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The screens of the planned cares and of the technical interventions. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class PlannedListsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private inline fun <reified T : android.app.Activity> open(entityId: String) {
        val stub = startBackend()
        // r1 names a resident and 103 a room's number; the extra carries the matching entity from
        // the BackendStub.
        val intent = Intent(ApplicationProvider.getApplicationContext(), T::class.java).putExtra("ENTITY", stub.entity(entityId))
        ActivityScenario.launch<T>(intent)
        // Doliprane is expected for r1 and Réglage du lit for any other id; the wait allows up to
        // ten seconds for the HTTP round trip.
        compose.waitUntilAtLeastOneExists(hasText(if (entityId == "r1") "Doliprane" else "Réglage du lit"), 10_000)
        stub.stop()
    }

    private fun weightOf(text: String): FontWeight? {
        val layouts = mutableListOf<TextLayoutResult>()
        // The GetTextLayoutResult semantics action fills the list with the node's layout; the
        // weight comes from the style the text was laid out with, null meaning none was set.
        compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        return layouts.first().layoutInput.style.fontWeight
    }

    @Test
    fun caresShowRemainingOrDelayAndFlipOnTap() {
        open<CareListActivity>("r1")
        compose.onNodeWithText("Marie Dupont").assertExists()
        // The server's cares route turns each dateEndInMinutes into a dateEnd counted from the
        // request time, so these texts do not depend on the clock: one care ends ahead, one is
        // past due.
        compose.onNodeWithText("Reste 29 min").assertExists()
        compose.onNodeWithText("Retard 1 h 05").assertExists()
        assertEquals(FontWeight.Normal, weightOf("Doliprane"))
        compose.onNodeWithText("Doliprane").performClick()
        assertEquals(FontWeight.Bold, weightOf("Doliprane"))
        // Each tap flips the same care, so a second tap restores the normal weight.
        compose.onNodeWithText("Doliprane").performClick()
        assertEquals(FontWeight.Normal, weightOf("Doliprane"))
    }

    @Test
    fun interventionsOfTheRoom() {
        open<TechListActivity>("103")
        compose.onNodeWithText("Chambre 103").assertExists()
        compose.onNodeWithText("18/12 14:30").assertExists()
    }
}
