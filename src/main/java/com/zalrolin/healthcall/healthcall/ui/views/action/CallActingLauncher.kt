/*
 * Opens the call-acting screen once a call has been found. It first clears this button's id from
 * the shared id set, then starts CallActingActivity with the call, the action list and the entity.
 */
package com.zalrolin.healthcall.healthcall.ui.views.action

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState
import com.zalrolin.healthcall.healthcall.data.model.ActageItem
import com.zalrolin.healthcall.healthcall.data.model.ActionButtonItem
import com.zalrolin.healthcall.healthcall.data.model.Call
import com.zalrolin.healthcall.healthcall.data.model.Entity
import com.zalrolin.healthcall.healthcall.ui.views.callActage.CallActingActivity

internal class CallActingLauncher(
    private val item: ActionButtonItem,
    private val context: Context,
    private val possibleActionList: List<ActageItem>,
    private val entity: Entity,
    private val activity: Activity?,
    private val state: MutableState<Set<String>>,
) : (Call) -> Unit {

    override fun invoke(call: Call) {
        state.value = state.value - item.id
        CallActingActivity.startActivity(
            context, call, possibleActionList, entity
        )

        // Runs after the start, so the new screen is already requested before this one closes; a
        // null activity skips the close.
        activity?.finish()
    }
}
