/*
 * Chat bubbles: ChatBubble picks a text or image bubble by content type, and both go through the
 * private Bubble, which sets the side, colour, width limit and the timestamp under the content.
 */
package com.zalrolin.healthcall.healthcall.ui.views.careAi

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.zalrolin.healthcall.healthcall.R

/** The right bubble for the message's content. */
@Composable
fun ChatBubble(message: ChatMessage, onSpeak: (ChatMessage) -> Unit) {
    // ChatContent is sealed, so this when needs no else branch; for text, onSpeak gets the whole
    // message and the string MessageBubble passes back is ignored.
    when (val content = message.content) {
        is ChatContent.TextMessage -> MessageBubble(message.sentByUser, content.text, message.timestamp) { onSpeak(message) }
        is ChatContent.ImageMessage -> ImageMessageBubble(message.sentByUser, content.uri, message.timestamp)
    }
}

@Composable
fun MessageBubble(sentByUser: Boolean, text: String, timestamp: String, onSpeak: (String) -> Unit) {
    Bubble(sentByUser, timestamp) {
        Text(text)
        // Only text bubbles get the speak button, which passes the bubble's text to onSpeak.
        IconButton(onClick = { onSpeak(text) }, modifier = Modifier.size(32.dp)) {
            Icon(Icons.AutoMirrored.Rounded.VolumeUp, contentDescription = stringResource(R.string.speak))
        }
    }
}

@Composable
fun ImageMessageBubble(sentByUser: Boolean, imageUri: Uri, timestamp: String) {
    Bubble(sentByUser, timestamp) {
        // Coil loads the image asynchronously into a 160dp square box.
        AsyncImage(model = imageUri, contentDescription = null, modifier = Modifier.size(160.dp))
    }
}

/** The user's messages on the right in the primary colour, the assistant's on the left. */
@Composable
private fun Bubble(sentByUser: Boolean, timestamp: String, content: @Composable () -> Unit) {
    // The full-width row is what lets Arrangement.End push the user's bubble to the right edge.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = if (sentByUser) Arrangement.End else Arrangement.Start) {
        // widthIn caps bubbles at 280dp so long text wraps instead of spanning the row.
        Surface(
            shape = RoundedCornerShape(16.dp),
            color = if (sentByUser) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant,
            modifier = Modifier.widthIn(max = 280.dp)
        ) {
            Column(Modifier.padding(12.dp)) {
                // The timestamp always follows the content, in small label type.
                content()
                Text(timestamp, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}
