/*
 * Renders the two-step chat PIN entry. The prompt and the SecurePinKeyboard both read enableStep,
 * and every keystroke goes through onPinTextChanged into enablePin on step 0 or into
 * enablePinConfirm on any other step. The step counter, both PIN strings and the error all live in
 * state the caller passes in. This class never advances the step and never compares the two PINs.
 */
package ru.renrolor.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ru.renrolor.app.chat.ChatUiState
import ru.renrolor.app.ui.components.SecurePinKeyboard

/** Задание PIN для чата: шаг 0 — ввод, иначе — подтверждение. */
internal class PinSetupContent(
    private val uiState: State<ChatUiState>,
    private val enableStep: MutableState<Int>,
    private val enablePin: MutableState<String>,
    private val enablePinConfirm: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                if (enableStep.value == 0) {
                    "Задайте PIN только для этого чата. При каждом входе нужно будет ввести его снова."
                } else {
                    "Введите тот же PIN ещё раз"
                }
            )
            // The keyboard shows whichever string the current step writes to, so step 1 starts
            // from the confirmation string rather than from the first PIN.
            SecurePinKeyboard(
                if (enableStep.value == 0) enablePin.value else enablePinConfirm.value,
                onPinChange = { next ->
                    onPinTextChanged(enableStep, enablePin, enablePinConfirm, next)
                },
            )
            // The error from uiState shows under the keyboard in both steps.
            uiState.value.error?.let { Text(it, color = Color(0xFFB91C1C)) }
        }
    }

    companion object {
        /**
         * It needs no instance and changes only the states passed to it. Any step value other than
         * 0, such as 1 or 5, writes to the confirmation.
         */
        fun onPinTextChanged(
            enableStep: MutableState<Int>,
            enablePin: MutableState<String>,
            enablePinConfirm: MutableState<String>,
            pin: String,
        ) {
            if (enableStep.value == 0) {
                enablePin.value = pin
            } else {
                enablePinConfirm.value = pin
            }
        }
    }
}
