/*
 * Index lookup that applies the per-track content-type function to the track at position i.
 */
package app.melvoto.android.ui.screens

import app.melvoto.android.data.Track

private class HomeScreenItemTypeAt(
    val contentType: (Track) -> Any?,
    val items: List<Track>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        val item = items[i]
        return contentType(item)
    }
}
