/*
 * Concrete EntityActivity whose only job is to supply ActionView as content; reading the Entity
 * and applying the theme come from the base class.
 */
package com.zalrolin.healthcall.healthcall.ui.views.action

import androidx.compose.runtime.Composable
import com.zalrolin.healthcall.healthcall.data.model.Entity
import com.zalrolin.healthcall.healthcall.ui.views.EntityActivity

/** The start: shows ActionView for the Entity under "ENTITY"; the timeout and cancel finish it. */
class ActionActivity : EntityActivity() {
    @Composable
    override fun Content(entity: Entity) = ActionView(entity, onTimeOut = { finish() }, onCancel = { finish() })
}
