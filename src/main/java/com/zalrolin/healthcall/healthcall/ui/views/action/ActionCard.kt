/*
 * Draws one action as a rounded Material card with a MenuButton centered inside it. Only the
 * disabled flag changes how the card looks: a disabled card fades its fill and drops its shadow.
 * The highlighted flag only reaches the button, so a highlighted card looks normal but its button
 * is disabled. The preview shows an enabled call card inside HealthcallTheme.
 */
package com.zalrolin.healthcall.healthcall.ui.views.action

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.zalrolin.healthcall.healthcall.ui.theme.HealthcallTheme

/**
 * The card itself takes no clicks. onClick is handed to MenuButton unchanged; a disabled or
 * highlighted (loading) card's button takes none either.
 */
@Composable
fun ActionCard(
    id: String,
    iconRes: Int,
    label: String,
    count: Int,
    backgroundColor: Color,
    contentColor: Color,
    disabled: Boolean,
    highlighted: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // Alpha 0.5 makes the theme's surfaceVariant half transparent, so a disabled card blends into
    // what lies behind it.
    val surfaceColor = if (disabled) {
        MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
    } else {
        MaterialTheme.colorScheme.surfaceVariant
    }

    Card(
        modifier = modifier,
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = surfaceColor),
        elevation = CardDefaults.cardElevation(
            defaultElevation = if (disabled) 0.dp else 2.dp
        ),
    ) {
        // fillMaxSize stretches the box over the card's whole area, so the button is centered for
        // any size the caller's modifier gives the card.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // The button is disabled when either flag is true; all other arguments pass through
            // unchanged.
            MenuButton(
                id = id,
                iconRes = iconRes,
                label = label,
                backgroundColor = backgroundColor,
                contentColor = contentColor,
                disabled = disabled || highlighted,
                count = count,
                onClick = onClick
            )
        }
    }
}

@Preview
@Composable
private fun ActionCardPreview() {
    HealthcallTheme {
        ActionCard(
            id = "call",
            iconRes = android.R.drawable.ic_menu_call,
            label = "Call",
            count = 0,
            backgroundColor = Color.Blue,
            contentColor = Color.White,
            disabled = false,
            highlighted = false,
            onClick = {}
        )
    }
}
