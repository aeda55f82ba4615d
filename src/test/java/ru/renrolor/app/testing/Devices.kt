package ru.renrolor.app.testing

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.io.Closeable
import java.io.File
import java.util.Base64
import kotlin.reflect.KFunction
import kotlin.reflect.jvm.javaMethod
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.renrolor.app.crypto.DeviceKeyManager
import ru.renrolor.app.ui.UiGraph
import ru.renrolor.stubs.keystore.AndroidKeyStoreStandIn

/*
 * Devices for the tests. The app keeps one identity, database and session per process, so a
 * second device is a second JVM running the same classes under Robolectric (SecondDeviceHost),
 * driven line by line: each line names a function and its String arguments, the host runs it
 * and answers with its result. Functions that both devices run live in the test files, so a test
 * reads `peer.call(::register, "Bob")` for device B and `register("Alice")` for device A.
 */

val context: Context get() = ApplicationProvider.getApplicationContext()

/** Runs the main looper until [condition] holds; fails after [timeoutMs]. */
fun awaitTrue(timeoutMs: Long = 20_000, message: String = "condition", condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < deadline) { "timed out waiting for $message" }
        Thread.sleep(50)
    }
}

/**
 * The app as a fresh install on this device: the stand-in key store as the device has it, no
 * identity key, and a new container for this test's context (the previous one stops its sync).
 */
fun freshApp(): String {
    AndroidKeyStoreStandIn.install()
    val field = UiGraph::class.java.getDeclaredField("container").apply { isAccessible = true }
    (field.get(UiGraph) as ru.renrolor.app.core.AppContainer?)?.chatRepository?.stopRealtime()
    field.set(UiGraph, null)
    DeviceKeyManager().deleteIdentityKey()
    UiGraph.init(context)
    return "ok"
}

/**
 * Registers [name] as the auth screen does (AuthViewModel.unlockAndLogin) and bootstraps as the
 * app does after it; answers "userIdHash publicId".
 */
fun register(name: String): String {
    freshApp()
    val vm = UiGraph.authViewModel()
    vm.unlockAndLogin(name)
    awaitTrue(message = "login of $name") { vm.uiState.value.authenticated || vm.uiState.value.errorMessage != null }
    val state = vm.uiState.value
    check(state.authenticated) { "login failed: ${state.errorMessage}" }
    runBlocking { UiGraph.bootstrapAfterUnlock() }
    return "${state.userIdHash} ${state.publicId}"
}

/** Device B: a second JVM on the same classes and the same server. */
class SecondDevice : Closeable {
    private val process = ProcessBuilder(
        File(System.getProperty("java.home"), "bin/java").path,
        "-cp", System.getProperty("java.class.path"),
        "-Xmx1500m",
        "-Drobolectric.usePreinstrumentedJars=false",
        "-Drenrolor.server=" + System.getProperty("renrolor.server", ""),
        "org.junit.runner.JUnitCore", SecondDeviceHost::class.java.name,
    ).redirectError(ProcessBuilder.Redirect.INHERIT).start()
    private val input = process.inputStream.bufferedReader()
    private val output = process.outputStream.bufferedWriter()

    /** Runs [function] (a top-level function or a member of an object) on device B. */
    fun call(function: KFunction<*>, vararg args: String): String {
        val method = requireNotNull(function.javaMethod)
        val line = (listOf(method.declaringClass.name, method.name) + args.map { encode(it) }).joinToString("\t")
        output.write(line + "\n")
        output.flush()
        while (true) {
            // Called on the main thread, this device's main looper keeps running while B works, so
            // jobs launched here go on
            val onMain = Looper.myLooper() == Looper.getMainLooper()
            while (onMain && !input.ready() && process.isAlive) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
            val reply = input.readLine() ?: error("second device stopped")
            // JUnitCore's own progress dots may share the line
            if (MARK !in reply) continue
            val (status, body) = reply.substringAfter(MARK).split("\t", limit = 2)
            if (status == "ok") return decode(body)
            throw AssertionError("on the second device: " + decode(body))
        }
    }

    override fun close() {
        output.close()
        if (!process.waitFor(10, java.util.concurrent.TimeUnit.SECONDS)) process.destroyForcibly()
    }

    companion object {
        const val MARK = "\u0001device "
        fun encode(text: String): String = Base64.getEncoder().encodeToString(text.toByteArray())
        fun decode(text: String): String = String(Base64.getDecoder().decode(text))
    }
}

/** Serves SecondDevice's calls; surefire doesn't pick it up as a test (no Test in its name). */
@RunWith(RobolectricTestRunner::class)
class SecondDeviceHost {
    @Test
    fun serve() {
        val commands = System.`in`.bufferedReader()
        while (true) {
            val parts = (commands.readLine() ?: return).split("\t")
            val type = Class.forName(parts[0])
            val method = type.methods.single { it.name == parts[1] && it.parameterCount == parts.size - 2 }
            val receiver = if (java.lang.reflect.Modifier.isStatic(method.modifiers)) null else type.getField("INSTANCE").get(null)
            val reply = runCatching { method.invoke(receiver, *parts.drop(2).map { SecondDevice.decode(it) }.toTypedArray()) }
                .fold({ "ok\t" + SecondDevice.encode(it.toString()) }, { "err\t" + SecondDevice.encode((it.cause ?: it).stackTraceToString()) })
            println(SecondDevice.MARK + reply)
        }
    }
}
