/*
 * Holds a remote APK release's version, download URL and optional SHA-256 digest.
 */
package ru.renrolor.app.update

import kotlinx.serialization.Serializable

/**
 * When decoded input omits apkUrl or sha256, these defaults apply.
 */
@Serializable
data class RemoteApkInfo(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String = "https://chat.example/downloads/app.apk",
    val sha256: String? = null
)
