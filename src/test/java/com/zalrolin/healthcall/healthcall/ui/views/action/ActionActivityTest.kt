/*
 * Drives ActionActivity end to end under Robolectric. Each test launches it with an entity from
 * the stub, waits for the tagged buttons and taps one. It then checks the toast, whether the
 * activity finishes, the intent it started or the stub's changed state. Network callbacks arrive
 * on other threads, so every wait goes through awaitMain, which applies snapshots and idles the
 * main looper, with snapshotApplier running underneath. setUp gives each test its own stub, and
 * tearDown closes every launched scenario before stopping it.
 */
package com.zalrolin.healthcall.healthcall.ui.views.action

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.content.IntentCompat
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zalrolin.healthcall.healthcall.awaitMain
import com.zalrolin.healthcall.healthcall.data.model.ActageItem
import com.zalrolin.healthcall.healthcall.data.model.ActionButtonItem
import com.zalrolin.healthcall.healthcall.data.model.Call
import com.zalrolin.healthcall.healthcall.data.model.Entity
import com.zalrolin.healthcall.healthcall.data.model.EntityStatus
import com.zalrolin.healthcall.healthcall.data.model.EntityType
import com.zalrolin.healthcall.healthcall.entity
import com.zalrolin.healthcall.healthcall.services.GroovitApiClient
import com.zalrolin.healthcall.healthcall.services.GroovitRepository
import com.zalrolin.healthcall.healthcall.snapshotApplier
import com.zalrolin.healthcall.healthcall.startBackend
import com.zalrolin.healthcall.healthcall.testUser
import com.zalrolin.healthcall.healthcall.ui.views.callActage.CallActingActivity
import com.zalrolin.healthcall.healthcall.ui.views.plannedCare.CareListActivity
import com.zalrolin.healthcall.healthcall.ui.views.plannedTech.TechListActivity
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
import org.robolectric.shadows.ShadowToast
import stubs.BackendStub
import java.time.Duration

/** Each action of the Action screen, from the start Activity against the back end's replacement. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class ActionActivityTest {
    /**
     * Order 0 wraps the compose rule, so the applier thread runs for the rule's whole life.
     */
    @get:Rule(order = 0)
    val applier = snapshotApplier
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()
    /**
     * Replaced inside failedActionShowsErrorAndStaysOpen, which restarts the stub.
     */
    private lateinit var stub: BackendStub
    private lateinit var activity: ActionActivity
    /**
     * Every launch is kept because a test may open several, and tearDown closes them all.
     */
    private val scenarios = mutableListOf<ActivityScenario<ActionActivity>>()

    @Before
    fun setUp() {
        stub = startBackend()
    }

    @After
    fun tearDown() {
        // Compose's UI dispatcher is shared by the tests: let it run what it has scheduled before
        // Robolectric clears the main looper, or it waits for that forever.
        scenarios.forEach { it.close() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        stub.stop()
    }

    private fun open(entity: Entity) {
        val intent = Intent(ApplicationProvider.getApplicationContext(), ActionActivity::class.java).putExtra("ENTITY", entity)
        // onActivity runs at once on the launched activity, so activity already points at it
        // during the wait.
        scenarios += ActivityScenario.launch<ActionActivity>(intent).onActivity { activity = it }
        // The maintenance tag signals that the buttons have loaded; every entity opened here shows
        // it.
        awaitNode(hasTestTag("maintenance"))
    }

    /**
     * An empty match gives an empty list rather than a failure, so the check can be polled.
     */
    private fun awaitNode(matcher: SemanticsMatcher) = compose.awaitMain { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    private fun tap(entityId: String, tag: String) {
        open(stub.entity(entityId))
        compose.onNodeWithTag(tag).performClick()
    }

    /**
     * Only the latest toast counts, and its text must match exactly.
     */
    private fun awaitToast(text: String) = compose.awaitMain { ShadowToast.getTextOfLatestToast() == text }

    private fun awaitStarted(): Intent {
        var started: Intent? = null
        // nextStartedActivity removes the intent from the shadow's queue, so it is kept in started
        // as soon as it appears.
        compose.awaitMain { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        return started!!
    }

    /**
     * Reads r1's button list straight from the API client and decodes it with the client's json,
     * so the icon reflects the state the stub now holds. first throws when no button has that id.
     */
    private fun buttonIcon(id: String) = awaitMain { ok, ko ->
        GroovitApiClient.getButtonList(testUser.deviceId, "r1", testUser.clientNumber, EntityType.RESIDENT, null, ok, ko)
    }.getOrThrow().let { GroovitApiClient.json.decodeFromString<List<ActionButtonItem>>(it) }.first { it.id == id }.icon

    @Test
    fun headerShowsResidentWithBedOrRoomOnly() {
        open(stub.entity("r1"))
        // r1 has a bed and a room, so both appear, joined by a middle dot.
        awaitNode(hasText("Lit A · Chambre 101"))
        compose.onNodeWithText("Marie Dupont").assertExists()
        // Opening a second entity in the same test reassigns activity; tearDown closes both
        // scenarios.
        open(stub.entity("r2")) // bed "unspecified"
        awaitNode(hasText("Chambre 102"))
    }

    @Test
    fun roomWithoutNameShowsItsNumberAsPlaceholder() {
        open(stub.entity("103"))
        // No wait is needed beyond open, because the number is already drawn once the buttons
        // exist.
        compose.onNodeWithText("103").assertExists()
    }

    @Test
    fun absenceSwitchesPresenceAndFinishes() {
        tap("r1", "absence")
        awaitToast("Absence envoyée")
        assertTrue(activity.isFinishing)
        // The stub now reports r1 as absent.
        assertFalse(awaitMain { ok, ko -> GroovitRepository.getResidentById("r1", ok, ko) }.getOrThrow().isPresent)
    }

    @Test
    fun doorSwitchesTheRoomsDoor() {
        tap("r1", "door")
        awaitToast("Commande de porte envoyée")
        assertTrue(activity.isFinishing)
        // After the command, r1's door button in the stub carries the icon door_opened.
        assertEquals("door_opened", buttonIcon("door"))
    }

    @Test
    fun lightSwitchesTheRoomsLight() {
        tap("r1", "light")
        awaitToast("Commande de lumière envoyée")
        assertTrue(activity.isFinishing)
        // The light button's icon changes to lightbulb.
        assertEquals("lightbulb", buttonIcon("light"))
    }

    @Test
    fun backupRecordsARequest() {
        tap("103", "backup")
        awaitToast("Demande de renfort envoyée")
        assertTrue(activity.isFinishing)
        // Exactly one request, backup, is stored on room 103.
        assertEquals(listOf("backup"), stub.room("103").requests)
    }

    @Test
    fun handlingRecordsARequest() {
        tap("103", "handling")
        awaitToast("Prise en charge envoyée")
        assertTrue(activity.isFinishing)
        assertEquals(listOf("handling"), stub.room("103").requests)
    }

    @Test
    fun failedActionShowsErrorAndStaysOpen() {
        open(stub.entity("103"))
        // The stub is stopped after the buttons have loaded, so only the action's own request
        // fails.
        stub.stop()
        compose.onNodeWithTag("door").performClick()
        awaitToast("Erreur lors de l'envoi de l'action")
        // After a failure the screen stays open.
        assertFalse(activity.isFinishing)
        // A new stub replaces the stopped one, so tearDown has a running stub to stop.
        stub = startBackend()
    }

    @Test
    fun enactmentOpensCallActingWithTheCallAndActs() {
        tap("r1", "enactment")
        val intent = awaitStarted()
        assertEquals(CallActingActivity::class.java.name, intent.component?.className)
        // The started intent carries call c1 and two actions under ACTION_LIST.
        assertEquals("c1", IntentCompat.getParcelableExtra(intent, "CALL", Call::class.java)?.id)
        assertEquals(2, IntentCompat.getParcelableArrayListExtra(intent, "ACTION_LIST", ActageItem::class.java)?.size)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun enactmentWithoutOngoingCallShowsError() {
        // r2 is handed over with a CALL status, which the stub cannot back with a call.
        open(stub.entity("r2").copy(status = EntityStatus(listOf("CALL"))))
        compose.onNodeWithTag("enactment").performClick()
        awaitToast("Impossible de récupérer l'appel")
        assertFalse(activity.isFinishing)
    }

    @Test
    fun phonecallWithSeveralNumbersAsksWhichOne() {
        tap("r1", "phonecall")
        // Several numbers open a choice labelled by kind and number; picking one opens the dialer
        // with that number.
        awaitNode(hasText("mobile : 0601020304"))
        compose.onNodeWithText("mobile : 0601020304").performClick()
        val intent = awaitStarted()
        assertEquals(Intent.ACTION_DIAL, intent.action)
        assertEquals("tel:0601020304", intent.dataString)
    }

    @Test
    fun phonecallWithOneIntercomOpensCloudsip() {
        tap("103", "phonecall")
        val intent = awaitStarted()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // A single intercom skips the choice and opens its URI directly with ACTION_VIEW.
        assertEquals("cloudsip://2103", intent.dataString)
    }

    @Test
    fun phonecallWithoutNumberShowsError() {
        tap("r2", "phonecall")
        // Having no number gives the generic action error.
        awaitToast("Erreur lors de l'envoi de l'action")
    }

    @Test
    fun roadmapOpensTheResidentsCares() {
        tap("r1", "roadmap")
        val intent = awaitStarted()
        assertEquals(CareListActivity::class.java.name, intent.component?.className)
        // The same entity is passed on to the care list.
        assertEquals("r1", IntentCompat.getParcelableExtra(intent, "ENTITY", Entity::class.java)?.id)
    }

    @Test
    fun maintenanceOpensTheRoomsInterventions() {
        tap("103", "maintenance")
        val intent = awaitStarted()
        assertEquals(TechListActivity::class.java.name, intent.component?.className)
        // The technical list receives the entity with room number 103.
        assertEquals("103", IntentCompat.getParcelableExtra(intent, "ENTITY", Entity::class.java)?.roomNumber)
    }

    @Test
    fun cancelAndTimeoutFinish() {
        open(stub.entity("r1"))
        // The back icon, described as "Retour", finishes the activity.
        compose.onNodeWithContentDescription("Retour").performClick()
        compose.waitUntil(5_000) { activity.isFinishing }
        open(stub.entity("r1"))
        // Advancing the Compose test clock by 15 s fires the screen's timeout, so the second
        // activity finishes without any tap.
        compose.mainClock.advanceTimeBy(15_000)
        compose.waitUntil(5_000) { activity.isFinishing }
    }
}
