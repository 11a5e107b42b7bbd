package app.melvoto.android.ui

/** A detail screen on a tab's back stack. Equality matters: Root compares routes. */
sealed interface Route {
    data object Liked : Route
    data object Downloaded : Route
    data class Playlist(val id: Int) : Route
    data class Artist(val id: String) : Route
    data class Album(val id: String) : Route
    data class Mix(val id: String) : Route
}
