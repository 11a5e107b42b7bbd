package app.melvoto.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.melvoto.android.data.Library
import app.melvoto.android.player.Player
import app.melvoto.android.ui.Ui
import app.melvoto.android.ui.components.Artwork
import app.melvoto.android.ui.components.brutal
import app.melvoto.android.ui.components.brutalCapsule
import app.melvoto.android.ui.components.brutalCircle
import app.melvoto.android.ui.components.pressable
import app.melvoto.android.ui.components.sticker
import app.melvoto.android.ui.theme.V
import app.melvoto.android.ui.theme.body
import app.melvoto.android.ui.theme.display
import app.melvoto.android.ui.theme.heavy
import app.melvoto.android.ui.theme.semi

// Round play/pause button; larger buttons get a heavier outline and offset.
@Composable
private fun HomePlayPause(playing: Boolean, size: Dp, onClick: () -> Unit) {
    // Sizes above 50dp get the heavier outline, so the 52dp card button gets 4dp and 3dp.
    Box(
        Modifier.size(size).brutalCircle(V.coral, if (size > 50.dp) 4.dp else 2.dp, if (size > 50.dp) 3.dp else 2.5.dp)
            .pressable(label = if (playing) "Pauza" else "Pusti", onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The icon is half the button, e.g. 26dp inside a 52dp button.
        Icon(if (playing) Icons.Filled.Pause else Icons.Filled.PlayArrow, null, Modifier.size(size * 0.5f), tint = V.ink)
    }
}

// Card for the current track, or the most recent one when nothing is playing.
@Composable
private fun HomeContinueCard() {
    // Falls back to the first recent track when nothing is current; with neither available the
    // card draws nothing at all.
    val t = Player.current ?: Library.recent.firstOrNull() ?: return
    // False whenever the card shows a recent track instead, including when no track is current.
    val isCurrent = Player.current?.id == t.id
    // Tapping the card opens the now-playing screen for the current track, and otherwise starts
    // playback like the button does.
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 20.dp)
            .brutal(V.teal, 24.dp, 5.dp, 3.dp)
            .pressable(onClick = {
                if (isCurrent) Ui.showNowPlaying = true else Player.play(listOf(t))
            }).padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Artwork(t.artwork, 64.dp, Modifier.sticker(14.dp, 0.dp, 2.5.dp), 14.dp, t.id)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
            Text(
                "NASTAVI SLUŠANJE", style = body(10, heavy), maxLines = 1,
                modifier = Modifier.brutalCapsule(V.green, 0.dp, 2.dp).padding(horizontal = 8.dp, vertical = 3.dp),
            )
            Text(t.title, style = display(17).copy(color = Color.White), maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(t.artist, style = body(13, semi, Color.White.copy(alpha = .8f)), maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // A recent track always shows the play icon, since only the current track can report
        // playing.
        val playing = isCurrent && Player.isPlaying()
        // The current track toggles in place; a recent track starts a fresh one-track queue.
        HomePlayPause(playing, 52.dp) { if (isCurrent) Player.togglePlay() else Player.play(listOf(t)) }
    }
}
