/*
 * Adapts the shared five-argument request shape to GroovitApiClient.postHandling, adding the
 * stored room number and forwarding both callbacks unchanged.
 */
package com.zalrolin.healthcall.healthcall.ui.views.action

import com.zalrolin.healthcall.healthcall.services.GroovitApiClient

internal class HandlingRequest(
    private val roomNumber: String
) : (String, String, String, (String) -> Unit, (String) -> Unit) -> Unit {

    override fun invoke(
        deviceId: String,
        code: String,
        clientNumber: String,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        // clientNumber is passed before code here, the reverse of invoke's own order.
        GroovitApiClient.postHandling(
        deviceId, clientNumber, code, roomNumber, onSuccess, onError
    )
    }
}
