package app.melvoto.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.melvoto.android.ui.Ui
import app.melvoto.android.ui.components.pressable
import app.melvoto.android.ui.components.serbianLocale
import app.melvoto.android.ui.theme.Mini
import app.melvoto.android.ui.theme.OldMoneyArt
import app.melvoto.android.ui.theme.SmallCaps
import app.melvoto.android.ui.theme.VectorArt
import app.melvoto.android.ui.theme.serif
import java.text.SimpleDateFormat
import java.util.Date

// Top bar of the home screen and the round laurel button shown inside it.

@Composable
private fun OmTopBar() {
    // Formatted once and remembered without keys, so the label keeps the date from when the bar
    // entered composition.
    val dateLabel = remember {
        SimpleDateFormat("EEEE, d. MMMM", serbianLocale).format(Date())
    }
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SmallCaps(dateLabel, size = 11f, color = Mini.quietOnSky)
        // The weighted spacer takes all spare width, pushing the crest to the right edge even
        // though the row is arranged from the start.
        Spacer(Modifier.weight(1f))
        LaurelCrest(46.dp, onClick = { Ui.showSettings = true })
    }
}

@Composable
fun LaurelCrest(size: Dp, onClick: () -> Unit) {
    // Shadow comes before the white background so it is drawn beneath the circle.
    Box(
        Modifier.size(size).shadow(6.dp, CircleShape,
            ambientColor = Mini.shadow, spotColor = Mini.shadow)
            .background(Color.White, CircleShape)
            .pressable(a11y = "Podešavanja", onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // Artwork and letter scale with size: at 46.dp the laurel is about 39.6.dp and the serif
        // letter is 18 (46 × 0.4 = 18.4, truncated).
        VectorArt(OldMoneyArt.laurelInk, 60f, 60f, Modifier.size(size * 0.86f))
        // Slight upward nudge so the letter sits centred in the wreath
        Text("V", style = serif((size.value * 0.4f).toInt(), FontWeight.Bold),
            modifier = Modifier.offset(y = -size * 0.02f))
    }
}
