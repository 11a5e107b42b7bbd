/*
 * A key function that ignores its item and always returns null.
 */
package app.melvoto.android.ui.screens

object HistoryNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
