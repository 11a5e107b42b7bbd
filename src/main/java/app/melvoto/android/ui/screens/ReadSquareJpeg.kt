/*
 * Reads the image at uri into bytes and passes them to squareJpeg. Any failure, including a null
 * stream, yields null.
 */
package app.melvoto.android.ui.screens

import android.content.Context
import android.net.Uri

internal suspend fun readSquareJpeg(context: Context, uri: Uri): ByteArray? = runCatching {
    squareJpeg(context.contentResolver.openInputStream(uri)!!.use { stream -> stream.readBytes() })
}.getOrNull()
