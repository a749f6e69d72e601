/*
 * One cell of an action grid: the whole cell is the click target, and everything it shows comes
 * from the parameters, so the caller switches disabled on and off and updates count.
 */
package com.zalrolin.healthcall.healthcall.ui.views.action

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * An action's icon tinted with its colour, its label and its count when above zero. While
 * disabled (loading) it shows a progress indicator and takes no clicks.
 */
@Composable
fun MenuButton(
    id: String,
    iconRes: Int,
    label: String,
    backgroundColor: Color,
    contentColor: Color,
    disabled: Boolean,
    count: Int,
    onClick: () -> Unit
) {
    // clickable comes before padding so the 8dp border still takes taps; testTag exposes id to UI
    // tests.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .testTag(id)
            .clickable(enabled = !disabled, onClick = onClick)
            .padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // Spinner and icon share the 32dp size, so switching to loading does not shift the label.
        if (disabled) {
            CircularProgressIndicator(modifier = Modifier.size(32.dp), color = backgroundColor)
        } else {
            // backgroundColor tints the icon, spinner and count rather than filling a background;
            // contentColor is used only for the label.
            Icon(painter = painterResource(iconRes), contentDescription = null, tint = backgroundColor, modifier = Modifier.size(32.dp))
        }
        Text(text = label, color = contentColor, textAlign = TextAlign.Center, style = MaterialTheme.typography.labelLarge)
        // A count of 0 or below hides this line: 0 shows nothing, 3 shows "3".
        if (count > 0) {
            Text(text = "$count", color = backgroundColor, style = MaterialTheme.typography.labelLarge)
        }
    }
}
