/*
 * Returns null for any item, so this function never supplies a key.
 */
package app.melvoto.android.ui.screens

object MixNoKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
