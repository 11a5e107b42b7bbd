/*
 * Index-based key lookup that passes both the position and the track, so keys can depend on
 * position.
 */
package app.melvoto.android.ui.screens

import app.melvoto.android.data.Track

private class HomeScreenIndexedKeyAt(
    val key: (Int, Track) -> Any,
    val items: List<Track>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any {
        val item = items[i]
        return key(i, item)
    }
}
