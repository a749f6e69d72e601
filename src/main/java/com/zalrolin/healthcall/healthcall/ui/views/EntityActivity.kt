/*
 * Base Activity for entity screens: it reads the Entity from its Intent once in onCreate and hands
 * it to the subclass's Content inside the theme.
 */
package com.zalrolin.healthcall.healthcall.ui.views

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.core.content.IntentCompat
import com.zalrolin.healthcall.healthcall.data.model.Entity
import com.zalrolin.healthcall.healthcall.helpers.SharedPreferenceHelper
import com.zalrolin.healthcall.healthcall.ui.theme.HealthcallTheme
import com.zalrolin.healthcall.healthcall.utils.AppUtils

/** An Activity showing the Entity under "ENTITY" in HealthcallTheme; without one it shows nothing. */
abstract class EntityActivity : ComponentActivity() {
    @Composable
    protected abstract fun Content(entity: Entity)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Done first so that any reads of the user or base address made by Content find the
        // preferences.
        SharedPreferenceHelper.init(this)
        // IntentCompat reads the Parcelable across Android versions; a missing or wrong-typed
        // extra gives null.
        val entity = IntentCompat.getParcelableExtra(intent, "ENTITY", Entity::class.java)
        setContent {
            HealthcallTheme(AppUtils.isDarkMode(this)) {
                entity?.let { Content(it) }
            }
        }
    }
}
