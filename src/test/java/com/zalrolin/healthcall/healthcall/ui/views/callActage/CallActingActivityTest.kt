/*
 * Runs the act-entry flow end to end. It fetches resident r1's call and room 101's act list
 * through GroovitRepository, then starts CallActingActivity from a launched ActionActivity. It
 * ticks one act, types a comment and validates. It then waits for the activity to finish and reads
 * what the BackendStub kept for call c1: its acts route stores the parsed body of the last POST
 * for that call id.
 */
package com.zalrolin.healthcall.healthcall.ui.views.callActage

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zalrolin.healthcall.healthcall.awaitMain
import com.zalrolin.healthcall.healthcall.entity
import com.zalrolin.healthcall.healthcall.services.GroovitRepository
import com.zalrolin.healthcall.healthcall.startBackend
import com.zalrolin.healthcall.healthcall.ui.views.action.ActionActivity
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CallActingActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun validatedActsReachTheBackEndAndFinish() {
        val stub = startBackend()
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        // getOrThrow makes a failed lookup fail the test here, before any screen is opened.
        val call = awaitMain { ok, ko -> GroovitRepository.getCallIfExistByResidentId("r1", ok, ko) }.getOrThrow()
        val acts = awaitMain { ok, ko -> GroovitRepository.getEnactmentList("101", ok, ko) }.getOrThrow()
        // startActivity is given a live Activity from an ActionActivity scenario; Robolectric only
        // records the intent it starts, without launching it.
        ActivityScenario.launch(ActionActivity::class.java).onActivity {
            CallActingActivity.startActivity(it, call, acts, stub.entity("r1"))
        }
        lateinit var activity: CallActingActivity
        // The recorded intent is launched here for real, and the instance is kept so the test can
        // poll isFinishing later.
        ActivityScenario.launch<CallActingActivity>(shadowOf(context).nextStartedActivity).onActivity { activity = it }
        compose.onNodeWithText("Marie Dupont").assertExists()
        compose.onNodeWithText("Aide au lever").assertExists()
        // Only Soin de plaie is ticked, so exactly one act, a2, must be sent with the typed
        // comment.
        compose.onNodeWithText("Soin de plaie").performClick()
        compose.onNodeWithText("Commentaire").performTextInput("pansement refait")
        compose.onNodeWithText("Valider").performClick()
        compose.awaitMain { activity.isFinishing }
        // Re-parsing the stored element as a JsonArray checks the body was a list; getValue then
        // throws if any entry lacks actId or comment.
        val sent = Json.parseToJsonElement(stub.performedActs.getValue("c1").toString()) as JsonArray
        assertEquals(listOf("a2" to "pansement refait"), sent.map {
            it.jsonObject.getValue("actId").jsonPrimitive.content to it.jsonObject.getValue("comment").jsonPrimitive.content
        })
        stub.stop()
    }
}
