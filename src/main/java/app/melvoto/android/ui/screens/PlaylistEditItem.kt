/*
 * Draws one editable playlist row with artwork, title, artist and buttons to move the track up,
 * move it down or remove it. The shown track comes from items at index, while each button changes
 * tracks at that same index, so the two lists are expected to share order.
 */
package app.melvoto.android.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.melvoto.android.data.Track
import app.melvoto.android.ui.components.Artwork
import app.melvoto.android.ui.components.brutal
import app.melvoto.android.ui.theme.V
import app.melvoto.android.ui.theme.body
import app.melvoto.android.ui.theme.bold
import app.melvoto.android.ui.theme.medium

// Playlist editor row: reorder/remove by index.
@Composable
internal fun LazyItemScope.PlaylistEditItem(
    index: Int,
    items: List<Track>,
    tracks: SnapshotStateList<Track>,
    removed: SnapshotStateList<Track>,
) {
    val track = items[index]
    Row(
        Modifier.fillMaxWidth().padding(vertical = 4.dp).brutal(Color.White, 14.dp, 2.dp).padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Artwork(track.artwork, 40.dp, shape = 8.dp, colorSeed = track.id)
        Spacer(Modifier.width(10.dp))
        // Weight 1 gives the text column the width left over after the artwork and the three
        // buttons, so long titles ellipsize instead of pushing the buttons off the row.
        Column(Modifier.weight(1f)) {
            Text(track.title, style = body(14, bold), maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(track.artist, style = body(12, medium, V.subtext), maxLines = 1)
        }
        // Moving up removes the track and reinserts it one slot earlier: index 2 goes to 1, and
        // the track that was at 1 shifts to 2. The button is disabled at index 0.
        SmallIcon(Icons.Filled.KeyboardArrowUp, "Pomeri gore", enabled = index > 0, onClick = {
            val moved = tracks.removeAt(index)
            tracks.add(index - 1, moved)
        })
        // Disabled on the last index: with three tracks lastIndex is 2, so the track at index 2
        // cannot move down.
        SmallIcon(Icons.Filled.KeyboardArrowDown, "Pomeri dole", enabled = index < tracks.lastIndex, onClick = {
            val moved = tracks.removeAt(index)
            tracks.add(index + 1, moved)
        })
        SmallIcon(Icons.Filled.Close, "Ukloni", enabled = true) {
            // The track is recorded in removed before it is dropped from tracks.
            removed.add(track)
            tracks.removeAt(index)
        }
    }
}
