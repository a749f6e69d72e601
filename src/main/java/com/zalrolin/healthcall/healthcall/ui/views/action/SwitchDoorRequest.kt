/*
 * Wraps GroovitApiClient.postSwitchDoor in the shared five-argument request shape, adding the
 * stored room number to the device id and client number and forwarding the success and error
 * callbacks as given.
 */
package com.zalrolin.healthcall.healthcall.ui.views.action

import com.zalrolin.healthcall.healthcall.services.GroovitApiClient

internal class SwitchDoorRequest(
    private val roomNumber: String
) : (String, String, String, (String) -> Unit, (String) -> Unit) -> Unit {

    override fun invoke(
        deviceId: String,
        code: String,
        clientNumber: String,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        GroovitApiClient.postSwitchDoor(
        deviceId, clientNumber, roomNumber, onSuccess, onError
    )
    }
}
