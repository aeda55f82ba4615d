/*
 * Shows the user's own public ID as a QR image with a share action, and returns a scan action that
 * opens the camera scanner and hands back a parsed public ID. MyQrDialog builds the bitmap once
 * per publicId; on share, shareQrBitmap writes it as a PNG into the cache and sends it through a
 * chooser. rememberQrScanLauncher pairs two activity-result launchers: the returned lambda checks
 * the camera permission first and asks for it if needed, and either path starts the scanner with
 * buildScanOptions. The label lambdas are composable slots passed to the dialog's buttons and
 * title.
 */
package ru.renrolor.app.ui.components

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import java.io.File
import ru.renrolor.app.qr.QrIdentity

@Composable
fun MyQrDialog(publicId: String, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // Keyed on publicId, so the bitmap is rebuilt only when the ID changes, not on every
    // recomposition. Any exception from QrIdentity.createBitmap becomes null, which disables
    // sharing and shows the fallback text below.
    val bitmap = remember(publicId) {
        runCatching { QrIdentity.createBitmap(publicId) }.getOrNull()
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            myQrTitle()
        },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                if (bitmap != null) {
                    Image(
                        bitmap = bitmap.asImageBitmap(),
                        contentDescription = "QR code",
                        modifier = Modifier.size(240.dp),
                    )
                } else {
                    Text("Не удалось создать QR-код")
                }
                // The ID is shown as text even when the bitmap failed, so it can still be read
                // manually.
                Text(
                    publicId,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(
                    "Покажи этот код собеседнику — он сможет добавить тебя сканированием.",
                    modifier = Modifier.padding(horizontal = 4.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        },
        confirmButton = {
            TextButton(
                enabled = bitmap != null,
                onClick = {
                    if (bitmap == null) {
                        Toast.makeText(context, "QR недоступен", Toast.LENGTH_SHORT).show()
                    } else {
                        // Writing the file, resolving the URI or starting the chooser can each
                        // throw; runCatching turns any of these into a toast instead of a crash.
                        runCatching { context.shareQrBitmap(publicId, bitmap) }
                            .onFailure {
                                Toast.makeText(context, "Не удалось поделиться", Toast.LENGTH_SHORT).show()
                            }
                    }
                },
            ) {
                shareButtonLabel()
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = closeButtonLabel)
        },
    )
}

/**
 * Registers both launchers during composition and returns a plain lambda for click handlers. Null
 * or blank scan results, such as when the user backs out of the scanner, are ignored silently.
 * Non-blank text that QrIdentity.parsePublicId rejects shows a toast, and only a parsed ID reaches
 * onPublicIdScanned.
 */
@Composable
fun rememberQrScanLauncher(onPublicIdScanned: (String) -> Unit): () -> Unit {
    val context = LocalContext.current
    val scanLauncher = rememberLauncherForActivityResult(ScanContract()) { result ->
        result.contents?.takeIf { it.isNotBlank() }?.let { contents ->
            val publicId = QrIdentity.parsePublicId(contents)
            if (publicId == null) {
                Toast.makeText(context, "Это не QR-код LR CHAT", Toast.LENGTH_SHORT).show()
            } else {
                onPublicIdScanned(publicId)
            }
        }
    }
    // Used only when the permission is missing; once it is granted, the scan starts immediately
    // without a second tap.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) {
            scanLauncher.launch(buildScanOptions())
        } else {
            Toast.makeText(context, "Нужен доступ к камере", Toast.LENGTH_SHORT).show()
        }
    }

    return {
        // Checked on each call, since the user can grant or revoke the permission between calls.
        val hasCamera = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.CAMERA,
        ) == PackageManager.PERMISSION_GRANTED
        if (hasCamera) {
            scanLauncher.launch(buildScanOptions())
        } else {
            permissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }
}

/**
 * A fresh options object is built for each launch.
 */
private fun buildScanOptions(): ScanOptions = ScanOptions().apply {
    setDesiredBarcodeFormats(ScanOptions.QR_CODE)
    setPrompt("Наведи камеру на QR-код LR CHAT")
    setBeepEnabled(false)
    setOrientationLocked(true)
    setBarcodeImageEnabled(false)
}

private fun Context.shareQrBitmap(publicId: String, bitmap: Bitmap) {
    // The file name contains publicId, so sharing the same ID again overwrites one file, while
    // different IDs leave separate files.
    val directory = File(cacheDir, "share").apply { mkdirs() }
    val imageFile = File(directory, "renrolor-qr-$publicId.png")
    // use closes the stream even if compress throws; PNG is lossless, so the quality value 100 has
    // no effect.
    imageFile.outputStream().use { output ->
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
    }

    // The authority must match a FileProvider declared for this app whose paths cover the share
    // directory under the cache. Otherwise getUriForFile throws, and the dialog reports a share
    // failure.
    val uri = FileProvider.getUriForFile(
        this,
        "$packageName.fileprovider",
        imageFile,
    )
    // The image goes in EXTRA_STREAM, and the ID plus the QrIdentity payload go in EXTRA_TEXT, so
    // targets that accept only text still get the ID.
    val shareIntent = Intent(Intent.ACTION_SEND).apply {
        type = "image/png"
        putExtra(Intent.EXTRA_STREAM, uri)
        putExtra(
            Intent.EXTRA_TEXT,
            "Мой QR-код LR CHAT\nPublic ID: $publicId\n${QrIdentity.payloadForPublicId(publicId)}",
        )
        // Lets the receiving app read the content URI without any permission of its own on the
        // provider.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    startActivity(Intent.createChooser(shareIntent, "Поделиться QR-кодом"))
}

/**
 * Typed as RowScope content, so these can be passed straight to TextButton.
 */
val shareButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Поделиться")
}

val closeButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Закрыть")
}

val myQrTitle: @Composable () -> Unit = {
    Text("Мой QR-код")
}
