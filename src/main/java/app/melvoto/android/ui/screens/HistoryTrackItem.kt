/*
 * Renders one history entry as a track row that plays only that track when tapped.
 */
package app.melvoto.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.melvoto.android.data.Track
import app.melvoto.android.player.Player
import app.melvoto.android.ui.components.TrackRow

class HistoryTrackItem(val items: List<Pair<Int, Track>>) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // Only the Track half of each pair is used here, and index must fall within items.
        val t = items[index].second
        TrackRow(t, onTap = { Player.play(listOf(t)) })
    }
}
