/*
 * Turns an item-to-content-type function into an index lookup over items.
 */
package app.melvoto.android.ui.screens

private class HistoryItemContentType(
    val contentType: (Any?) -> Any?,
    val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
