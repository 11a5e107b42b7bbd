/*
 * Turns a per-mood content-type function into a lookup by index, so i must be within items.
 */
package app.melvoto.android.ui.screens

private class HomeMoodStickersTypeAt(
    val contentType: (HomeMood) -> Any?,
    val items: List<HomeMood>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        val item = items[i]
        return contentType(item)
    }
}
