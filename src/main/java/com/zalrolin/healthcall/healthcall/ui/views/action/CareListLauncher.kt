/*
 * Opens CareListActivity for the stored entity when a resident arrives, then removes this button's
 * id from the shared id set.
 */
package com.zalrolin.healthcall.healthcall.ui.views.action

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import com.zalrolin.healthcall.healthcall.data.model.ActionButtonItem
import com.zalrolin.healthcall.healthcall.data.model.Entity
import com.zalrolin.healthcall.healthcall.data.model.Resident
import com.zalrolin.healthcall.healthcall.ui.views.plannedCare.CareListActivity

internal class CareListLauncher(
    private val context: Context,
    private val item: ActionButtonItem,
    private val entity: Entity,
    private val state: MutableState<Set<String>>,
) : (Resident) -> Unit {

    override fun invoke(resident: Resident) {
        // Open care list page
        val intent = Intent(context, CareListActivity::class.java).apply {
            // The entity travels as an intent extra under the key ENTITY, so the receiving screen
            // must read that exact key.
            putExtra("ENTITY", entity)
        }
        context.startActivity(intent)

        // Runs only after startActivity returns, so the id is not cleared if starting the screen
        // throws.
        state.value = state.value - item.id
    }
}
