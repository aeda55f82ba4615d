/*
 * Outcome of an update check: either up to date, or carrying the remote APK info to offer.
 */
package ru.renrolor.app.update

sealed class UpdateStatus {
    data class UpToDate(
        val currentName: String,
        val currentCode: Int,
        val latestName: String,
    ) : UpdateStatus()

    data class Available(
        val remote: RemoteApkInfo,
        val currentName: String,
        val currentCode: Int,
    ) : UpdateStatus()
}
