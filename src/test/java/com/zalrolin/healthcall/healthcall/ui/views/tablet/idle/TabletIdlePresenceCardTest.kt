/*
 * Renders TabletIdlePresenceCard directly, with no back end. The first test passes two
 * collaborators whose names and roles must each be shown. The second passes an empty list with the
 * status erreur, which must show the unavailable message instead.
 */
package com.zalrolin.healthcall.healthcall.ui.views.tablet.idle

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createComposeRule
import com.zalrolin.healthcall.healthcall.componentActivity
import com.zalrolin.healthcall.healthcall.data.model.Collaborator
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The idle tablet's presence card: collaborators, or the unavailable wording. */
@RunWith(RobolectricTestRunner::class)
class TabletIdlePresenceCardTest {
    @get:Rule(order = 0) val pm = componentActivity
    @get:Rule(order = 1) val rule = createComposeRule()

    @Test fun showsCollaborators() {
        rule.setContent { TabletIdlePresenceCard(listOf(Collaborator("Léa", "Infirmière", null), Collaborator("Tom", "Aide-soignant", null))) }
        listOf("Léa", "Infirmière", "Tom", "Aide-soignant").forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test fun showsUnavailable() {
        // status is passed by name here; showsCollaborators leaves it at its default.
        rule.setContent { TabletIdlePresenceCard(emptyList(), status = "erreur") }
        rule.onNodeWithText("Les présences sont momentanément indisponibles.").assertExists()
    }
}
