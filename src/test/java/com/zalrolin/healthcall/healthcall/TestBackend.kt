/*
 * Test helpers shared by the Robolectric suites. They start the HTTP stub, point
 * SharedPreferenceHelper at it with testUser signed in, convert stub data into app entities, and
 * drive the main looper until asynchronous callbacks land. Both awaitMain forms poll for up to 10
 * s, and the snapshotApplier rule keeps Compose state written off the main thread flowing for the
 * whole test.
 */
package com.zalrolin.healthcall.healthcall

import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ApplicationProvider
import com.zalrolin.healthcall.healthcall.data.model.Entity
import com.zalrolin.healthcall.healthcall.data.model.EntityStatus
import com.zalrolin.healthcall.healthcall.data.model.EntityType
import com.zalrolin.healthcall.healthcall.data.model.User
import com.zalrolin.healthcall.healthcall.helpers.SharedPreferenceHelper
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf
import stubs.BackendStub
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

val testUser = User("tablet-1", "1234", "client-1")

/** Starts the back end's replacement on a free loopback port and signs testUser in against it. */
fun startBackend(): BackendStub {
    val stub = BackendStub()
    // init must come before baseUrl and user are written.
    SharedPreferenceHelper.init(ApplicationProvider.getApplicationContext())
    // start returns the base address of the running stub.
    SharedPreferenceHelper.baseUrl = stub.start()
    SharedPreferenceHelper.user = testUser
    return stub
}

/** The stub's entity with this id, as the app hands it between screens. */
fun BackendStub.entity(id: String): Entity = data.entities.first { it.id == id }.let {
    // first throws NoSuchElementException for an unknown id, and valueOf throws for a type name
    // that EntityType lacks.
    Entity(it.id, it.name, "", EntityType.valueOf(it.type), it.roomNumber, EntityStatus(it.statusCodes))
}

/** Runs the main looper until the callback handed to request has been called, and returns its value. */
fun <T> awaitMain(request: ((T) -> Unit, (String) -> Unit) -> Unit): Result<T> {
    var result: Result<T>? = null
    // Both callbacks set result, so either an answer or an error ends the wait. A callback that
    // runs synchronously ends it before any idling.
    request({ result = Result.success(it) }, { result = Result.failure(Exception(it)) })
    val deadline = System.currentTimeMillis() + 10_000
    while (result == null && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    // After 10 s without a callback this throws IllegalStateException.
    return result ?: error("no answer")
}

/**
 * Waits until condition holds, running what the back end's callbacks posted to the main looper and
 * applying the state they wrote from other threads.
 */
fun ComposeTestRule.awaitMain(condition: () -> Boolean) = waitUntil(10_000) {
    // Applying snapshot changes first lets composition see writes made on other threads before the
    // looper runs.
    Snapshot.sendApplyNotifications()
    shadowOf(Looper.getMainLooper()).idle()
    condition()
}

/**
 * Rule (order 0) that applies state written from other threads (OkHttp's callbacks) every 10 ms, as
 * Compose's GlobalSnapshotManager does on a device. Under Robolectric its dispatcher can be left
 * stalled by an earlier test's cleared main looper, and the compose rule then waits for idle forever.
 */
val snapshotApplier = TestRule { base, _ ->
    object : Statement() {
        override fun evaluate() {
            val running = AtomicBoolean(true)
            val applier = thread(isDaemon = true) {
                while (running.get()) {
                    Snapshot.sendApplyNotifications()
                    Thread.sleep(10)
                }
            }
            try {
                base.evaluate()
            } finally {
                // The finally block stops and joins the applier even when the test fails, so no
                // thread outlives the test.
                running.set(false)
                applier.join()
            }
        }
    }
}
