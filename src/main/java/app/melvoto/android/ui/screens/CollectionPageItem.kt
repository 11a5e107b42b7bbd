/*
 * Draws one numbered track row per list position; tapping a row starts playback of the tracks list
 * from that position.
 */
package app.melvoto.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.melvoto.android.data.Track
import app.melvoto.android.player.Player
import app.melvoto.android.ui.components.TrackRow

// Per-track item builder for the LazyColumn.
class CollectionPageItem(
    private val items: List<Track>,
    private val playlistId: Int?,
    private val tracks: List<Track>
) {
    @Composable operator fun invoke(itemScope: LazyItemScope, idx: Int) {
        val t = items[idx]
        // Numbering is idx + 1, so position 0 shows as 1; the tap passes Player the whole tracks
        // list plus idx, not the single track.
        TrackRow(track = t, index = idx + 1, playlistId = playlistId,
            onTap = { Player.play(tracks, idx) })
    }
}
