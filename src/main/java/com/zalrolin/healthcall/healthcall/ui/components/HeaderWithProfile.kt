/*
 * Draws a screen header row: either a bold title on its own, or the current user's photo, the
 * title and an optional settings button. The photo comes from UserManager.user when the header is
 * composed. Taps on the photo and on the settings icon go back to the caller through the two
 * callbacks. The two previews show the photo-and-title form, one without and one with the settings
 * button.
 */
package com.zalrolin.healthcall.healthcall.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.zalrolin.healthcall.healthcall.data.managers.UserManager
import com.zalrolin.healthcall.healthcall.helpers.SharedPreferenceHelper

@Composable
fun HeaderWithProfile(
    title: String,
    onProfileClick: () -> Unit,
    modifier: Modifier = Modifier,
    titleOnly: Boolean = false,
    onSettingsClick: (() -> Unit)? = null
) {
    // The caller's modifier comes first in the chain, so anything it adds sits outside the
    // background and the 20dp/16dp padding.
    Row(
        modifier = modifier
            .background(MaterialTheme.colorScheme.background)
            .fillMaxWidth()
            .padding(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // In title-only mode onProfileClick and onSettingsClick are ignored, and the title is 28sp
        // instead of 34sp.
        if (titleOnly) {
            Text(
                text = title,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            )
        } else {
            // A null user or photo gives a null model, but size(42.dp) still reserves the circle
            // and it stays clickable.
            AsyncImage(
                model = UserManager.user?.photo,
                contentDescription = "Profile photo",
                modifier = Modifier
                    .size(42.dp)
                    .clip(CircleShape)
                    .clickable { onProfileClick() },
                contentScale = ContentScale.Crop,
            )

            Spacer(modifier = Modifier.width(16.dp))

            // weight(1f) gives the title all the width left after the photo, spacer and settings
            // button. This pushes the button to the right edge and makes a long title wrap instead
            // of crowding the button out.
            Text(
                text = title,
                fontSize = 34.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f),
            )
            // A null callback hides the button entirely, so there is no separate visibility flag.
            if (onSettingsClick != null) {
                IconButton(
                    onClick = onSettingsClick,
                    modifier = Modifier.size(38.dp).padding(0.dp),
                ) {
                    Icon(
                        imageVector = Icons.Default.Settings,
                        contentDescription = "Settings",
                    )
                }
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun HeaderWithProfilePreview() {
    val context = LocalContext.current
    // The helper is initialised with the preview context before the header is composed, and this
    // runs on every composition of the preview.
    SharedPreferenceHelper.init(context)
    HeaderWithProfile(
        title = "Équipe",
        onProfileClick = {},
    )
}

@Preview(showBackground = true)
@Composable
fun HeaderWithProfileWithSettingsPreview() {
    val context = LocalContext.current
    SharedPreferenceHelper.init(context)
    // The setup is the same as the first preview. Only the non-null onSettingsClick differs, and
    // it makes the settings icon appear.
    HeaderWithProfile(
        title = "Équipe",
        onProfileClick = {},
        onSettingsClick = {},
    )
}
