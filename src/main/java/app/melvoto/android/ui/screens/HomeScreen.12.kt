package app.melvoto.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.melvoto.android.data.Library
import app.melvoto.android.player.Player
import app.melvoto.android.ui.Ui
import app.melvoto.android.ui.components.ArtworkFill
import app.melvoto.android.ui.components.pressable
import app.melvoto.android.ui.theme.Mini
import app.melvoto.android.ui.theme.SmallCaps
import app.melvoto.android.ui.theme.WaxSeal
import app.melvoto.android.ui.theme.archShape
import app.melvoto.android.ui.theme.serif

/** "Continue listening" card for the current or most recently played track. */
@Composable
private fun OmContinueCard() {
    // Falls back to the most recent track, and the card is not shown at all when neither exists.
    val track = Player.current ?: Library.recent.firstOrNull() ?: return
    // This is false only when the card shows a recent track because nothing is current.
    val isCurrent = Player.current?.id == track.id
    val shape = RoundedCornerShape(24.dp)
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .background(Color.White, shape)
            .pressable {
                // Tapping the current track opens now-playing, while any other track starts as a
                // one-track queue.
                if (isCurrent) Ui.showNowPlaying = true else Player.play(listOf(track))
            }
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Box(Modifier.size(58.dp, 70.dp).clip(archShape(10.dp))) {
            ArtworkFill(track.artwork, Modifier.fillMaxSize(), track.id)
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            SmallCaps("Nastavi slušanje", 10f, Mini.red)
            Text(track.title, style = serif(20), maxLines = 1, overflow = TextOverflow.Ellipsis)
            SmallCaps(track.artist, 10.5f)
            if (isCurrent) {
                // Without the duration check, an unknown or zero duration would make the division
                // fail or produce a non-finite value. The clamp keeps the fraction between 0 and 1
                // even when position runs past duration.
                val frac = if (Player.duration > 0) (Player.position / Player.duration).toFloat().coerceIn(0f, 1f) else 0f
                Box(
                    Modifier.padding(top = 6.dp).fillMaxWidth().height(2.dp).background(Mini.track, CircleShape),
                ) {
                    // The 0.02 floor keeps a sliver of red visible at the very start, so a
                    // fraction of 0 still draws 2% of the width.
                    Box(Modifier.fillMaxHeight().fillMaxWidth(frac.coerceAtLeast(0.02f)).background(Mini.red, CircleShape))
                }
            }
        }
        // The pause icon appears only while this card's track is the one playing.
        val playing = isCurrent && Player.isPlaying
        Box(
            Modifier.pressable(label = if (playing) "Pauza" else "Pusti") {
                if (isCurrent) Player.togglePlay() else Player.play(listOf(track))
            },
        ) {
            WaxSeal(if (playing) Icons.Filled.Pause else Icons.Filled.PlayArrow, 46.dp)
        }
    }
}
