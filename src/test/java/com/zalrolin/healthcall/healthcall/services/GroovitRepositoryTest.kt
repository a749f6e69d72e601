/*
 * Checks that GroovitRepository reports failures through its error callback. awaitMain turns the
 * callbacks into a Result so the test can read the exception message.
 */
package com.zalrolin.healthcall.healthcall.services

import com.zalrolin.healthcall.healthcall.awaitMain
import com.zalrolin.healthcall.healthcall.helpers.SharedPreferenceHelper
import com.zalrolin.healthcall.healthcall.startBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The error paths of the back end's client: unknown resident, no base address, no user. */
@RunWith(RobolectricTestRunner::class)
class GroovitRepositoryTest {
    private fun residentError(id: String) =
        awaitMain { ok, ko -> GroovitRepository.getResidentById(id, ok, ko) }.exceptionOrNull()?.message.orEmpty()

    @Test
    fun unknownResidentIsAnError() {
        val stub = startBackend()
        // The stub answers 404 for an unknown resident, and the message starts with that status.
        assertTrue(residentError("nobody").startsWith("HTTP 404"))
        stub.stop()
    }

    @Test
    fun unsetBaseAddressIsAnError() {
        // startBackend still initialises preferences and signs the user in; the stub itself is not
        // needed afterwards.
        startBackend().stop()
        SharedPreferenceHelper.baseUrl = null
        assertEquals("Adresse du serveur non définie", residentError("r1"))
    }

    @Test
    fun noSignedInUserIsAnError() {
        val stub = startBackend()
        // The stub keeps running, so only the missing user can cause the error.
        SharedPreferenceHelper.user = null
        assertEquals("Aucun utilisateur connecté", residentError("r1"))
        stub.stop()
    }
}
