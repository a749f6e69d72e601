/*
 * Wraps a titled section in a full-width Material card: the title comes first in a Column padded
 * by 16 dp, and the caller's content lambda runs in that same ColumnScope, so its children stack
 * below the title.
 */
package com.zalrolin.healthcall.healthcall.ui.views.maintenance

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** One permission or capability check and whether the app has it. */
data class PermissionDiagnostic(val label: String, val technicalName: String, val granted: Boolean)

@Composable
fun MaintenanceCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            // Only the title is styled here; the content chooses its own styles.
            Text(title, style = MaterialTheme.typography.titleMedium)
            content()
        }
    }
}
