package app.melvoto.android.ui.screens

import app.melvoto.android.data.Track
import app.melvoto.android.player.Player

// Starts playback of the page's tracks from the clicked position.
internal class CollectionPageTrackClick(
    val tracks: List<Track>,
    val index: Int
) : () -> Unit {
    override fun invoke() {
        // index is a position in tracks, not an id.
        Player.play(tracks, index)
    }
}
