/*
 * Draws the playlist summary at an index of items as a PlaylistCard. Its click action is
 * remembered per playlist, so recomposition reuses it until that summary changes.
 */
package app.melvoto.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import app.melvoto.android.data.PlaylistSummary

class PlaylistItem(
    private val items: List<PlaylistSummary>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val playlist = items[index]
        PlaylistCard(p = playlist, onClick = remember(playlist) { PlaylistClickAction(playlist) })
    }
}
