/*
 * Maps a list index to the content type that contentType gives for that mix.
 */
package app.melvoto.android.ui.screens

import app.melvoto.android.data.Mix

class MixContentType(
    private val contentType: (Mix) -> Any?,
    private val items: List<Mix>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
