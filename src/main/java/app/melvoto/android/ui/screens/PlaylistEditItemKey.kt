/*
 * Turns an (index, track) key function into an index-only key lookup over items.
 */
package app.melvoto.android.ui.screens

import app.melvoto.android.data.Track

private class PlaylistEditItemKey(private val key: (Int, Track) -> Any, private val items: List<Track>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
