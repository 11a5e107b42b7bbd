/*
 * Gives every index a null content type, but first reads items so an out-of-range index throws.
 */
package app.melvoto.android.ui.screens

import app.melvoto.android.data.Track

private class PlaylistEditItemContentType(private val items: List<Track>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? { items[index]; return null }
}
