/*
 * Wraps an (index, playlist) key function as an index-only key lookup into items.
 */
package app.melvoto.android.ui.screens

import app.melvoto.android.data.PlaylistSummary

class PlaylistItemKey(
    private val key: (index: Int, playlist: PlaylistSummary?) -> Any,
    private val items: List<PlaylistSummary?>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}
