/*
 * Registers ComponentActivity with Robolectric's package manager before each test, so
 * createComposeRule can launch it.
 */
package com.zalrolin.healthcall.healthcall

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider.getApplicationContext
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf

/** Rule (order 0) making createComposeRule's ComponentActivity, which no manifest here declares, resolvable. */
val componentActivity = TestRule { base, _ ->
    object : Statement() {
        override fun evaluate() {
            val app = getApplicationContext<android.app.Application>()
            // This must happen before base.evaluate, where the compose rule launches the activity.
            // Adding it only if absent keeps repeated runs harmless.
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
            base.evaluate()
        }
    }
}
