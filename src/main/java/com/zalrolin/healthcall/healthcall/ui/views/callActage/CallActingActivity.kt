package com.zalrolin.healthcall.healthcall.ui.views.callActage

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.zalrolin.healthcall.healthcall.data.model.ActageItem
import com.zalrolin.healthcall.healthcall.data.model.Call
import com.zalrolin.healthcall.healthcall.data.model.Entity
import com.zalrolin.healthcall.healthcall.data.model.getPhotoInputType
import com.zalrolin.healthcall.healthcall.ui.theme.HealthcallTheme
import com.zalrolin.healthcall.healthcall.utils.AppUtils

/**
 * Classe CallActingActivity - Gère l'affichage des actions à effectuer
 * pendant un appel médical.
 */
class CallActingActivity : ComponentActivity() {

    companion object {
        /**
         * Lance l'activité en transmettant le call et la liste des actions à effectuer
         * @param context le contexte d'exécution
         * @param call le call en cours
         * @param actionList la liste des actions à effectuer
         * @param selectedResident un résident pré-sélectionné, optionnel
         */
        fun startActivity(
            context: Context,
            call: Call,
            actionList: List<ActageItem>,
            selectedResident: Entity? = null
        ) {
            // These extra keys must match the ones read in onCreate; a mismatch makes that value
            // arrive as null.
            val intent = Intent(context, CallActingActivity::class.java)
            intent.putExtra("CALL", call)
            // Copied into an ArrayList because this method only accepts ArrayList; every
            // ActageItem must be Parcelable.
            intent.putParcelableArrayListExtra("ACTION_LIST", ArrayList(actionList))
            // The extra is left out when no resident is given, so onCreate reads null.
            selectedResident?.let { intent.putExtra("SELECTED_RESIDENT", it)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Récupération du call transmis via l'intent
        @Suppress("DEPRECATION")
        val call: Call? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            // API 33 and later use the typed overload; older versions use the untyped call, hence
            // the deprecation suppression.
            intent.getParcelableExtra(
                "CALL",
                Call::class.java
            )
        else
            intent.getParcelableExtra("CALL")

        // Récupération des Actage items transmis via l'intent
        @Suppress("DEPRECATION")
        val actionList: List<ActageItem> = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            intent.getParcelableArrayListExtra(
                "ACTION_LIST",
                ActageItem::class.java
            )
        else
            intent.getParcelableArrayListExtra("ACTION_LIST")) ?: emptyList<ActageItem>()

        // Récupération d'un éventuel résident pré-sélectionné
        @Suppress("DEPRECATION")
        val preSelectedResident: Entity? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            intent.getParcelableExtra("SELECTED_RESIDENT", Entity::class.java)
        else
            intent.getParcelableExtra<Entity>("SELECTED_RESIDENT")

        // Log de debug des Actage reçus
        val debugList = actionList.joinToString(" | ") {
            "name='${it.displayName}', needsComment=${it.needsComment}, photoType=${it.getPhotoInputType()}, audio=${it.audio}"
        }
        // Every item is joined into one line, so the log grows with the list; an empty list logs
        // size 0.
        Log.d("CallActingActivity", "Received Actage (${actionList.size}): $debugList")

        setContent {
            HealthcallTheme(AppUtils.isDarkMode(this@CallActingActivity)) {
                // Without a call extra no view is composed and the activity stays open with an
                // empty screen.
                call?.let {
                    // Affichage de la vue avec la liste des actions
                    CallActageView(
                        it,
                        actionList,
                        { finish() },
                        preSelectedResident
                    )
                }
            }
        }
    }
}
