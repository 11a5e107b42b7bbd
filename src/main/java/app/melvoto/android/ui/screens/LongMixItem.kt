/*
 * Draws the track at the given index of items as a long mix card. Its click action is built from
 * longMixes and that index, not from the track, and is remembered until either changes.
 */
package app.melvoto.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import app.melvoto.android.data.Track

class LongMixItem(
    private val items: List<Track>,
    private val longMixes: List<Track>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val track = items[index]
        LongMixCard(track = track, onClick = remember(longMixes, index) { LongMixClickAction(longMixes, index) })
    }
}
