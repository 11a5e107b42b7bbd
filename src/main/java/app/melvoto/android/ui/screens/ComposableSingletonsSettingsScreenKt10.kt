package app.melvoto.android.ui.screens

import androidx.compose.runtime.Composable

@Suppress(
    "ktlint:standard:backing-property-naming",
    "FunctionNaming",
    "ktlint:standard:function-naming",
)

/**
 * Stored once as a val, so every caller shares this BrutalPreview lambda.
 */
internal val ComposableSingletonsSettingsScreenKt10: @Composable () -> Unit = { BrutalPreview() }
