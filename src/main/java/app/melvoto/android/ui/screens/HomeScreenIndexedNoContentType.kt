package app.melvoto.android.ui.screens

import app.melvoto.android.data.Track

// Default contentType for the indexed items: looks the item up, then reports no content type.
private class HomeScreenIndexedNoContentType(val items: List<Track>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // The lookup still throws for an index outside items.
        items[i]
        return null
    }
}
