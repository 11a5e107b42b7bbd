package app.melvoto.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.DownloadForOffline
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.History
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.melvoto.android.data.Downloads
import app.melvoto.android.data.Library
import app.melvoto.android.ui.Route
import app.melvoto.android.ui.Ui
import app.melvoto.android.ui.components.SectionTitle
import app.melvoto.android.ui.components.songCount
import app.melvoto.android.ui.theme.Engraving
import app.melvoto.android.ui.theme.Look
import app.melvoto.android.ui.theme.V

@Composable
private fun HomeYourStuff() {
    // The order of the adds sets each tile's place in the grid.
    val tiles = buildList {
        // The engraving is left at its default for this tile
        add(HomeTile(
            "Omiljene", songCount(Library.liked.size), Icons.Filled.Favorite,
            V.coral, -1.5f,
        ) { Ui.open(Route.Liked) })
        // Only the first playlist gets a tile, and none is added when the list is empty, so the
        // grid has three or four tiles.
        Library.playlists.firstOrNull()?.let { p ->
            add(HomeTile(
                p.name, songCount(p.count), Icons.AutoMirrored.Filled.QueueMusic,
                V.green, 1.2f, Engraving.HORSE,
                { Ui.open(Route.Playlist(p.id)) },
            ))
        }
        add(HomeTile(
            "Preuzeto", songCount(Downloads.tracks.size), Icons.Filled.DownloadForOffline,
            V.lavender, 1.0f, Engraving.GRAMOPHONE, { Ui.open(Route.Downloaded) },
        ))
        add(HomeTile(
            "Istorija",
            if (Look.oldMoney) "Poslednjih 100 pesama" else "Nedavno pu\u0161tano",
            Icons.Filled.History, V.mustard, -1.0f, Engraving.CLIO,
            { Ui.selectTab(3) },
        ))
    }
    Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        SectionTitle(if (Look.oldMoney) "Kolekcija" else "Tvoje stvari")
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            // Two tiles per row in list order: with four tiles, the rows are liked plus playlist,
            // then downloads plus history.
            tiles.chunked(2).forEach { pair ->
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    pair.forEach { HomeStuffTile(it, Modifier.weight(1f)) }
                    // With no playlist there are three tiles, so the last row holds one; the
                    // weighted spacer fills the empty half so that tile keeps the same width as
                    // the others instead of stretching across the row.
                    if (pair.size == 1) Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}
