package app.melvoto.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.dp
import app.melvoto.android.data.Prefs
import app.melvoto.android.player.Player
import app.melvoto.android.ui.components.Mascot
import app.melvoto.android.ui.components.MascotKind
import app.melvoto.android.ui.components.SpeechBubble
import app.melvoto.android.ui.components.brutal
import app.melvoto.android.ui.components.brutalCapsule
import app.melvoto.android.ui.theme.V
import app.melvoto.android.ui.theme.display

// Greeting poster of the home screen. It draws the two greeting lines, the
// speech bubble and the mascot inside a framed box.
@Composable
private fun HomeGreetingPoster() {
    val greet = Prefs.greetLine1.uppercase()
    val greet2 = Prefs.greetLine2.uppercase()
    val poseKind = MascotKind.PLJESKA
    val bubbleText = Prefs.greetBubble

    // The 34.2 dp bottom padding equals the mascot's downward offset, so the part of the mascot
    // hanging below the poster stays inside this box instead of overlapping what follows. The
    // rotation tilts poster, sticker and mascot together.
    Box(
        Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(top = 6.dp, bottom = 34.2.dp)
            .rotate(-1.6f)
    ) {
        // The height is fixed, so the frame keeps its size whether or not the second line and the
        // bubble are shown.
        Column(
            Modifier.fillMaxWidth().height(228.dp).brutal(V.mustard, 28.dp, 6.dp, 3.dp).padding(20.dp),
            verticalArrangement = Arrangement.Top,
        ) {
            HomePosterLine(greet, false)
            // An empty second line or empty bubble text is skipped entirely, including the spacer
            // before the bubble.
            if (greet2.isNotEmpty()) HomePosterLine(greet2, true)
            if (bubbleText.isNotEmpty()) {
                Spacer(Modifier.height(16.dp))
                SpeechBubble(bubbleText)
            }
        }
        // 24/7 sticker (top-right)
        Row(
            Modifier.align(Alignment.TopEnd).offset(8.dp, (-14).dp).rotate(8f)
                .brutalCapsule(V.coral, 3.dp, 2.5.dp)
                .padding(horizontal = 12.dp, vertical = 7.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(Modifier.size(9.dp).background(V.green, CircleShape)
                .border(1.5.dp, V.ink, CircleShape))
            Text("24/7 U ETERU", maxLines = 1, style = display(12))
        }
        // Offset past the bottom-right corner so the mascot overhangs the frame; keep its vertical
        // offset equal to the outer bottom padding.
        Mascot(
            poseKind, 163.40001.dp,
            Modifier.align(Alignment.BottomEnd).offset(16.dp, 34.2.dp),
            Player.isPlaying,
        )
    }
}
