package app.melvoto.android.data

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** Upload raw JPEG bytes as the playlist cover. */
internal class UploadCoverAction(private val pid: Int, private val jpeg: ByteArray) {
    suspend fun run() {
        // Built directly because the body is raw JPEG bytes, not JSON text.
        val req = Request.Builder().url(Api.url("/api/playlists/$pid/cover"))
            .header("x-melvoto-token", Prefs.token)
            .post(jpeg.toRequestBody("image/jpeg".toMediaType()))
            .build()
        // The response is closed unread; a refused upload throws, and a rejected session runs the
        // sign-out hook as Api.raw does.
        Api.http.newCall(req).execute().use {
            if (!it.isSuccessful) {
                if (it.code == 401) Api.onUnauthorized?.invoke()
                throw ApiException(it.code, "Upload failed (${it.code})")
            }
        }
    }
}
