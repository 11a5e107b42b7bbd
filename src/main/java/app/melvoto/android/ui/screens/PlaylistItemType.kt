package app.melvoto.android.ui.screens

import app.melvoto.android.data.PlaylistSummary

/**
 * Returns null whether or not the item is null.
 */
class PlaylistItemType(val items: List<PlaylistSummary?>) : (Int) -> Any? {
    // No content types; the lookup still checks the index.
    override fun invoke(index: Int) = items[index]?.let { null }
}
