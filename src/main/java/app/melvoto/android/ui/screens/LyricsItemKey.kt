/*
 * Adapts an (index, item) key function to the index-only key a lazy list asks for.
 */
package app.melvoto.android.ui.screens

import app.melvoto.android.data.LyricLine

class LyricsItemKey(
    private val key: (index: Int, item: LyricLine?) -> Any,
    private val items: List<LyricLine?>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}
