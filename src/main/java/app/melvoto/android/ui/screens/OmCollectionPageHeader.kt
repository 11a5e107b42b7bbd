/*
 * Lays out a full-width header row at least 44 dp tall, with a round back button at the start that
 * calls Ui.back() and optional caller-supplied content pushed to the far end.
 */
package app.melvoto.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.melvoto.android.ui.Ui

// Header row: back button on the left, optional menu content on the right.
@Composable
internal fun OmCollectionPageHeader(menu: (@Composable () -> Unit)?) {
    Row(
        modifier = Modifier.fillMaxWidth().heightIn(min = 44.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        OmRoundButton(Icons.AutoMirrored.Filled.ArrowBack, "Nazad", onClick = { Ui.back() })
        // The weighted spacer takes all leftover width, which is what pushes the menu to the right
        // edge.
        Spacer(Modifier.weight(1f))
        // When menu is null nothing follows the spacer, so only the back button shows.
        menu?.invoke()
    }
}
