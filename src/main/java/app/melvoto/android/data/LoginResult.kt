/*
 * Serializable record pairing a token string with a username string.
 */
package app.melvoto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class LoginResult(val token: String, val username: String)
