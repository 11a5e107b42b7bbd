package app.melvoto.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.melvoto.android.ui.Ui
import app.melvoto.android.ui.components.CircleButton
import app.melvoto.android.ui.components.OutlinedText
import app.melvoto.android.ui.components.SectionTitle
import app.melvoto.android.ui.components.brutalCapsule
import app.melvoto.android.ui.components.serbianLocale
import app.melvoto.android.ui.theme.V
import app.melvoto.android.ui.theme.body
import app.melvoto.android.ui.theme.bold
import app.melvoto.android.ui.theme.display
import java.text.SimpleDateFormat
import java.util.Date

@Composable
private fun HomeSection(
    title: String,
    content: LazyListScope.() -> Unit
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        SectionTitle(
            text = title,
            modifier = Modifier.padding(horizontal = 20.dp)
        )
        androidx.compose.foundation.lazy.LazyRow(
            contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top,
            content = content
        )
    }
}

@Composable
private fun HomeTopBar() {
    // Keyed on nothing, so the date is formatted once while this bar stays in composition. The
    // first letter is uppercased because the formatted day name may start lowercase.
    val dateString = remember {
        SimpleDateFormat("EEEE, d. MMMM", serbianLocale)
            .format(Date())
            .replaceFirstChar { it.uppercase() }
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = dateString,
            style = body(14, bold),
            maxLines = 1,
            modifier = Modifier
                .brutalCapsule(Color.White, 2.dp, 2.5.dp)
                .padding(horizontal = 14.dp, vertical = 8.dp)
        )

        // Pushes the settings button to the far end of the row.
        Spacer(Modifier.weight(1f))

        CircleButton(
            icon = Icons.Filled.Settings,
            contentDescription = "Pode\u0161avanja",
            diameter = 46.dp,
            containerColor = V.coral,
            onClick = { Ui.showSettings = true }
        )
    }
}

@Composable
private fun HomePosterLine(
    text: String,
    outlined: Boolean,
) {
    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        val measurer = rememberTextMeasurer()
        val baseStyle = display(38)
        // Width in pixels, the same unit as the measured text width below.
        val available = constraints.maxWidth
        // Measures the unscaled single line. It is re-measured only when the text or the available
        // width changes.
        val measured = remember(text, available) {
            measurer.measure(text = text, style = baseStyle, softWrap = false, maxLines = 1).size.width
        }
        // Shrink the line to fit the available width, but not below 60% of the base size.
        val scale = if (measured > available && measured > 0) {
            (available.toFloat() / measured).coerceAtLeast(0.6f)
        } else {
            1f
        }
        // Letter spacing and line height scale with the font size so the line keeps its
        // proportions. For example, 300 px available for 400 px measured gives 0.75. For 600 px
        // measured, 0.5 is raised to the 0.6 floor.
        val style = baseStyle.copy(
            fontSize = baseStyle.fontSize * scale,
            letterSpacing = baseStyle.letterSpacing * scale,
            lineHeight = baseStyle.lineHeight * scale
        )

        if (outlined) {
            OutlinedText(
                text = text,
                style = style
            )
        } else {
            // Even at the 0.6 floor the line can stay wider than the box. It is cut off on one
            // line rather than wrapped.
            Text(
                text = text,
                style = style,
                overflow = TextOverflow.Clip,
                softWrap = false,
                maxLines = 1
            )
        }
    }
}
