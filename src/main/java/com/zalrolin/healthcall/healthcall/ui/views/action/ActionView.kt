/*
 * Shows an action screen for a resident or other entity: a header with photo, name and room, then
 * a grid of action buttons fetched from the server, closing itself through a callback after a
 * fixed delay. ActionView loads the button list and, for residents, the resident record into
 * remembered state, and recomposition redraws the header and grid from that state. MainContent
 * cuts the buttons into rows of three and owns the loading set and call-dialog state that row
 * items and handlePhoneCallClick change. A phone-call click asks for call options and either dials
 * at once or opens a choice dialog, and launchCall turns the chosen option into an intent.
 * performAction runs a server action with the logged-in user's credentials and reports the outcome
 * on the main thread.
 */
package com.zalrolin.healthcall.healthcall.ui.views.action

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.zalrolin.healthcall.healthcall.R
import com.zalrolin.healthcall.healthcall.data.managers.UserManager
import com.zalrolin.healthcall.healthcall.data.model.ActionButtonItem
import com.zalrolin.healthcall.healthcall.data.model.Entity
import com.zalrolin.healthcall.healthcall.data.model.EntityType
import com.zalrolin.healthcall.healthcall.data.model.Resident
import com.zalrolin.healthcall.healthcall.helpers.SharedPreferenceHelper
import com.zalrolin.healthcall.healthcall.services.GroovitApiClient
import com.zalrolin.healthcall.healthcall.services.GroovitRepository
import kotlinx.coroutines.delay
import java.util.Locale

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ActionView(
    entity: Entity,
    onTimeOut: () -> Unit,
    onCancel: () -> Unit,
) {
    // Gérer le timeout automatique après 15 secondes
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so it starts once when the screen enters composition; if
        // the screen leaves composition first, the coroutine is cancelled and onTimeOut is not
        // called.
        delay(15000)
        onTimeOut()
    }
    // Throws IllegalArgumentException when the entity has no id, so the screen cannot be shown for
    // an entity without one.
    val entityId: String = requireNotNull(entity.id)
    val menuItems = remember { mutableStateOf(listOf<ActionButtonItem>()) }

    val residentInfo = remember { mutableStateOf<Resident?>(null) }

    val user = UserManager.user
    // Téléchargement de la liste des boutons et, pour un résident, de ses informations
    LaunchedEffect(entity.id, user?.deviceId, user?.clientNumber) {
        if (user != null) {
            // Only the first status code is sent; it is null when the entity has no status, no
            // codes, or an empty code list.
            val entityStatusCode = entity.status?.codes?.firstOrNull()
            GroovitApiClient.getButtonList(
                deviceId = user.deviceId,
                id = entityId,
                clientId = user.clientNumber,
                entityType = entity.type,
                entityStatusCode = entityStatusCode,
                onSuccess = { response ->
                    try {
                        Log.d("ActionView", "response for action button item, $response")
                        // If parsing fails, the catch below only logs, so the list keeps its
                        // previous value (empty at first) and no buttons appear.
                        menuItems.value = GroovitApiClient.json.decodeFromString<List<ActionButtonItem>>(response)
                    } catch (e: Exception) {
                        Log.e("ActionView", "Erreur de parsing : ${e.message}")
                    }
                },
                onError = { error ->
                    Log.e("ActionView", "Erreur de récupération des boutons : $error")
                }
            )
            // Other entity types never fetch a resident record, so residentInfo stays null and the
            // header falls back to the entity's own fields.
            if (entity.type == EntityType.RESIDENT) {
                GroovitApiClient.getOneResident(
                    deviceId = user.deviceId,
                    residentId = entityId,
                    clientId = user.clientNumber,
                    onSuccess = { response ->
                        try {
                            Log.wtf("ActionView", "apiResponse: $response")
                            residentInfo.value = GroovitApiClient.json.decodeFromString<Resident>(response)
                        } catch (e: Exception) {
                            Log.e("ActionView", "Erreur de parsing : ${e.message}")
                        }
                    },
                    onError = { error ->
                        Log.e("ActionView", "Erreur de récupération du résident : $error")
                    }
                )
            }
        }
    }

    Scaffold(
        modifier = Modifier.background(MaterialTheme.colorScheme.surface),
        topBar = {
            TopAppBar(
                title = {
                },
                modifier = Modifier.background(MaterialTheme.colorScheme.surface),
                navigationIcon = {
                    IconButton(onClick = onCancel) {
                        Icon(
                            painter = painterResource(R.drawable.arrow_back),
                            contentDescription = stringResource(R.string.back_button_description),
                        )
                    }
                },
            )
        },
        containerColor = MaterialTheme.colorScheme.surface
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(innerPadding)
        ) {
            // The header switches to resident data as soon as the resident request decodes; until
            // then it shows the entity fallback.
            if (residentInfo.value != null) {
                val resident = residentInfo.value!!
                // A bed counts as defined only when it is non-null, non-empty and not
                // "unspecified" in any letter case. For example, bed "Unspecified" uses the
                // room-only format, while bed "A" uses the format that shows both bed and room.
                val bedIsDefined =
                    resident.bed?.lowercase(Locale.ROOT) != "unspecified" && resident.bed?.isNotEmpty() == true
                HeaderSection(
                    avatar = resident.computedPhotoUrl,
                    name = "${resident.firstname} ${resident.lastname}",
                    details = if (bedIsDefined) {
                        stringResource(R.string.header_details_format, "${resident.bed}", resident.room)
                    } else {
                        stringResource(R.string.header_room_format, resident.room)
                    }
                )
            } else {
                // When the name is empty, the room number takes its place and the details line
                // stays empty. For example, name "" with room "101" shows "101" and no second
                // line, while name "Ann" with room "101" shows "Ann" above the room text.
                val placeholderName: String = entity.name.ifEmpty { entity.roomNumber.toString() }
                val placeholderDetails: String = if (entity.name.isNotEmpty()) stringResource(R.string.header_room_format, "${entity.roomNumber}") else ""
                HeaderSection(
                    avatar = entity.photoUrl,
                    name = placeholderName,
                    details = placeholderDetails,
                )
            }

            // This runs on every recomposition of the column, so it logs each time the list or
            // header state changes.
            Log.d("ActionView", "Menu items : " + menuItems.value)

            MainContent(
                menuItems = menuItems.value,
                entity = entity
            )
        }
    }
}

@Composable
fun HeaderSection(
    avatar: String,
    name: String,
    details: String,
) {
    // The avatar string is loaded asynchronously by Coil and shown as a 64 dp circle, cropped to
    // fill it, to the left of a bold name above gray details.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.background)
            .padding(horizontal = 8.dp, vertical = 16.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start
    ) {
        AsyncImage(
            model = avatar,
            contentDescription = stringResource(R.string.avatar),
            modifier = Modifier
                .size(64.dp)
                .clip(CircleShape),
            contentScale = ContentScale.Crop,
        )
        Spacer(modifier = Modifier.width(8.dp))
        Column {
            Text(
                text = name,
                fontWeight = FontWeight.Bold,
                fontSize = 16.sp
            )
            Text(
                text = details,
                color = Color.Gray,
                fontSize = 14.sp
            )
        }
    }
}

@Composable
fun MainContent(
    menuItems: List<ActionButtonItem>,
    entity: Entity
) {
    // Both requireNotNull calls throw IllegalArgumentException for a missing id or room number, so
    // row actions can rely on both being present.
    val entityId: String = requireNotNull(entity.id)
    Log.d("ActionView", "Entity details: $entity")
    // Indique quels boutons sont en cours de chargement
    val loadingIds = remember { mutableStateOf(setOf<String>()) }
    val roomNumber = requireNotNull(entity.roomNumber)
    val context = LocalContext.current
    // Null when the composition's context is not itself an Activity; the value is passed on to the
    // row items as is.
    val activity: Activity? = context as? Activity

    // États pour la modale d'appel
    val showCallModal = remember { mutableStateOf(false) }
    val callOptions = remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 8.dp)
    ) {
        // Buttons are laid out three per row; for example, 7 items give rows of 3, 3 and 1, so
        // rows.size is 3.
        val rows = menuItems.chunked(3)
        // The row renderer shares loadingIds, callOptions and showCallModal with this composable,
        // so clicks handled inside a row can open the dialog below.
        val rowItem = ActionRowItem(rows, entity, entityId, context, activity, roomNumber, loadingIds, callOptions, showCallModal)
        items(rows.size, contentType = ItemContentTypeAt(ItemContentTypeNull, rows)) { index -> rowItem(this, index) }
    }

    // Affichage de la modale si besoin
    if (showCallModal.value) {
        // Shown only after handlePhoneCallClick stores more than one option; choosing an option
        // closes the dialog before the call intent starts.
        CallChoiceDialog(
            options = callOptions.value,
            onDismiss = { showCallModal.value = false },
            onSelect = { type, ext ->
                showCallModal.value = false
                launchCall(context, type, ext)
            }
        )
    }
}

// Helper pour lancer l'intent d'appel
private fun launchCall(context: Context, type: String, number: String) {
    try {
        // "intercom" is matched in any letter case and opens a cloudsip URI with ACTION_VIEW;
        // every other type uses ACTION_DIAL, which opens the dialer with the number filled in but
        // does not place the call.
        val intent = if (type.lowercase(Locale.ROOT) == "intercom") {
            Intent(Intent.ACTION_VIEW, Uri.parse("cloudsip://$number"))
        } else {
            Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number"))
        }
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        // ActivityNotFoundException is caught before the general Exception handler, so a missing
        // handler app gets its own message.
        Toast.makeText(context, context.getString(R.string.no_app_to_handle_call), Toast.LENGTH_SHORT).show()
        Log.e("ActionView", "Aucune app pour gérer le schéma: ${e.message}")
    } catch (e: Exception) {
        Toast.makeText(context, context.getString(R.string.error_send_action), Toast.LENGTH_SHORT).show()
        Log.e("ActionView", "Erreur ouverture appel: ${e.message}")
    }
}

// Gestion du clic sur un bouton phone_call
fun handlePhoneCallClick(
    item: ActionButtonItem,
    roomNumber: String,
    entity: Entity,
    loadingIds: MutableState<Set<String>>,
    context: Context,
    callOptions: MutableState<List<Pair<String, String>>>,
    showCallModal: MutableState<Boolean>,
) {
    // A second tap while this button's request is pending returns at once; the id is removed again
    // in both the result and error callbacks, so the button can be used again afterwards.
    if (loadingIds.value.contains(item.id)) return
    loadingIds.value = loadingIds.value + item.id
    // The entity id is sent only for residents; other entity types are looked up by room number
    // alone.
    GroovitRepository.getPhoneCallOptions(
        roomNumber = roomNumber,
        entityId = if (entity.type == EntityType.RESIDENT) entity.id else null,
        onResult = { options ->
            loadingIds.value = loadingIds.value - item.id
            when {
                // No options gives a generic error toast and no dialog.
                options.isEmpty() -> {
                    Toast.makeText(context, context.getString(R.string.error_send_action), Toast.LENGTH_SHORT).show()
                }
                options.size == 1 -> {
                    val (type, ext) = options.first()
                    launchCall(context, type, ext)
                }
                else -> {
                    // The options are stored before the flag is set, so the dialog opens with the
                    // new list.
                    callOptions.value = options
                    showCallModal.value = true
                }
            }
        },
        onError = { err ->
            loadingIds.value = loadingIds.value - item.id
            Log.e("ActionView", "Erreur phone_call: $err")
            Toast.makeText(context, context.getString(R.string.error_send_action), Toast.LENGTH_SHORT).show()
        }
    )
}

/**
 * Unknown names fall back to the same drawable as "clipboard_list", so a new server icon name
 * still shows an icon. Note that "user_absent" maps to the user_round_x drawable.
 */
fun mapIcon(iconName: String): Int {
    return when (iconName) {
        "circle_minus" -> R.drawable.circle_minus
        "phone_call" -> R.drawable.phone_call
        "clipboard_list" -> R.drawable.clipboard_list
        "thermometer" -> R.drawable.thermometer
        "square" -> R.drawable.square
        "user_absent" -> R.drawable.user_round_x
        "door_closed" -> R.drawable.door_closed
        "circle_help" -> R.drawable.circle_help
        "bell" -> R.drawable.bell
        "moon" -> R.drawable.moon
        "tool" -> R.drawable.tool
        "user" -> R.drawable.user
        "check" -> R.drawable.check
        "house" -> R.drawable.house
        "door_opened" -> R.drawable.door_opened
        "lightbulb" -> R.drawable.lightbulb
        "hand_heart" -> R.drawable.hand_heart
        "user_check" -> R.drawable.user_check
        else -> R.drawable.clipboard_list
    }
}

/**
 * apiCall receives the user's device id, code and client number in that order, followed by success
 * and error callbacks. With no logged-in user, nothing is called and no message is shown.
 */
internal fun Activity.performAction(
    roomNumber: String,
    successMessage: String,
    apiCall: (String, String, String, (String) -> Unit, (String) -> Unit) -> Unit
) {
    val user = UserManager.user
    if (user != null) {
        apiCall(
            user.deviceId,
            user.code,
            user.clientNumber,
            { result ->
                Log.d("ActionView", "Action : $result")
                // Posting to the main looper lets the toast and finish() run on the UI thread
                // whichever thread calls back; on success the activity closes, while on error it
                // stays open.
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(this@performAction, successMessage, Toast.LENGTH_SHORT).show()
                    this@performAction.finish()
                }
            },
            { error ->
                Log.e("ActionView", "Action : $error")
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(
                        this@performAction,
                        this@performAction.getString(R.string.error_send_action),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
    }
}

@Preview(showBackground = true, showSystemUi = true)
@Composable
fun ActionViewPreview() {
    val context = LocalContext.current
    // The preference helper is set up with the preview context before ActionView is composed.
    SharedPreferenceHelper.init(context)
    // The preview entity has a non-null id and room number, so the requireNotNull checks in
    // ActionView and MainContent pass, and type RESIDENT takes the resident-fetch branch.
    val prevEntity = Entity(
        "1",
        "John Doe",
        "https://api.dicebear.com/9.x/notionists/png?seed=John",
        EntityType.RESIDENT,
        roomNumber = "101")
    ActionView(
        entity = prevEntity,
        onTimeOut = {},
        onCancel = {},
    )

}
