/*
 * Adapts a key function taking an index and a track to the index-only key lambda a lazy list
 * expects.
 */
package app.melvoto.android.ui.screens

import app.melvoto.android.data.Track

class OmCollectionPageItemsIndexedKey internal constructor(
    private val key: (Int, Track) -> Any,
    private val items: List<Track>
) : (Int) -> Any? {
    override operator fun invoke(i: Int): Any? {
        return key(i, items[i])
    }
}
