/*
 * Serializable record holding an import's id, name and total.
 */
package app.melvoto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class ImportResult(val id: Int, val name: String, val total: Int)
