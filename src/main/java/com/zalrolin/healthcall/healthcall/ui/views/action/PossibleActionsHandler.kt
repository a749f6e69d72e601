/*
 * Continues an action flow once the possible actions are loaded. It asks GroovitRepository for a
 * call linked to the entity id, and the action list is carried into the launcher used on success.
 */
package com.zalrolin.healthcall.healthcall.ui.views.action

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState
import com.zalrolin.healthcall.healthcall.data.model.ActageItem
import com.zalrolin.healthcall.healthcall.data.model.ActionButtonItem
import com.zalrolin.healthcall.healthcall.data.model.Entity
import com.zalrolin.healthcall.healthcall.services.GroovitRepository

internal class PossibleActionsHandler(
    private val entityId: String,
    private val item: ActionButtonItem,
    private val context: Context,
    private val entity: Entity,
    private val activity: Activity?,
    private val state: MutableState<Set<String>>,
) : (List<ActageItem>) -> Unit {

    override fun invoke(possibleActionList: List<ActageItem>) {
        // Both callbacks remove this button's id from the shared set, so it is released on success
        // or failure; on success the call-acting screen opens, on failure an error toast shows.
        GroovitRepository.getCallIfExistByResidentId(
            entityId,
            CallActingLauncher(item, context, possibleActionList, entity, activity, state),
            CallLookupFailureHandler(item, context, state)
        )
    }
}
