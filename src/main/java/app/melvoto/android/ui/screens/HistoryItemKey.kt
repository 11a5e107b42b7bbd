/*
 * Turns an item-to-key function into an index lookup over items.
 */
package app.melvoto.android.ui.screens

private class HistoryItemKey(
    val key: (Any?) -> Any?,
    val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
