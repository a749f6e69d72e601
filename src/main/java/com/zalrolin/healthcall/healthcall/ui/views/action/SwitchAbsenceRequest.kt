/*
 * Sends an absence switch through GroovitApiClient.postSwitchAbsence for a fixed entity id and
 * resident, adapting the shared five-argument request shape.
 */
package com.zalrolin.healthcall.healthcall.ui.views.action

import com.zalrolin.healthcall.healthcall.data.model.Resident
import com.zalrolin.healthcall.healthcall.services.GroovitApiClient

internal class SwitchAbsenceRequest(
    private val entityId: String,
    private val resident: Resident
) : (String, String, String, (String) -> Unit, (String) -> Unit) -> Unit {

    override fun invoke(
        deviceId: String,
        code: String,
        clientNumber: String,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        // Sends the resident's isPresent flag as it was when this request was built.
        GroovitApiClient.postSwitchAbsence(
        deviceId, clientNumber, entityId, resident.isPresent, onSuccess, onError
    )
    }
}
