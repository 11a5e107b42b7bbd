/*
 * Turns a list index into the key that key returns for that mix.
 */
package app.melvoto.android.ui.screens

import app.melvoto.android.data.Mix

class MixKey(
    private val key: (Mix) -> Any,
    private val items: List<Mix>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
