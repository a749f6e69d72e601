/*
 * Renders the room-presence card on the tablet idle screen, with a titled header and a body chosen
 * from the collaborator list and two flags. The public composable decides between a blank gap, an
 * unavailability notice, an empty-roster message or a horizontally scrolling row of chips. Each
 * chip shows a round photo, the username and the fonction. In inspection mode the chips use the
 * bundled drawables, matched by list position; elsewhere they load collaborator.urlPhoto through
 * Coil's AsyncImage.
 */
package com.zalrolin.healthcall.healthcall.ui.views.tablet.idle

import androidx.compose.foundation.Image
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.zalrolin.healthcall.healthcall.R
import com.zalrolin.healthcall.healthcall.data.model.Collaborator

// Local photos used instead of remote ones when rendered in the preview (inspection mode)
private val TabletIdlePreviewCollaboratorPhotos = listOf(
    R.drawable.lea_martin,
    R.drawable.thomas_bernard
)

/**
 * Shows the header at all times; only the body below it changes with the inputs. The status text
 * is never displayed, because the code only checks whether it is non-null.
 */
@Composable
fun TabletIdlePresenceCard(
    collaborators: List<Collaborator>,
    showEmptyState: Boolean = false,
    status: String? = null,
    modifier: Modifier = Modifier
) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        color = Color(0xFFF8F9FA)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    painter = painterResource(R.drawable.users_group),
                    contentDescription = null,
                    modifier = Modifier.size(26.dp),
                    tint = Color(0xFF074987)
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    "Présence dans la chambre",
                    color = Color(0xFF074987),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge
                )
            }
            Spacer(Modifier.height(12.dp))

            // Branch order matters because the first three branches all need an empty list. With
            // no collaborators, showEmptyState wins over status, and status wins over the plain
            // empty message. Any non-empty list shows the chips whatever the flags say. Example:
            // an empty list, showEmptyState false and status "x" give the unavailability notice.
            when {
                showEmptyState && collaborators.isEmpty() -> {
                    // Leaves 28dp of blank space instead of any text.
                    Spacer(Modifier.height(28.dp))
                }

                status != null && collaborators.isEmpty() -> {
                    Text(
                        "Les présences sont momentanément indisponibles.",
                        color = Color(0xFF697386),
                        style = MaterialTheme.typography.bodyLarge
                    )
                }

                collaborators.isEmpty() -> {
                    // The weight(1f) is possible because this Box sits in the Column. It takes the
                    // remaining height, so CenterStart keeps the message vertically centred and
                    // aligned to the start.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        Text(
                            "Aucun membre du personnel n'est actuellement présent.",
                            color = Color(0xFF697386),
                            style = MaterialTheme.typography.titleMedium
                        )
                    }
                }

                else -> {
                    // Horizontal scrolling lets any number of chips overflow the card width
                    // instead of being squeezed or wrapped.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The index picks the preview photo at the same position. getOrNull
                        // returns null past the two listed drawables, so a third collaborator gets
                        // null and loads its remote photo even in a preview.
                        collaborators.forEachIndexed { index, collaborator ->
                            TabletIdleCollaboratorChip(
                                collaborator = collaborator,
                                photoRes = TabletIdlePreviewCollaboratorPhotos.getOrNull(index)
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun TabletIdleCollaboratorChip(
    collaborator: Collaborator,
    photoRes: Int?
) {
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = Color.White
    ) {
        Row(
            modifier = Modifier.padding(start = 10.dp, top = 8.dp, end = 18.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Both conditions must hold. Outside inspection mode photoRes is ignored, and a null
            // photoRes in a preview falls back to AsyncImage.
            if (LocalInspectionMode.current && photoRes != null) {
                Image(
                    painter = painterResource(photoRes),
                    contentDescription = null,
                    modifier = Modifier
                        .size(48.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop
                )
            } else {
                // Both image paths use the same 48dp circular crop, so previews and real screens
                // lay out the chips identically.
                AsyncImage(
                    model = collaborator.urlPhoto,
                    contentDescription = null,
                    modifier = Modifier
                        .size(48.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop
                )
            }
            Spacer(Modifier.width(8.dp))
            Column {
                // With maxLines = 1 on both texts, every chip stays one row tall in the
                // top-aligned row. Long names or functions are cut off instead of wrapping.
                Text(
                    collaborator.username,
                    color = Color(0xFF074987),
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleLarge
                )
                Text(
                    collaborator.fonction,
                    color = Color(0xFF697386),
                    maxLines = 1,
                    style = MaterialTheme.typography.titleMedium
                )
            }
        }
    }
}
