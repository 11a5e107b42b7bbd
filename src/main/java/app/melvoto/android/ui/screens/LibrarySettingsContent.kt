/*
 * Renders the library setting: one text input bound to Library.homeMixQuery, with a note beneath
 * it.
 */
package app.melvoto.android.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import app.melvoto.android.data.Library
import app.melvoto.android.ui.theme.V
import app.melvoto.android.ui.theme.body
import app.melvoto.android.ui.theme.medium

@Composable
fun ColumnScope.LibrarySettingsContent() {
    // Each edit goes straight to changeHomeMixQuery; the second argument is the input's example
    // text.
    NeoInput(Library.homeMixQuery, "npr. mali mirza mix") { Library.changeHomeMixQuery(it) }
    Text("Dugi miksevi i nastupi uživo za ovu pretragu pojavljuju se na početnoj.",
        style = body(12, medium, V.ink.copy(alpha = 0.7f)))
}
