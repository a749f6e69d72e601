/*
 * Holds two text lambdas that are created once and reused: a new-conversation label, which needs a
 * RowScope receiver and so can only be called inside a row-like layout, and an input placeholder
 * drawn in the onSurface color at 60% opacity.
 */
package com.zalrolin.healthcall.healthcall.ui.views.careAi

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zalrolin.healthcall.healthcall.R

object ComposableSingletonsCareAiContent {
    // Libellé du bouton de nouvelle conversation
    internal val newConversationLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.new_conversation)
        )
    }

    // Texte indicatif du champ de saisie
    internal val inputPlaceholder: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.placeholder_input),
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
        )
    }
}
