/*
 * Adapts a per-mood key function into the index-based key a lazy list requests.
 */
package app.melvoto.android.ui.screens

private class HomeMoodStickersKeyAt(
    val key: (HomeMood) -> Any,
    val items: List<HomeMood>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any {
        val item = items[i]
        return key(item)
    }
}
