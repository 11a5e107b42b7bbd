/*
 * Renders one lyric line in a lazy list. Blank lines show a note symbol instead. When lyrics are
 * synced, the line at index current is drawn in full ink and the others at 35% alpha; unsynced
 * lyrics share one bold style. Tapping a line seeks playback to it through SeekToLyricLine.
 */
package app.melvoto.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import app.melvoto.android.data.LyricLine
import app.melvoto.android.data.Lyrics
import app.melvoto.android.ui.components.pressable
import app.melvoto.android.ui.theme.V
import app.melvoto.android.ui.theme.bold
import app.melvoto.android.ui.theme.body
import app.melvoto.android.ui.theme.display

class LyricLineItem(
    val items: List<LyricLine>,
    private val lyrics: Lyrics,
    private val current: Int,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val line = items[index]
        val text = line.text.ifBlank { "♪" }
        val style = if (lyrics.synced) {
            display(24).copy(
                color = if (index == current) V.ink else V.ink.copy(alpha = 0.35f),
            )
        } else {
            body(18, bold, V.ink.copy(alpha = 0.9f))
        }
        // Keyed on the line, so the click action is rebuilt only when the line at this index
        // changes.
        val onClick = remember(line) { SeekToLyricLine(line) }
        Text(
            text, modifier = Modifier.pressable(onClick = onClick), style = style,
        )
    }
}
