/*
 * Shows a maintenance screen that lists each permission in the app's manifest plus three
 * capabilities that are not manifest permissions, and marks each one granted or denied.
 * readPermissionDiagnostics builds the list from PackageManager and a few system checks.
 * AppPermissionsScreen keeps that list in remembered state and rebuilds it when Refresh is
 * pressed. It renders manifest entries first and "special:" entries after them, each through
 * PermissionDiagnosticCard. Values are read when the screen is first composed and then only on
 * Refresh, so a change made on the system settings page is not shown until then.
 */
package com.zalrolin.healthcall.healthcall.ui.views.maintenance

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.nfc.NfcAdapter
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zalrolin.healthcall.healthcall.R

@Composable
fun AppPermissionsScreen(
    onBack: () -> Unit
) {
    val context = LocalContext.current
    // remember keeps the list across recompositions without querying PackageManager again.
    // Assigning permissions.value is what makes the list recompose with fresh data.
    val permissions = remember { mutableStateOf(readPermissionDiagnostics(context)) }
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .widthIn(max = 900.dp)
                    .padding(horizontal = 20.dp, vertical = 16.dp)
            ) {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) gives the title column all the leftover width, so the back
                    // TextButton keeps its natural size at the right edge.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = stringResource(R.string.maintenance_permissions),
                            style = MaterialTheme.typography.headlineMedium
                        )
                        Text(
                            text = stringResource(R.string.maintenance_permissions_description),
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                    TextButton(onClick = onBack) { Text(stringResource(R.string.back_button_description)) }
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    OutlinedButton(
                        modifier = Modifier.weight(1f),
                        onClick = { permissions.value = readPermissionDiagnostics(context) }
                    ) { Text(stringResource(R.string.maintenance_refresh)) }
                    // Opens the system app-details page for this package through a "package:" URI.
                    // No result is read back, so the list stays as it was until Refresh is
                    // pressed.
                    Button(
                        modifier = Modifier.weight(1f),
                        onClick = {
                            context.startActivity(
                                Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:${context.packageName}")
                                )
                            )
                        }
                    ) { Text(stringResource(R.string.maintenance_open_settings)) }
                }
                // weight(1f) gives the list the height left between the button row and the bottom
                // back button, so the bottom button stays on screen and the list scrolls instead.
                LazyColumn(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    item {  }
                    // This pass and the one below use the same "special:" prefix test with
                    // opposite outcomes, so every entry appears in exactly one of the two groups.
                    permissions.value.filterNot { it.technicalName.startsWith("special:") }.forEach { permission ->
                        item(key = permission.technicalName) {
                            PermissionDiagnosticCard(permission)
                        }
                    }
                    item {  }
                    permissions.value.filter { it.technicalName.startsWith("special:") }.forEach { permission ->
                        item(key = permission.technicalName) {
                            PermissionDiagnosticCard(permission)
                        }
                    }
                }
                OutlinedButton(onClick = onBack, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.back_button_description)) }
            }
        }
    }
}

@Composable
private fun PermissionDiagnosticCard(diagnostic: PermissionDiagnostic) {
    // The readable label is the card title, and the raw technical name goes underneath so the
    // exact permission string can still be identified.
    MaintenanceCard(title = diagnostic.label) {
        Text(
            text = diagnostic.technicalName,
            style = MaterialTheme.typography.bodySmall
        )
        Spacer(Modifier.height(4.dp))
        // The single granted flag picks both the text and its colour: the primary colour for
        // granted and the error colour for denied.
        Text(
            text = stringResource(
                if (diagnostic.granted) R.string.maintenance_permission_granted
                else R.string.maintenance_permission_denied
            ),
            style = MaterialTheme.typography.titleSmall,
            color = if (diagnostic.granted) MaterialTheme.colorScheme.primary
            else MaterialTheme.colorScheme.error
        )
    }
}

private fun readPermissionDiagnostics(context: Context): List<PermissionDiagnostic> {
    // From API 33 (TIRAMISU) onward, the overload that takes PackageInfoFlags is used. Older
    // versions only have the int overload, which is deprecated on newer SDKs, hence the
    // suppression.
    val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        context.packageManager.getPackageInfo(
            context.packageName,
            PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS.toLong())
        )
    } else {
        @Suppress("DEPRECATION")
        context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
    }
    // Both arrays can be null when nothing is requested, and orEmpty and the empty IntArray turn
    // that into an empty list instead of a crash. The flags array is read by the same index as the
    // names array.
    val permissionNames = packageInfo.requestedPermissions.orEmpty()
    val permissionFlags = packageInfo.requestedPermissionsFlags ?: IntArray(0)
    // Dropping duplicates matters here: technicalName becomes the LazyColumn item key, and Compose
    // throws on duplicate keys. Each name keeps its own index into the flags.
    val manifestDiagnostics = permissionNames.withIndex().distinctBy { it.value }.map { (index, permissionName) ->
        val flags = permissionFlags.getOrNull(index) ?: 0
        // The granted bit is masked out of the flags word, so other bits set alongside it do not
        // matter. A missing flags entry defaults to 0 and falls through to checkSelfPermission.
        // Either source reporting granted is enough.
        val isGrantedAtInstall = flags and PackageInfo.REQUESTED_PERMISSION_GRANTED != 0
        // For example, "android.permission.READ_PHONE_STATE" gets the label "READ PHONE STATE".
        // Names in other namespaces keep their full prefix but still have underscores replaced
        // with spaces.
        PermissionDiagnostic(
            label = permissionName.removePrefix("android.permission.").replace('_', ' '),
            technicalName = permissionName,
            granted = isGrantedAtInstall ||
                context.checkSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED
        )
    }
    // Capabilities that are not regular manifest permissions, tagged with the "special:" prefix
    val powerManager = context.getSystemService(PowerManager::class.java)
    // Each check runs at the moment the list is built. A null PowerManager, or a device with no
    // NFC adapter, gives false through the == true comparison instead of throwing.
    val specialDiagnostics = listOf(
        PermissionDiagnostic(
            label = context.getString(R.string.maintenance_permission_write_settings),
            technicalName = "special: Settings.System.canWrite",
            granted = Settings.System.canWrite(context)
        ),
        PermissionDiagnostic(
            label = context.getString(R.string.maintenance_permission_ignore_battery),
            technicalName = "special: PowerManager.isIgnoringBatteryOptimizations",
            granted = powerManager?.isIgnoringBatteryOptimizations(context.packageName) == true
        ),
        PermissionDiagnostic(
            label = context.getString(R.string.maintenance_permission_nfc_available),
            technicalName = "special: NfcAdapter enabled",
            granted = NfcAdapter.getDefaultAdapter(context)?.isEnabled == true
        )
    )
    // Manifest entries come first, followed by the three special ones in fixed order. The screen
    // splits them by prefix anyway, so this order only matters within each group.
    return manifestDiagnostics + specialDiagnostics
}
