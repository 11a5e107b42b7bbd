/*
 * Returns null for every mood, so this function never supplies a key.
 */
package app.melvoto.android.ui.screens

object MoodNoKey : (HomeMood) -> Any? {
    override fun invoke(item: HomeMood): Any? = null
}
