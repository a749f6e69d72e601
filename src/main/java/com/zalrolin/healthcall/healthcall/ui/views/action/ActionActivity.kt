package com.zalrolin.healthcall.healthcall.ui.views.action

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.core.content.IntentCompat
import com.zalrolin.healthcall.healthcall.data.model.Entity
import com.zalrolin.healthcall.healthcall.helpers.SharedPreferenceHelper
import com.zalrolin.healthcall.healthcall.ui.theme.HealthcallTheme
import com.zalrolin.healthcall.healthcall.utils.AppUtils

/** The start: shows ActionView for the Entity under "ENTITY"; the timeout and cancel finish it. */
class ActionActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SharedPreferenceHelper.init(this)
        val entity = IntentCompat.getParcelableExtra(intent, "ENTITY", Entity::class.java)
        setContent {
            HealthcallTheme(AppUtils.isDarkMode(this)) {
                entity?.let { ActionView(it, onTimeOut = { finish() }, onCancel = { finish() }) }
            }
        }
    }
}
