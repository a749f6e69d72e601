/*
 * Shows ServiceSelectionDialog for testUser against a BackendStub, once choosing a service and
 * once with the base URL pointed at loopback port 1. selected is set by the confirm callback. It
 * is volatile so that a write from any thread is seen by the waitUntil poll.
 */
package com.zalrolin.healthcall.healthcall.ui.views.services

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createComposeRule
import com.zalrolin.healthcall.healthcall.*
import com.zalrolin.healthcall.healthcall.helpers.SharedPreferenceHelper
import org.junit.After
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The service choice dialog against the back end's stand-in. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class ServiceSelectionDialogTest {
    @get:Rule(order = 0) val pm = componentActivity
    @get:Rule(order = 1) val rule = createComposeRule()
    private val stub = startBackend()
    @Volatile private var selected = false

    @After fun stop() = stub.stop()

    private fun show() = rule.setContent { ServiceSelectionDialog(testUser, {}, { selected = true }) }

    @Test fun selectsService() {
        show()
        rule.waitUntilExactlyOneExists(hasText("Cardiologie (Nbr: 1)"), 10_000)
        rule.onNodeWithText("Gériatrie (Nbr: 0)").performClick()
        rule.onNodeWithText("Valider").performClick()
        rule.waitUntil(10_000) { selected }
        // Comparing with a one-element set checks that tablet-1 was added to Gériatrie and that no
        // other device is listed there.
        assertEquals(setOf("tablet-1"), stub.data.services.first { it.name == "Gériatrie" }.devices)
    }

    @Test fun showsLoadError() {
        // Pointing baseUrl at port 1 on loopback makes the load fail; the check needs only the
        // error text to contain that address.
        SharedPreferenceHelper.baseUrl = "http://127.0.0.1:1/"
        show()
        rule.waitUntilExactlyOneExists(hasText("127.0.0.1:1", substring = true), 10_000)
    }
}
