package ru.renrolor.app.qr

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/** What a profile QR code holds: this app's prefix and the Public ID. */
object QrIdentity {
    private const val PREFIX = "renrolor:"
    private const val SIZE_PX = 512
    private val PUBLIC_ID = Regex("[A-Z0-9]{9}")

    fun payloadForPublicId(publicId: String): String = PREFIX + publicId

    /** The Public ID from a scanned text: this app's payload or a bare Public ID; null for anything else. */
    fun parsePublicId(contents: String): String? {
        val text = contents.trim()
        val id = if (text.startsWith(PREFIX)) text.removePrefix(PREFIX) else text
        return id.takeIf { PUBLIC_ID.matches(it) }
    }

    fun createBitmap(publicId: String): Bitmap {
        val matrix = QRCodeWriter().encode(
            payloadForPublicId(publicId),
            BarcodeFormat.QR_CODE,
            SIZE_PX,
            SIZE_PX,
            mapOf(EncodeHintType.MARGIN to 1),
        )
        val pixels = IntArray(matrix.width * matrix.height) { i ->
            if (matrix.get(i % matrix.width, i / matrix.width)) Color.BLACK else Color.WHITE
        }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }
}
