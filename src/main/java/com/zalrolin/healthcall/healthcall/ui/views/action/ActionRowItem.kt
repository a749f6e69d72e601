/*
 * Renders one row of a lazy action grid as square cards, padded with empty spacers up to three
 * columns. Clicking a card dispatches on the item id. Some ids call GroovitRepository with success
 * and failure handler objects. Others go through performAction on the activity, open the
 * phone-call flow, or start TechListActivity. The shared loadingIds state links these: a request
 * adds the item id before it starts. The handlers then receive the same state. While the id is
 * present, the card is highlighted and its clicks are ignored.
 */
package com.zalrolin.healthcall.healthcall.ui.views.action

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zalrolin.healthcall.healthcall.R
import com.zalrolin.healthcall.healthcall.data.model.ActionButtonItem
import com.zalrolin.healthcall.healthcall.data.model.Entity
import com.zalrolin.healthcall.healthcall.data.model.EntityType
import com.zalrolin.healthcall.healthcall.services.GroovitRepository
import com.zalrolin.healthcall.healthcall.ui.views.plannedTech.TechListActivity
import com.zalrolin.healthcall.healthcall.utils.AppUtils

/**
 * Contenu d'une ligne de la liste d'actions : une carte par action,
 * complétée par des espaces vides jusqu'à trois colonnes.
 * Implémente `(LazyItemScope, Int) -> Unit` directement.
 */
class ActionRowItem(
    private val items: List<List<ActionButtonItem>>,
    private val entity: Entity,
    private val entityId: String,
    private val context: Context,
    private val activity: Activity?,
    private val roomNumber: String,
    private val loadingIds: MutableState<Set<String>>,
    private val callOptions: MutableState<List<Pair<String, String>>>,
    private val showCallModal: MutableState<Boolean>,
) {
    /**
     * Called by the lazy list with its item scope and the row index.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items; each inner list is the content of one row.
        val row = items[index]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            row.forEach { item ->
                val iconResId = mapIcon(item.icon)
                // The parsed active colour becomes the card's background, not an icon tint.
                val iconTint = AppUtils.parseColor(item.activeColor)
                // A card counts as busy when it is disabled or its id is in the shared loading
                // set. This one flag drives both the highlight and the click guard.
                val isItemLoading = item.disabled || loadingIds.value.contains(item.id)
                // The lambda is rebuilt only when a listed key changes. loadingIds, callOptions
                // and showCallModal are not keys, but they are read through .value at click time.
                val onClick = remember(isItemLoading, item, entity, entityId, context, activity, roomNumber) {
                    {
                        // Ignoring clicks while busy stops a second request for the same item from
                        // starting.
                        if (!isItemLoading) {
                            // The backup, handling, door and light actions use activity?, so they
                            // do nothing when activity is null. Unknown ids are only logged.
                            when (item.id) {
                                "absence" -> {
                                    // Absence is handled only for residents; for other entity
                                    // types the click has no effect.
                                    if (entity.type == EntityType.RESIDENT) {
                                        // Adding the id to a Set is idempotent.
                                        loadingIds.value = loadingIds.value + item.id
                                        GroovitRepository.getResidentById(
                                            entityId,
                                            AbsenceSentHandler(item, activity, roomNumber, context, loadingIds, entityId),
                                            ResidentLookupErrorHandler(item, context, loadingIds)
                                        )
                                    }
                                }
                                "backup"      -> activity?.performAction(roomNumber, context.getString(R.string.action_backup_sent), NeedBackupRequest(roomNumber))
                                "handling"    -> activity?.performAction(roomNumber, context.getString(R.string.action_handling_sent), HandlingRequest(roomNumber))
                                "door"        -> activity?.performAction(roomNumber, context.getString(R.string.action_door_sent), SwitchDoorRequest(roomNumber))
                                "light"       -> activity?.performAction(roomNumber, context.getString(R.string.action_light_sent), SwitchLightRequest(roomNumber))
                                "enactment"   -> {
                                    // Unlike absence and roadmap, enactment runs for any entity
                                    // type and is looked up by room number.
                                    loadingIds.value = loadingIds.value + item.id
                                    GroovitRepository.getEnactmentList(
                                        roomNumber,
                                        PossibleActionsHandler(entityId, item, context, entity, activity, loadingIds),
                                        CallRetrievalFailureHandler(item, context, loadingIds)
                                    )
                                }
                                "phonecall"   -> handlePhoneCallClick(item, roomNumber, entity, loadingIds, context, callOptions, showCallModal)
                                "roadmap"     -> {
                                    if (entity.type == EntityType.RESIDENT) {
                                        loadingIds.value = loadingIds.value + item.id
                                        GroovitRepository.getResidentById(
                                            entityId,
                                            CareListLauncher(context, item, entity, loadingIds),
                                            ResidentLookupFailureHandler(context, item, loadingIds)
                                        )
                                    }
                                }
                                "maintenance" -> Intent(context, TechListActivity::class.java).also { intent ->
                                    intent.putExtra("ENTITY", entity)
                                    // Maintenance marks nothing as loading, so repeated clicks can
                                    // start the screen more than once.
                                    context.startActivity(intent)
                                }
                                else -> Log.e("Action Menu Item", "Action inconnue : ${item.id}")
                            }
                        }
                    }
                }
                // weight(1f) with aspectRatio(1f) gives every slot an equal square share of the
                // row.
                ActionCard(
                    id         = item.id,
                    iconRes    = iconResId,
                    label      = item.label,
                    count      = item.count,
                    backgroundColor = iconTint,
                    contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    disabled   = item.disabled,
                    highlighted = isItemLoading,
                    modifier   = Modifier.weight(1f).aspectRatio(1f),
                    onClick    = onClick,
                )
            }
            // Padding keeps columns aligned across rows. For example, a two-item row gets one
            // spacer, so each card takes a third of the width. With three or more items, repeat
            // gets zero or a negative count and adds nothing.
            repeat(3 - row.size) { Spacer(Modifier.weight(1f).aspectRatio(1f)) }
        }
    }
}
