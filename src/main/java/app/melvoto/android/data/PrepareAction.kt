package app.melvoto.android.data

/** Ask the server to prepare a track. */
internal class PrepareAction(private val id: String) {
    /**
     * Any failure, network or server, is ignored and never reaches the caller.
     */
    suspend fun run() { runCatching { Api.ok("POST", "/api/prepare/$id") } }
}
