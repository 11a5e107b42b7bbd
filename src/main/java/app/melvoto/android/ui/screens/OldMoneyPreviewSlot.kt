/*
 * Holds OldMoneyPreview as a composable lambda that only this module can use.
 */
package app.melvoto.android.ui.screens

import androidx.compose.runtime.Composable

internal val oldMoneyPreviewSlot: @Composable () -> Unit = { OldMoneyPreview() }
