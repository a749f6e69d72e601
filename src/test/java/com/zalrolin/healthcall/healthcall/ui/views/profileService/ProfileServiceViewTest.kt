/*
 * Shows ProfileServiceView with callbacks that append back, selected or the passed string to
 * calls, so each test asserts the exact sequence of callbacks. The BackendStub's services route
 * lists every service with a count equal to the number of devices that chose it. A POST there sets
 * the requesting device's choices to exactly the posted ids.
 */
package com.zalrolin.healthcall.healthcall.ui.views.profileService

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createComposeRule
import com.zalrolin.healthcall.healthcall.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The service choice screen against the back end's stand-in. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class ProfileServiceViewTest {
    @get:Rule(order = 0) val pm = componentActivity
    @get:Rule(order = 1) val rule = createComposeRule()
    /**
     * JUnit builds a new instance for each test method, so each test starts from the service
     * choices in the data file.
     */
    private val stub = startBackend()
    private val calls = mutableListOf<String>()

    @After fun stop() = stub.stop()

    private fun show() = rule.setContent { ProfileServiceView({ calls += "back" }, { calls += "selected" }, { calls += it }) }

    @Test fun selectsService() {
        show()
        // Seeing Cardiologie with its loaded count of 1 shows the list has arrived before anything
        // is tapped.
        rule.waitUntilExactlyOneExists(hasText("Cardiologie (Nbr: 1)"), 10_000)
        rule.onNodeWithText("Urgences (Nbr: 0)").performClick()
        rule.onNodeWithText("Valider").performClick()
        // waitForIdle inside the condition lets pending composition and callbacks run before calls
        // is checked again.
        rule.waitUntil(10_000) { rule.waitForIdle(); calls.isNotEmpty() }
        assertEquals(listOf("selected"), calls)
        // The POST carried tablet-1 as the device id, so Urgences now lists it among its devices.
        assertTrue("tablet-1" in stub.data.services.first { it.name == "Urgences" }.devices)
    }

    @Test fun goesBack() {
        show()
        rule.onNodeWithContentDescription("Retour").performClick()
        assertEquals(listOf("back"), calls)
    }
}
