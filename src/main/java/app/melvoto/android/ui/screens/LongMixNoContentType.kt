package app.melvoto.android.ui.screens

import app.melvoto.android.data.Track

// Long mix rows have no content type; the item is still looked up by index.
class LongMixNoContentType(
    private val items: List<Track>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        // Null content type makes every long-mix row compatible for reuse.
        return null
    }
}
