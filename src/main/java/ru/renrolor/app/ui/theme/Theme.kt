package ru.renrolor.app.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color

// The palette of res/values/colors.xml: lr_black, lr_orange, lr_peach.
val lrBlack = Color(0xFF000000)
val lrOrange = Color(0xFFFF7A00)
val lrPeach = Color(0xFFFFC9A0)

// lr_orange darkened so that text in it reads on light surfaces (4.5:1 on white).
private val lrOrangeOnLight = Color(0xFFC25700)

// Text on lr_orange and on peach is black: white on lr_orange is too faint to read.
fun lrDarkColorScheme(): ColorScheme = darkColorScheme(
    primary = lrOrange,
    onPrimary = lrBlack,
    primaryContainer = lrPeach,
    onPrimaryContainer = lrBlack,
    secondary = lrPeach,
    onSecondary = lrBlack,
    background = lrBlack,
)

fun lrLightColorScheme(): ColorScheme = lightColorScheme(
    primary = lrOrangeOnLight,
    onPrimary = Color.White,
    primaryContainer = lrPeach,
    onPrimaryContainer = lrBlack,
    secondary = lrOrangeOnLight,
    onSecondary = Color.White,
    secondaryContainer = lrPeach,
    onSecondaryContainer = lrBlack,
)
