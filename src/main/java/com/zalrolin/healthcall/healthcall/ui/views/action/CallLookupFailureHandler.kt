/*
 * Handles a failed call lookup: it clears this button's id from the shared id set and shows a
 * short toast with the fixed call-retrieval error string.
 */
package com.zalrolin.healthcall.healthcall.ui.views.action

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.zalrolin.healthcall.healthcall.R
import com.zalrolin.healthcall.healthcall.data.model.ActionButtonItem

internal class CallLookupFailureHandler(
    private val item: ActionButtonItem,
    private val context: Context,
    private val state: MutableState<Set<String>>
) : (String) -> Unit {

    /**
     * Every failure shows the same message, whatever the error text.
     */
    override fun invoke(error: String) {
        state.value = state.value - item.id
        Toast.makeText(
            context, context.getString(R.string.error_retrieve_call), Toast.LENGTH_SHORT
        ).show()
    }
}
