/*
 * Renders HeaderWithProfile on its own and checks that tapping the node described as "Settings"
 * calls onSettingsClick.
 */
package com.zalrolin.healthcall.healthcall.ui.components

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.zalrolin.healthcall.healthcall.componentActivity
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The header's settings button. */
@RunWith(RobolectricTestRunner::class)
class HeaderWithProfileTest {
    /**
     * Order 0 registers ComponentActivity before the compose rule, at order 1, launches it.
     */
    @get:Rule(order = 0) val pm = componentActivity
    @get:Rule(order = 1) val rule = createComposeRule()

    @Test fun opensSettings() {
        var settings = false
        // performClick waits for idle, so the flag is already set when it is asserted.
        rule.setContent { HeaderWithProfile("Équipe", {}, onSettingsClick = { settings = true }) }
        rule.onNodeWithContentDescription("Settings").performClick()
        assertTrue(settings)
    }
}
