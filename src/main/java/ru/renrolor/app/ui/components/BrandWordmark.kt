package ru.renrolor.app.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import ru.renrolor.app.R

/** The app's mark followed by its name; the mark is as tall as the text. */
@Composable
fun BrandWordmark(fontSize: TextUnit) {
    val markSize = with(LocalDensity.current) { fontSize.toDp() }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Image(
            painter = painterResource(R.drawable.lr_chat_mark),
            contentDescription = null,
            modifier = Modifier.size(markSize),
        )
        Spacer(Modifier.width(6.dp))
        Text(
            text = "LR CHAT",
            color = MaterialTheme.colorScheme.primary,
            fontSize = fontSize,
            fontWeight = FontWeight.Bold,
        )
    }
}
