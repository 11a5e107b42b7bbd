package app.melvoto.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import app.melvoto.android.data.Prefs
import app.melvoto.android.ui.theme.Mini
import app.melvoto.android.ui.theme.OldMoneyArt
import app.melvoto.android.ui.theme.SmallCaps
import app.melvoto.android.ui.theme.VectorArt
import app.melvoto.android.ui.theme.archShape
import app.melvoto.android.ui.theme.serif

/*
 * The greeting card composable, which draws the framed arch, the decorative
 * vector art, and the greeting lines and bubble.
 */
@Composable
private fun OmGreetingCard() {
    val l1 = Prefs.greetLine1
    val l2 = Prefs.greetLine2
    // The second line falls back to the first; the first is shown above it only when both are set.
    val raw = l2.ifEmpty { l1 }
    // True only for a non-empty line ending in a letter or digit, so "Ciao" becomes "Ciao." while
    // "Ciao!" keeps its own punctuation.
    val endsLetter = raw.isNotEmpty() && raw.last().isLetterOrDigit()
    Box(Modifier.fillMaxWidth().padding(horizontal = 20.dp), contentAlignment = Alignment.Center) {
        // widthIn before fillMaxWidth lets the card fill narrow screens but stop at 420dp on wide
        // ones.
        Box(Modifier.widthIn(max = 420.dp).fillMaxWidth().height(440.dp)
            .shadow(20.dp, archShape(30.dp), ambientColor = Mini.shadow, spotColor = Mini.shadow)
            .background(Color.White, archShape(30.dp))) {
            Box(Modifier.fillMaxSize().padding(10.dp)
                .border(1.dp, Mini.inkBlue.copy(alpha = 0.35f), archShape(22.dp)))
            VectorArt(OldMoneyArt.balustradeSky, 350f, 26f, Modifier.align(Alignment.BottomCenter)
                .fillMaxWidth().padding(start = 14.dp, bottom = 18.dp, end = 14.dp).aspectRatio(13.461538f))
            Column(Modifier.fillMaxWidth().padding(top = 48.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                    Box(Modifier.size(6.dp).background(Mini.red, CircleShape))
                    SmallCaps("U eteru · Est. MMXXVI", 10f)
                }
                VectorArt(OldMoneyArt.villa, 320f, 160f, Modifier.padding(horizontal = 22.dp).padding(top = 8.dp)
                    .widthIn(max = 300.dp).fillMaxWidth().aspectRatio(2.0f))
                Column(Modifier.padding(top = 12.dp), verticalArrangement = Arrangement.spacedBy(3.dp), horizontalAlignment = Alignment.Start) {
                    Box(Modifier.size(width = 120.dp, height = 1.dp).background(Mini.inkBlue.copy(alpha = 0.5f)))
                    Box(Modifier.size(width = 120.dp, height = 1.dp).background(Mini.inkBlue.copy(alpha = 0.5f)))
                }
                Column(Modifier.padding(horizontal = 30.dp).padding(top = 10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    // When only one line is set, raw already holds it, so this guard keeps it from
                    // being drawn twice.
                    if (l1.isNotEmpty() && l2.isNotEmpty()) {
                        // 44 * 0.78 = 34.32, truncated to 34, keeping the upper line smaller than
                        // the 44 main line.
                        FitLine(AnnotatedString(l1), base = serif((44 * 0.78f).toInt(), FontWeight.Normal, true))
                    }
                    if (raw.isNotEmpty()) {
                        val word = buildAnnotatedString {
                            append(raw)
                            // The full stop is appended as a separately styled span, so only it
                            // takes the red colour.
                            if (endsLetter) withStyle(SpanStyle(color = Mini.red)) { append(".") }
                        }
                        FitLine(word, base = serif(44, FontWeight.SemiBold))
                    }
                }
                val bubble = Prefs.greetBubble
                if (bubble.isNotEmpty()) {
                    // A single line keeps a long bubble text from pushing the layout past the
                    // fixed 440dp card height.
                    Text(bubble, maxLines = 1, style = serif(18, FontWeight.Normal, true, Mini.quiet),
                        modifier = Modifier.padding(start = 20.dp, top = 6.dp, end = 20.dp))
                }
            }
        }
    }
}
