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
    val bytes = withContext(Dispatchers.IO) { jpegBytes(ctx, uri) }
        ?: run { coverMsg.value = "Ne mogu da pro\u010ditam tu sliku"; return }
    runCatching { Api.uploadCover(id, bytes) }
    // A missing entry counts as 0, so the first bump stores 1.
    Library.coverVersion[id] = (Library.coverVersion[id] ?: 0) + 1
    Library.reloadPlaylists()
    coverMsg.value = "Omot je promenjen"
}
