package app.melvoto.android.ui.screens

/**
 * Content type for an indexed lazy list: looks up the item and reports
 * no specific content type.
 */
class CollectionPageContentType(
    val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // The lookup still throws for an out-of-range index.
        items[i]
        // Null puts every item in one content type.
        return null
    }
}
