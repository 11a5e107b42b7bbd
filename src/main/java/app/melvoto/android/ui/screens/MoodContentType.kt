/*
 * Looks up the mood at an index and returns the content type contentType gives it.
 */
package app.melvoto.android.ui.screens

class MoodContentType(
    private val contentType: (HomeMood) -> Any?,
    private val items: List<HomeMood>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
