/*
 * Serializable recent-search record: a key plus an optional query or Track, each defaulting to
 * null.
 */
package app.melvoto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class RecentSearch(
    val key: String,
    val query: String? = null,
    val track: Track? = null,
)
