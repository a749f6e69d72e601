/*
 * Runs the app's Action screen under Robolectric against the stub and dumps its semantics tree as
 * text to standard output, one line per merged node.
 */
package com.zalrolin.healthcall.healthcall

import android.content.Intent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zalrolin.healthcall.healthcall.ui.views.action.ActionActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command: starts the back end's replacement, signs a user in, opens the Action
 * screen of the stub's entity named by -Dentity (r1 by default) and prints what it shows.
 * Surefire's default includes leave it out; only `-Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun start() {
        val stub = startBackend()
        // The entity comes from the stub's data, so an id the stub lacks throws before anything
        // launches.
        val entity = stub.entity(System.getProperty("entity") ?: "r1")
        val intent = Intent(ApplicationProvider.getApplicationContext(), ActionActivity::class.java).putExtra("ENTITY", entity)
        ActivityScenario.launch<ActionActivity>(intent).use {
            // Waits up to 10 s for a clickable node with a test tag, which shows that the buttons
            // from the stub have been drawn.
            compose.waitUntilAtLeastOneExists(hasClickAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.TestTag), 10_000)
            println("=== Action screen of ${entity.id} (${entity.type})")
            // The matcher accepts every node, and the merged tree folds child texts into their
            // clickable parent.
            compose.onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = false).fetchSemanticsNodes().forEach { node ->
                val texts = node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }
                val description = node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")
                val tag = node.config.getOrNull(SemanticsProperties.TestTag)
                // A tag wins over text, and text wins over a content description; nodes with none
                // of these are not printed.
                when {
                    tag != null -> println("[bouton $tag] $texts")
                    texts != null -> println(texts)
                    description != null -> println("[$description]")
                }
            }
        }
        // The stub is stopped after the scenario has closed.
        stub.stop()
    }
}
