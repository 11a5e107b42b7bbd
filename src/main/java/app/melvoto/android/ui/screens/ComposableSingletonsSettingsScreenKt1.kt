package app.melvoto.android.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Suppress(
    "ktlint:standard:backing-property-naming",
    "FunctionNaming",
    "ktlint:standard:function-naming",
)
/**
 * A single shared lambda that puts ThemePicker into a ColumnScope content slot.
 */
internal val ComposableSingletonsSettingsScreenKt1: @Composable ColumnScope.() -> Unit =
    {
        ThemePicker()
    }
