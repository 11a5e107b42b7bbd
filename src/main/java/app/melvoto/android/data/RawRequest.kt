/*
 * Runs one blocking OkHttp call for a path built by Api.url and returns the response text. The
 * session token travels in a custom header instead of a bearer header. execute runs on whatever
 * thread calls run, because no dispatcher switch happens here. On failure, the body's "detail"
 * value is passed through Api.serbian and thrown as an ApiException. A 401 on an authenticated
 * request first runs Api.onUnauthorized.
 */
package app.melvoto.android.data

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import kotlinx.serialization.json.JsonObject

internal class RawRequest(
    private val path: String,
    private val query: Array<out Pair<String, String>>,
    private val auth: Boolean,
    private val bodyText: String?,
    private val method: String,
) {
    suspend fun run(): String {
        val b = Request.Builder().url(Api.url(path, *query))
        if (auth) b.header("x-melvoto-token", Prefs.token)
        val body = bodyText?.toRequestBody(Api.JSON)
        when (method) {
            "GET" -> b.get()
            "DELETE" -> if (body != null) b.delete(body) else b.delete()
            else -> b.method(method, body ?: "".toRequestBody(Api.JSON))
        }
        Api.http.newCall(b.build()).execute().use { resp ->
            val text = resp.body?.string().orEmpty()
            if (!resp.isSuccessful) {
                // The server's "detail" message from the error body, if there is one.
                val detail = runCatching { (Api.json.parseToJsonElement(text) as? JsonObject)?.get("detail")?.toString()?.trim('"') }.getOrNull()
                if (resp.code == 401 && auth) Api.onUnauthorized?.invoke()
                throw ApiException(resp.code, detail?.let { Api.serbian(it) } ?: if (resp.code == 401) "Odjavljen si — prijavi se ponovo." else "Greška na serveru (${resp.code}).")
            }
            return text
        }
    }
}
