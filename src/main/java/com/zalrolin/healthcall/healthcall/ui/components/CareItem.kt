/*
 * Renders one care entry as a clickable Material 3 card: an icon chosen by care type, the title,
 * the description with quantity, the scheduled time, the time left or overdue until the care's end
 * date, and an optional duration. The card keeps no selection state of its own. The caller owns
 * `checked`, receives the toggled value through `onCheckedChange`, and must pass it back in before
 * the highlight and bold text change. Two previews render the first mock entry unchecked and
 * checked.
 */
package com.zalrolin.healthcall.healthcall.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.zalrolin.healthcall.healthcall.R
import com.zalrolin.healthcall.healthcall.data.datasource.careListMock
import com.zalrolin.healthcall.healthcall.data.model.Care
import com.zalrolin.healthcall.healthcall.data.model.CareType
import com.zalrolin.healthcall.healthcall.data.model.toDate
import com.zalrolin.healthcall.healthcall.utils.formatDuration
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.abs

@Composable
fun CareItem(
    modifier: Modifier = Modifier,
    care: Care,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    enabled: Boolean = true,
) {
    // A checked card is tinted 20% of the way from the background toward the primary colour, so it
    // stays mostly background-coloured.
    val containerColor = if (checked) {
        lerp(start = MaterialTheme.colorScheme.background, stop = MaterialTheme.colorScheme.primary, fraction = 0.2f)
    } else {
        MaterialTheme.colorScheme.background
    }
    // The context is read here because formatDuration is a plain function that cannot read a
    // CompositionLocal itself.
    val context = LocalContext.current
    val titleFontWeight = if (checked) FontWeight.Bold else FontWeight.Normal
    val descriptionFontWeight = if (checked) FontWeight.Bold else FontWeight.Normal
    // A click passes the negation of the current `checked` value. When `enabled` is false the
    // callback is skipped, but `enabled` is not handed to the Card.
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = containerColor,
            contentColor = MaterialTheme.colorScheme.onBackground
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 2.dp
        ),
        onClick = {
            if(enabled) onCheckedChange(!checked)
        }
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // The type icons pass a null contentDescription, so screen readers rely on the
                // title text beside them.
                when (care.type) {
                    CareType.PRESTATION -> {
                        Icon(painter = painterResource(R.drawable.hand_heart), null, tint = MaterialTheme.colorScheme.primary)
                    }

                    CareType.MEDICATION -> {
                        Icon(painter = painterResource(R.drawable.pill), null, tint = MaterialTheme.colorScheme.primary)
                    }
                }
                Spacer(Modifier.width(8.dp))
                Text(
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = titleFontWeight),
                    text = care.title
                )
            }
            Row(
                modifier = Modifier.padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // A null description becomes empty, so a care with only a quantity of "2" shows "
                // (2)" with a leading space. When both parts are empty no Text is drawn, but the
                // row's 8dp vertical padding still applies.
                var text = care.description ?: ""
                if(care.quantity.isNotEmpty())
                    text += " (${care.quantity})"
                if(text.isNotEmpty())
                    Text(
                        style = MaterialTheme.typography.bodyLarge.copy(fontWeight = descriptionFontWeight),
                        text = text
                    )
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Icon(painter = painterResource(R.drawable.clock), null, tint = Color.Gray, modifier = Modifier.size(16.dp))
                Spacer(Modifier.width(4.dp))
                Text(
                    style = MaterialTheme.typography.bodyMedium,
                    text = care.time,
                    color = Color.Gray
                )
                Spacer(Modifier.width(8.dp))

                // The difference is computed against the current clock only when this code
                // recomposes. Nothing here schedules a refresh, so the shown countdown stays fixed
                // until something else triggers recomposition.
                val diffTime =
                    care.delay.dateEnd.toDate().time - Date().time // Durée totale restante/depassée en ms
                // The sign is dropped before formatting, so the same string serves both the
                // remaining and the delay case. Conversion to minutes truncates: 90,500 ms gives 1
                // minute, and -59,000 ms gives 0 minutes shown as a delay.
                val formattedTimeString = abs(diffTime).let { duration ->
                    formatDuration(context, TimeUnit.MILLISECONDS.toMinutes(duration))
                }

                // A difference of exactly zero counts as remaining time. Only a negative value
                // switches to the delay text and the error colour.
                val (statusText, textColor) = when (diffTime >= 0) {
                    true -> stringResource(R.string.status_remaining_format, formattedTimeString) to MaterialTheme.colorScheme.onSurface
                    false -> stringResource(R.string.status_delay_format, formattedTimeString) to MaterialTheme.colorScheme.error
                }
                // This timer icon carries a content description and shares the status colour, so
                // lateness is also signalled by colour.
                Icon(
                    painter = painterResource(R.drawable.timer),
                    contentDescription = stringResource(R.string.timer_icon_description),
                    modifier = Modifier
                        .padding(end = 2.dp)
                        .size(16.dp),
                    tint = textColor
                )
                Text(
                    text = statusText,
                    color = textColor,
                    style = MaterialTheme.typography.bodyMedium
                )
                Spacer(Modifier.width(8.dp))
                // The duration is shown only when it is non-null. It is used as ready-made text,
                // not passed through formatDuration.
                care.duration?.let {
                    Icon(painter = painterResource(R.drawable.timer), null, tint = MaterialTheme.colorScheme.onSurface, modifier = Modifier.size(16.dp))
                    Spacer(Modifier.width(4.dp))
                    Text(
                        style = MaterialTheme.typography.bodyMedium,
                        text = it,
                        color = MaterialTheme.colorScheme.onSurface
                    )
                }
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun CareItemPreview() {
    // first() throws if careListMock is empty.
    val care = careListMock.first()
    CareItem(care = care, checked = false, onCheckedChange = {})
}

@Preview(showBackground = true)
@Composable
fun CareItemPreviewChecked() {
    // The same entry is rendered checked, to preview the tinted background and bold text.
    val care = careListMock.first()
    CareItem(care = care, checked = true, onCheckedChange = {})
}
