/*
 * Builds the queue sheet from global Player state as one lazy list: an optional now-playing entry,
 * the up-next rows and an autoplay notice. Each row passes the queue's base position and its own
 * offset to queuePlay and queueRemove.
 */
package app.melvoto.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.melvoto.android.player.Player
import app.melvoto.android.ui.theme.V
import app.melvoto.android.ui.theme.body
import app.melvoto.android.ui.theme.bold
import app.melvoto.android.ui.theme.display

@Composable
fun ColumnScope.QueueSheetContent() = Column(modifier = Modifier.padding(horizontal = 20.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
    Text("Red", style = display(24))
    Spacer(Modifier.height(10.dp))
    // Sizes the list to 85% of the available height.
    LazyColumn(modifier = Modifier.fillMaxHeight(0.85f)) {
        val cur = Player.current
        // The header and current track appear only while a track is playing.
        if (cur != null) {
            item { Text("Now playing", style = body(11, bold).copy(color = V.subtext)) }
            item { CurrentTrackItem(cur) }
        }
        if (Player.upNext.isNotEmpty()) {
            item {
                Spacer(Modifier.height(18.dp))
                Text("Up next", style = body(11, bold).copy(color = V.subtext))
            }
        }
        // Queue positions start right after the currently playing index
        val from = Player.index + 1
        val upNext = Player.upNext
        // Keys pair the absolute queue position with the track id, so a track queued twice still
        // gets distinct keys; with index 3, row 0 gets "4-" plus its id.
        items(upNext.size, key = { i: Int -> "${from + i}-${upNext[i].id}" }) { i: Int ->
            val t = upNext[i]
            QueueRowItem(t, current = false, onTap = { queuePlay(from, i) }, onRemove = { queueRemove(from, i) })
        }
        // Shown after the queue only while autoplay is on.
        if (Player.autoplay) item {
            Spacer(Modifier.height(14.dp))
            Text("Autoplay", style = body(11, bold).copy(color = V.subtext))
            Text("Similar tracks from your library will follow", style = body(12).copy(color = V.faint))
        }
        // Empty trailing space lets the last row scroll above the sheet's bottom.
        item { SheetSpacerLarge() }
    }
}
