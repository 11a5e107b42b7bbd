package app.melvoto.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Album
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import app.melvoto.android.data.Library
import app.melvoto.android.ui.bottomSpace
import app.melvoto.android.ui.components.EmptyState
import app.melvoto.android.ui.theme.Look
import java.util.Calendar

private const val HERO = 38

@Composable
fun HomeScreen() {
    // Keyed on Unit, so the refresh runs once each time this screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { Library.refreshRecent() }
    Column(
        Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(top = 8.dp),
        verticalArrangement = Arrangement.spacedBy(26.dp),
    ) {
        val om = Look.oldMoney
        // ── Top bar + greeting poster ──
        if (om) OmTopBar() else HomeTopBar()
        if (om) OmGreetingCard() else HomeGreetingPoster()

        if (Library.youtubeLoginExpired) HomeLoginExpiredBanner()
        // connected appears to be nullable: only an explicit false shows this banner, so an
        // unknown state shows nothing here.
        if (Library.connected == false) HomeConnectionBanner()

        // ── Mood sticker grid ──
        if (om) OmMoods() else HomeMoodStickers()

        // ── Nastavi slušanje ──
        if (om) OmContinueCard() else HomeContinueCard()

        HomeYourStuff()

        // ── Miksevi ──
        val longMixes = Library.longMixes
        if (longMixes.isNotEmpty()) HomeSection("Miksevi") {
            itemsIndexed(longMixes) { _, mix -> MixCard(mix, longMixes) }
        }

        Library.mixes.takeIf { it.isNotEmpty() }?.let { mixes ->
            HomeSection("Napravljeno za tebe") {
                items(mixes) { playlistCard(it) }
            }
        }

        // Caps the row at 20 cards. If recent is empty, the whole section is omitted.
        Library.recent.take(20).takeIf { it.isNotEmpty() }?.let { track ->
            HomeSection("Nedavno puštano") {
                itemsIndexed(track) { _, t -> trackCard(t) }
            }
        }

        Library.playlists.takeIf { it.isNotEmpty() }?.let { pl ->
            HomeSection("Tvoje plejliste") {
                items(pl) { playlistCard(it) }
            }
        }

        // Requires connected to be exactly true, so while the state is unknown or offline the
        // empty prompt stays hidden even with no history or playlists.
        if (Library.recent.isEmpty() && Library.playlists.isEmpty() && Library.connected == true) {
            EmptyState("Pronađi svoju prvu pesmu", "Potraži šta god voliš, pa to označi srcem ili dodaj u plejlistu.", Modifier.padding(horizontal = 20.dp))
        }

        // Keeps the last section from ending under whatever occupies bottomSpace.
        Spacer(Modifier.height(bottomSpace))
    }
}

/**
 * Uses the device's default time zone. Hours 21–23 and 0–4 fall through to the last branch, e.g.
 * 22:00 and 03:00 give the same label.
 */
private fun tod(): String = when (Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
    in 5..11 -> "Jutro"
    in 12..16 -> "Dan"
    in 17..20 -> "Veče"
    else -> "Noć"
}

/**
 * The tint is a lambda, so the colour is read each time it is invoked rather than fixed when
 * homeMoods is built.
 */
private data class HomeMood(val label: String, val query: String, val icon: ImageVector, val tint: () -> Color, val tilt: Float)
private val homeMoods = listOf(
    HomeMood("Balkan", "balkan hits", Icons.Filled.LocalFireDepartment, { homeMoodBg1 }, -3f),
    HomeMood("Opušteno", "chill music", Icons.Filled.Cloud, { homeMoodBg2 }, 2f),
    HomeMood("Miksevi", "mixtape 2025", Icons.Filled.Album, { homeMoodBg3 }, -1.5f),
    HomeMood("Teretana", "gym workout music", Icons.Filled.FitnessCenter, { homeMoodBg4 }, 2.5f),
)
private val homeUnusedWidth = Modifier.width(0.dp)
