/*
 * Supplies a lazy-list content type per index: it reads items[i], so a bad index throws, then
 * returns null for every row.
 */
package app.melvoto.android.ui.screens

import app.melvoto.android.data.Track

class OmCollectionPageItemsIndexedContentType internal constructor(
    private val items: List<Track>
) : (Int) -> Any? {
    override operator fun invoke(i: Int): Any? {
        items[i]
        return null
    }
}
