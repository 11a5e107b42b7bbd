package app.melvoto.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
private fun OmMoods() {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        items(homeMoods) { mood ->
            Box(
                Modifier.clip(OmShapes.Pill).background(OmGlass).omBorder(OM.radius).padding(horizontal = 13.dp, vertical = 10.dp),
            ) {
                Text(mood.label, color = OmInk, fontWeight = FontWeight.Medium)
            }
        }
    }
}

// Single-line text that never wraps: if it would exceed the available width, it shrinks its font
// (text + line height together) to fit, but never below half of the base size.
@Composable
private fun FitLine(text: AnnotatedString, base: TextStyle) {
    // Filling the width makes maxWidth the whole space this line may use.
    BoxWithConstraints(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        val measurer = rememberTextMeasurer()
        val maxPx = constraints.maxWidth
        // Natural one-line width at the unscaled style, measured again only when the text or maxPx
        // changes.
        val widthPx = remember(text, maxPx) { measurer.measure(text, base, softWrap = false, maxLines = 1).size.width }
        // Ratio of available to natural width, floored at 0.5. With maxPx 300 and widthPx 400 it
        // gives 0.75; with widthPx 800 it gives 0.375, raised to 0.5, so the text can still be
        // wider than maxPx. Text that already fits keeps scale 1.
        val scale = if (widthPx > maxPx && widthPx > 0) (maxPx.toFloat() / widthPx).coerceAtLeast(0.50f) else 1f
        Text(
            text,
            softWrap = false,
            maxLines = 1,
            style = base.copy(
                fontSize = base.fontSize * scale,
                lineHeight = (base.lineHeight * scale),
            ),
        )
    }
}
