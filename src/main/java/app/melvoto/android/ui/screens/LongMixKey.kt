/*
 * Turns a list index into a key by passing the index and its track to key.
 */
package app.melvoto.android.ui.screens

import app.melvoto.android.data.Track

class LongMixKey(
    private val key: (Int, Track) -> Any,
    private val items: List<Track>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
