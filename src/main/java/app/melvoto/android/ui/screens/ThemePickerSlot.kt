/*
 * Wraps ThemePicker as a ColumnScope slot lambda for a hosting column.
 */
package app.melvoto.android.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal val themePickerSlot: @Composable ColumnScope.() -> Unit =
    {
        ThemePicker()
    }
