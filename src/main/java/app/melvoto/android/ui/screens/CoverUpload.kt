package app.melvoto.android.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import app.melvoto.android.data.Api
import app.melvoto.android.data.Library
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun uploadCover(
    id: Int, ctx: Context, uri: Uri, coverMsg: MutableState<String>
) {
    // Reads the image off the main thread. A null result shows an error and returns before
    // anything is uploaded.
    val bytes = withContext(Dispatchers.IO) { readSquareJpeg(ctx, uri) }
        ?: run { coverMsg.value = "Ne mogu da pro\u010ditam tu sliku"; return }
    // A failed upload shows an error and leaves the cover version and the list as they are.
    if (runCatching { Api.uploadCover(id, bytes) }.isFailure) { coverMsg.value = "Ne mogu da pošaljem omot."; return }
    // A missing entry counts as 0, so the first bump stores 1.
    Library.coverVersion[id] = (Library.coverVersion[id] ?: 0) + 1
    Library.reloadPlaylists()
    coverMsg.value = "Omot je promenjen"
}
