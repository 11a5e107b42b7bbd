/*
 * Holds BrutalPreview as a composable lambda that only this module can use.
 */
package app.melvoto.android.ui.screens

import androidx.compose.runtime.Composable

internal val brutalPreviewSlot: @Composable () -> Unit = { BrutalPreview() }
