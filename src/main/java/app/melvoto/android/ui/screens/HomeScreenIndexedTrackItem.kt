/*
 * Draws the track at index i as a card, and a tap plays a queue holding only that one track.
 */
package app.melvoto.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import app.melvoto.android.data.Track
import app.melvoto.android.player.Player

@Composable
fun LazyItemScope.HomeScreenIndexedTrackItem(items: List<Track>, i: Int) {
    val t = items[i]
    TrackCard(t) { Player.play(listOf(t)) }
}
