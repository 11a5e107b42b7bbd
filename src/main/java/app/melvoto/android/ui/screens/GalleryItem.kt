/*
 * Bundles one entry's two text lines, optional playlist and click action; being private, it is
 * usable only within this file.
 */
package app.melvoto.android.ui.screens

import app.melvoto.android.data.PlaylistSummary

private class GalleryItem(
    val title: String,
    val subtitle: String,
    val playlist: PlaylistSummary? = null,
    val kind: Int,
    val open: () -> Unit,
)
