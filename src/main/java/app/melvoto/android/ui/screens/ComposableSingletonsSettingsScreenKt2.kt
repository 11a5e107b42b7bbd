package app.melvoto.android.ui.screens

import androidx.compose.runtime.Composable

@Suppress(
    "ktlint:standard:backing-property-naming",
    "FunctionNaming",
    "ktlint:standard:function-naming",
)

/**
 * Stored once as a val, so every caller shares this OldMoneyPreview lambda.
 */
internal val ComposableSingletonsSettingsScreenKt2: @Composable () -> Unit = { OldMoneyPreview() }
