/*
 * Declares one shared Compose dimension, bottomSpace, fixed at 190 dp.
 */
package app.melvoto.android.ui

import androidx.compose.ui.unit.dp

val bottomSpace = 190.dp
