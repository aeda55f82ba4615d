/*
 * Lets the user enter a numeric PIN on a keypad whose ten digits appear in random order, and shows
 * only dots for what was typed. The caller owns the PIN string: each key calls onPinChange with
 * the new value, and the keypad reads it back through pin, so the keypad holds no copy of its own.
 * The only internal state is the shuffled digit order, which survives recomposition and is
 * replaced by the shuffle and clear buttons. The digits are laid out as three rows of three
 * through KeypadRow and DigitButton, plus one centred key.
 */
package ru.renrolor.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

@Composable
fun SecurePinKeyboard(
    pin: String,
    onPinChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    minLength: Int = 4,
    maxLength: Int = 8
) {
    // remember keeps the order stable across recompositions, so keys don't move while typing. It
    // changes only when a button assigns a new list or the composable re-enters composition.
    val digits = remember { mutableStateOf(shuffledDigits()) }

    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // An empty or blank pin shows four placeholder dots; otherwise there is one dot per
        // character, so "123456" shows six dots.
        val hiddenPin = if (pin.isBlank()) "••••" else "•".repeat(pin.length)
        Text(
            text = "PIN: $hiddenPin",
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center
        )

        // Indices 0 to 8 of the shuffled list fill these three rows. Each handler appends the
        // pressed digit only while pin is shorter than maxLength, so with the default of 8, a
        // ninth press is dropped.
        KeypadRow(digits.value[0].toString(), digits.value[1].toString(), digits.value[2].toString(), onPinChange = {
            if (pin.length < maxLength) onPinChange(pin + it)
        })
        KeypadRow(digits.value[3].toString(), digits.value[4].toString(), digits.value[5].toString(), onPinChange = {
            if (pin.length < maxLength) onPinChange(pin + it)
        })
        KeypadRow(digits.value[6].toString(), digits.value[7].toString(), digits.value[8].toString(), onPinChange = {
            if (pin.length < maxLength) onPinChange(pin + it)
        })

        // Index 9 sits alone between two equal-weight spacers. This splits the row into thirds, so
        // the key lines up with the middle column above.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
            Spacer(modifier = Modifier.weight(1f))
            DigitButton(
                value = digits.value[9].toString(),
                onInput = {
                    if (pin.length < maxLength) onPinChange(pin + it)
                }
            )
            Spacer(modifier = Modifier.weight(1f))
        }

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
            OutlinedButton(
                onClick = { digits.value = shuffledDigits() },
                modifier = Modifier.weight(1f).height(48.dp),
                contentPadding = PaddingValues(horizontal = 4.dp, vertical = 0.dp)
            ) { Text("Перемешать") }
            // Does nothing on an empty pin; otherwise it removes the last digit.
            Button(
                onClick = {
                    if (pin.isNotEmpty()) onPinChange(pin.dropLast(1))
                },
                modifier = Modifier.weight(1f).height(48.dp),
                contentPadding = PaddingValues(horizontal = 4.dp, vertical = 0.dp)
            ) { backspaceKeyLabel() }
            // Clearing also reshuffles, so the next entry starts on a new layout.
            OutlinedButton(
                onClick = {
                    onPinChange("")
                    digits.value = shuffledDigits()
                },
                modifier = Modifier.weight(1f).height(48.dp),
                contentPadding = PaddingValues(horizontal = 4.dp, vertical = 0.dp)
            ) { Text("Очистить") }
        }

        // minLength is only displayed here; nothing in this composable blocks a shorter PIN, so
        // the caller has to check the length before accepting it.
        Text(
            text = "Минимум $minLength цифры",
            modifier = Modifier.fillMaxWidth().padding(top = 2.dp),
            textAlign = TextAlign.Center
        )
    }
}

/**
 * All three keys share one callback, which receives the digit as a string rather than its index.
 */
@Composable
private fun KeypadRow(
    first: String,
    second: String,
    third: String,
    onPinChange: (String) -> Unit
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        modifier = Modifier.fillMaxWidth()
    ) {
        DigitButton(first, onPinChange)
        DigitButton(second, onPinChange)
        DigitButton(third, onPinChange)
    }
}

/**
 * The RowScope receiver makes weight available, so the keys in a row split its width equally.
 */
@Composable
private fun RowScope.DigitButton(value: String, onInput: (String) -> Unit) {
    Button(
        onClick = { onInput(value) },
        modifier = Modifier.weight(1f).height(52.dp),
        shape = RoundedCornerShape(12.dp)
    ) {
        Text(value)
    }
}

// Digits 0..9 in random order, so the key layout changes between uses.
private fun shuffledDigits(): List<Int> {
    // Holds each digit exactly once, which the fixed index reads 0 to 9 in SecurePinKeyboard
    // depend on. shuffle uses Kotlin's default Random.
    val list = (0..9).toMutableList()
    list.shuffle()
    return list
}

val shuffleKeyLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "Смешать",
        fontSize = 13.sp,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
        maxLines = 1,
    )
}

// Backspace key label.
val backspaceKeyLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "⌫",
        fontSize = 18.sp,
    )
}

/**
 * Same single-line, ellipsizing style as shuffleKeyLabel.
 */
val clearKeyLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "Сброс",
        fontSize = 13.sp,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
        maxLines = 1,
    )
}
