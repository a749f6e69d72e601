/*
 * Sets RECORD_AUDIO as granted or denied on Robolectric's application shadow, then renders
 * AppPermissionsScreen. It finds the row naming that permission and checks the status text shown
 * beside it. The back callback only counts into backs; goesBack expects two Retour buttons to each
 * call it once.
 */
package com.zalrolin.healthcall.healthcall.ui.views.maintenance

import android.Manifest.permission.RECORD_AUDIO
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.test.core.app.ApplicationProvider.getApplicationContext
import com.zalrolin.healthcall.healthcall.componentActivity
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The permission diagnostic: RECORD_AUDIO's state as granted, and both back buttons. */
@RunWith(RobolectricTestRunner::class)
class AppPermissionsScreenTest {
    @get:Rule(order = 0) val pm = componentActivity
    @get:Rule(order = 1) val rule = createComposeRule()
    private var backs = 0

    private fun status(granted: Boolean, expected: String) {
        val app = shadowOf(getApplicationContext<android.app.Application>())
        if (granted) app.grantPermissions(RECORD_AUDIO) else app.denyPermissions(RECORD_AUDIO)
        rule.setContent { AppPermissionsScreen { backs++ } }
        val name = hasText(RECORD_AUDIO)
        // The row may not be composed yet in a long list, so the node offering scrolling is
        // scrolled to it before the search.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(name)
        // The unmerged tree keeps the name and status as separate sibling text nodes, which
        // hasAnySibling needs to match them.
        rule.onNode(name and hasAnySibling(hasText(expected)), useUnmergedTree = true).assertExists()
    }

    @Test fun granted() = status(true, "Accordée")

    @Test fun denied() = status(false, "Refusée")

    @Test fun goesBack() {
        rule.setContent { AppPermissionsScreen { backs++ } }
        // get(1) fails if fewer than two nodes carry Retour, so the test also proves both buttons
        // exist.
        rule.onAllNodesWithText("Retour").apply { get(0).performClick(); get(1).performClick() }
        assertEquals(2, backs)
    }
}
