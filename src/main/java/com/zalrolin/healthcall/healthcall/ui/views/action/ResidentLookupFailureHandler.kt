/*
 * Shows the fixed resident-retrieval error as a short toast, then removes this button's id from
 * the shared id set.
 */
package com.zalrolin.healthcall.healthcall.ui.views.action

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.zalrolin.healthcall.healthcall.R
import com.zalrolin.healthcall.healthcall.data.model.ActionButtonItem

/**
 * Takes context before item, the reverse of the constructor order in the other handlers, so
 * callers must match it.
 */
internal class ResidentLookupFailureHandler(
    private val context: Context,
    private val item: ActionButtonItem,
    private val state: MutableState<Set<String>>
) : (String) -> Unit {

    override fun invoke(error: String) {
        Toast.makeText(
            context, context.getString(R.string.error_retrieve_resident), Toast.LENGTH_SHORT
        ).show()
        state.value = state.value - item.id
    }
}
