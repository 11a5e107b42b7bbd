package app.melvoto.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.melvoto.android.data.Library
import app.melvoto.android.ui.components.PillButton
import app.melvoto.android.ui.components.brutal
import app.melvoto.android.ui.theme.V
import app.melvoto.android.ui.theme.body
import app.melvoto.android.ui.theme.semi
import kotlinx.coroutines.launch

@Composable
private fun HomeConnectionBanner() {
    val scope = rememberCoroutineScope()
    // Modifier order matters: the outer padding keeps the border off the screen edges, and the
    // inner padding insets content inside the border.
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 20.dp)
            .brutal(V.coral, 22.dp, 4.dp, 2.5.dp)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Decorative, since the text beside it states the problem.
        Icon(
            Icons.Filled.WifiOff,
            contentDescription = null,
            tint = V.ink,
        )

        // Weight takes the leftover width, keeping the retry button at the end however long the
        // message is.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text("Nema veze sa Melvoto serverom", style = body(14, semi))
            // Falls back to a generic hint when no error message is set.
            Text(
                Library.errorMessage ?: "Proveri internet vezu.",
                style = body(12, color = V.subtext),
            )
        }

        // Retry runs in a coroutine owned by this banner's composition, so it is cancelled if the
        // banner leaves the screen before it finishes.
        PillButton("Pokušaj ponovo", border = 2.dp) { scope.launch { Library.retry() } }
    }
}

@Composable
private fun HomeMoodStickers() {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        items(homeMoods) { mood ->
            HomeMoodSticker(mood)
        }
    }
}
