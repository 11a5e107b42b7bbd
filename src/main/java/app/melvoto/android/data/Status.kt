/*
 * Serializable status record where every field has a default, so absent fields decode as ok true
 * or null strings.
 */
package app.melvoto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class Status(
    val ok: Boolean = true,
    val youtube_login: String? = null,
    val username: String? = null,
)
