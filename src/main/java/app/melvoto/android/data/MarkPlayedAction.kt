package app.melvoto.android.data

/** Mark a track as played on the server. */
internal class MarkPlayedAction(private val t: Track) {
    /**
     * Failures are swallowed, and covers are dropped before the track is sent.
     */
    suspend fun run() { runCatching { Api.ok("POST", "/api/recent", Api.json.encodeToString(Track.serializer(), t.copy(covers = null))) } }
}
