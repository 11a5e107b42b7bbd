package app.melvoto.android.ui.screens

/**
 * Item key for an indexed lazy list: applies the key function to the
 * index and the item at that index.
 */
class CollectionPageKey(
    val key: (index: Int, id: Any?) -> Any?,
    val items: List<Any?>
) : (Int) -> Any? {
    /**
     * items[i] throws when i is outside the list.
     */
    override fun invoke(i: Int) = key(i, items[i])
}
