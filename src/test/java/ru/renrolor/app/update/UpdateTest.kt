/*
 * Drives the app's update flow against the test server, whose offered version `offer` can change
 * through `/_test/update`. The first test goes through the settings view model: download, a
 * permission request while installs are refused, then an install intent for the verified file. The
 * second test calls the checker directly for progress, checksum refusal and the up-to-date answer.
 * It restores the server's original offer in `finally`, so later tests still see a newer version.
 */
package ru.renrolor.app.update

import android.content.Intent
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.renrolor.app.network.ApiFactory
import ru.renrolor.app.testing.awaitTrue
import ru.renrolor.app.testing.context
import ru.renrolor.app.testing.freshApp
import ru.renrolor.app.ui.UiGraph

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    /** Has the stand-in server offer another version. */
    private fun offer(versionCode: Int, versionName: String) {
        val body = """{"versionCode":$versionCode,"versionName":"$versionName"}""".toRequestBody("application/json".toMediaType())
        // The `!!` fails unless a server override is set; resolving an absolute path replaces any
        // path the base URL has.
        val url = ApiFactory.serverOverride()!!.toHttpUrl().resolve("/_test/update")!!
        OkHttpClient().newCall(Request.Builder().url(url).post(body).build()).execute().use { check(it.isSuccessful) }
    }

    /**
     * The cast throws unless the server offers a version newer than the installed one, so every
     * caller relies on that offer being in place.
     */
    private fun available(checker: AppUpdateChecker) =
        (runBlocking { checker.checkStatus() }.getOrThrow() as UpdateStatus.Available).remote

    @Test
    fun settingsFindDownloadAndInstallTheNewerVersionOnceInstallsAreAllowed() {
        freshApp()
        val packages = shadowOf(context.packageManager)
        // With installs refused, the flow should stop at the permission request; progress at 100
        // shows the download finished before it asked.
        packages.setCanRequestPackageInstalls(false)
        val vm = UiGraph.settingsViewModel()
        var askedForPermission = false
        var install: Intent? = null
        vm.checkForUpdates({ askedForPermission = true }, { install = it })
        awaitTrue(message = "install permission asked") { askedForPermission }
        assertEquals(100, vm.uiState.value.updateProgress)

        packages.setCanRequestPackageInstalls(true)
        // `install` is read right after this call, so the install intent must be handed over
        // before the call returns.
        vm.continueInstallAfterPermission({}, { install = it })
        val intent = install!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The URI names the downloaded APK, whose digest is the manifest's.
        val remote = available(UiGraph.appUpdateChecker())
        // The file name carries the offered versionCode, e.g. 42 gives `update-42.apk` under the
        // cache's `share` directory.
        assertEquals("content://ru.renrolor.app.fileprovider/share/update-${remote.versionCode}.apk", intent.data.toString())
        val bytes = File(context.cacheDir, "share/update-${remote.versionCode}.apk").readBytes()
        // Each digest byte goes through `toHex` and the pieces are joined, giving the
        // lowercase-or-not form the manifest's `sha256` must match exactly.
        assertEquals(remote.sha256, MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { AppUpdateChecker.toHex(it) })
    }

    @Test
    fun downloadReportsProgressRefusesAWrongChecksumAndNoNewerVersionIsUpToDate() {
        freshApp()
        val checker = UiGraph.appUpdateChecker()
        val remote = available(checker)
        val progress = mutableListOf<Int>()
        val file = runBlocking { checker.downloadApk(remote) { progress += it } }.getOrThrow()
        assertEquals(100, progress.last())

        // A digest that cannot match the download must end in a failed Result, not an exception.
        val refused = runBlocking { checker.downloadApk(remote.copy(sha256 = "0".repeat(64))) }
        assertEquals("Контрольная сумма обновления не совпала", refused.exceptionOrNull()?.message)
        // The refused download also leaves no file at the path of the earlier good one.
        assertFalse(file.exists())

        try {
            // Offering the installed versionCode means nothing newer is available.
            offer(checker.currentVersionCode(), "0.1.20")
            assertEquals(UpdateStatus.UpToDate("0.1.20", 21, "0.1.20"), runBlocking { checker.checkStatus() }.getOrThrow())
        } finally {
            offer(remote.versionCode, remote.versionName)
        }
    }
}
