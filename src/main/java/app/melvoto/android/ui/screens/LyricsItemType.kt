package app.melvoto.android.ui.screens

import app.melvoto.android.data.LyricLine

/**
 * Returns null whether or not the item is null.
 */
class LyricsItemType(
    val items: List<LyricLine?>,
) : (Int) -> Any? {
    // No content types; the lookup still checks the index.
    override fun invoke(index: Int) = items[index]?.let { null }
}
