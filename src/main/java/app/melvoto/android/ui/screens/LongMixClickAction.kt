/*
 * Click handler that starts playback of the whole longMixes list from position i.
 */
package app.melvoto.android.ui.screens

import app.melvoto.android.data.Track
import app.melvoto.android.player.Player

class LongMixClickAction(
    val longMixes: List<Track>,
    val i: Int,
) : () -> Unit {
    override fun invoke() {
        Player.play(longMixes, i)
    }
}
