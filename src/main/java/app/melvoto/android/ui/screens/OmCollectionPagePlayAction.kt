/*
 * Callback that starts playback of the given track list from position index through Player.play.
 */
package app.melvoto.android.ui.screens

import app.melvoto.android.data.Track
import app.melvoto.android.player.Player

class OmCollectionPagePlayAction internal constructor(
    private val tracks: List<Track>,
    private val index: Int
) : () -> Unit {
    override operator fun invoke() {
        Player.play(tracks, index)
    }
}
