/*
 * Click action that seeks the player to a lyric line's time; a line with no time does nothing.
 */
package app.melvoto.android.ui.screens

import app.melvoto.android.data.LyricLine
import app.melvoto.android.player.Player

class SeekToLyricLine(private val line: LyricLine) : () -> Unit {
    override fun invoke() {
        line.time?.let { Player.seek(it) }
    }
}
