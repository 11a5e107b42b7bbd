/*
 * Turns a list index into the key that key returns for that mood.
 */
package app.melvoto.android.ui.screens

class MoodKey(
    private val key: (HomeMood) -> Any,
    private val items: List<HomeMood>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
