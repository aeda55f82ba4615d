package ru.renrolor.app.ui.screens

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import ru.renrolor.app.auth.BiometricUnlockHelper
import ru.renrolor.app.ui.UiGraph
import ru.renrolor.app.ui.components.BrandWordmark
import ru.renrolor.app.ui.components.SecurePinKeyboard

/**
 * Registration with a profile name, or, when a local PIN is set, unlock by PIN or biometrics.
 * A long hold on the biometric button wipes silently with the stored panic PIN.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun AuthScreen(onSuccess: () -> Unit) {
    val vm = remember { UiGraph.authViewModel() }
    val state by vm.uiState.collectAsState()
    val context = LocalContext.current
    val activity = context as? FragmentActivity
    val biometricReady = remember { BiometricUnlockHelper.isBiometricReady(BiometricManager.from(context)) }
    var name by remember { mutableStateOf("") }
    var pin by remember { mutableStateOf("") }

    LaunchedEffect(state.authenticated) {
        if (state.authenticated) onSuccess()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        BrandWordmark(fontSize = 28.sp)
        // After a panic wipe no local PIN is left, so the registration form shows.
        if (state.localPinEnabled && !state.panicWipeCompleted) {
            SecurePinKeyboard(pin, { pin = it })
            Button(
                onClick = { vm.unlockExistingSessionWithPin(pin) },
                enabled = !state.isLoading,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("Войти по PIN")
            }
            if (state.biometricAvailable && biometricReady && activity != null) {
                Surface(
                    shape = CircleShape,
                    color = MaterialTheme.colorScheme.primaryContainer,
                    modifier = Modifier
                        .size(64.dp)
                        .combinedClickable(
                            enabled = !state.isLoading,
                            onClick = { showBiometricPrompt(activity) { vm.unlockExistingSessionWithBiometric() } },
                            onLongClick = { vm.silentPanicWipeFromBiometricHold() },
                        ),
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        Icon(Icons.Filled.Fingerprint, contentDescription = "Войти по биометрии", modifier = Modifier.size(36.dp))
                    }
                }
            }
        } else {
            TextField(
                value = name,
                onValueChange = { name = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Имя профиля") },
                singleLine = true,
            )
            Button(
                onClick = { vm.unlockAndLogin(name) },
                enabled = !state.isLoading,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("Войти")
            }
        }
        val error = state.errorMessage
        if (error != null) {
            Text(error, color = Color(0xFFB91C1C))
        }
    }
}

private fun showBiometricPrompt(activity: FragmentActivity, onSuccess: () -> Unit) {
    val prompt = BiometricPrompt(
        activity,
        ContextCompat.getMainExecutor(activity),
        object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                onSuccess()
            }
        },
    )
    prompt.authenticate(
        BiometricPrompt.PromptInfo.Builder()
            .setTitle("Вход по биометрии")
            .setNegativeButtonText("Отмена")
            .build()
    )
}
