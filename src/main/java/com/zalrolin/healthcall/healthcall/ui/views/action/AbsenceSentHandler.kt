/*
 * Receives a resident for an absence action, clears this button's id from the shared id set and,
 * only when an activity exists, passes performAction the room number, a localized success message
 * and a SwitchAbsenceRequest for that resident.
 */
package com.zalrolin.healthcall.healthcall.ui.views.action

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState
import com.zalrolin.healthcall.healthcall.R
import com.zalrolin.healthcall.healthcall.data.model.ActionButtonItem
import com.zalrolin.healthcall.healthcall.data.model.Resident

internal class AbsenceSentHandler(
    private val item: ActionButtonItem,
    private val activity: Activity?,
    private val roomNumber: String,
    private val context: Context,
    private val state: MutableState<Set<String>>,
    private val entityId: String,
) : (Resident) -> Unit {

    override fun invoke(resident: Resident) {
        // Assigning a new set, rather than changing the old one, is what lets Compose readers of
        // the state see the change.
        state.value = state.value - item.id
        activity?.run {
            val successMessage = context.getString(R.string.action_absence_sent)
            performAction(roomNumber, successMessage, SwitchAbsenceRequest(entityId, resident))
        }
    }
}
