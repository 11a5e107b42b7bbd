/*
 * Builds a search screen whose content is read from SearchModel: query, loading flag, error,
 * results, mix results and recent searches. Typing writes the query back into SearchModel and
 * calls queryChanged, and the keyboard's search action calls submit. Tapping a result or a recent
 * row plays that one track through Player and records it with SearchModel.remember. The list below
 * the field chooses one of four states from the model, and a nested-scroll hook hides the keyboard
 * once the list is dragged vertically.
 */
package app.melvoto.android.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import app.melvoto.android.data.RecentSearch
import app.melvoto.android.data.SearchModel
import app.melvoto.android.player.Player
import app.melvoto.android.ui.bottomSpace
import app.melvoto.android.ui.components.Artwork
import app.melvoto.android.ui.components.Mascot
import app.melvoto.android.ui.components.MascotKind
import app.melvoto.android.ui.components.SwipeToPlayNext
import app.melvoto.android.ui.components.TrackRow
import app.melvoto.android.ui.components.brutal
import app.melvoto.android.ui.components.brutalCapsule
import app.melvoto.android.ui.components.brutalCircle
import app.melvoto.android.ui.components.pressable
import app.melvoto.android.ui.components.sticker
import app.melvoto.android.ui.theme.Look
import app.melvoto.android.ui.theme.V
import app.melvoto.android.ui.theme.bold
import app.melvoto.android.ui.theme.body
import app.melvoto.android.ui.theme.display
import app.melvoto.android.ui.theme.medium

@Composable
fun SearchScreen() {
    val focus = LocalFocusManager.current
    val keyboard = LocalSoftwareKeyboardController.current
    // Keyed on Unit, so loadRecent runs once each time the screen enters composition and not on
    // later recompositions.
    LaunchedEffect(Unit) { SearchModel.loadRecent() }

    // Hide the keyboard as soon as the result list is scrolled.
    val hideKeyboard = remember {
        // remember keeps a single connection object across recompositions, so it holds the
        // keyboard controller and focus manager from the first composition.
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                // Only a vertical delta triggers the hide; a drag with y exactly 0 leaves the
                // keyboard and focus alone.
                if (available.y != 0f) {
                    keyboard?.hide()
                    focus.clearFocus()
                }
                // Returning Offset.Zero consumes none of the scroll, so the list still moves by
                // the full delta.
                return Offset.Zero
            }
        }
    }

    Column(Modifier.fillMaxSize().statusBarsPadding()) {
        Box(Modifier.fillMaxWidth().height(78.dp), contentAlignment = Alignment.TopStart) {
            Text("Pretraga", style = display(40),
                modifier = Modifier.align(Alignment.BottomStart).padding(start = 20.dp))
            // The mascot is drawn only when Look.oldMoney is false; it is shifted 10dp up, rotated
            // -12 degrees, and animates while Player.isPlaying is true.
            if (!Look.oldMoney) {
                Mascot(MascotKind.DZEZVA, 118.dp,
                    modifier = Modifier.align(Alignment.TopEnd).offset(6.dp, (-10).dp).rotate(-12f),
                    dance = Player.isPlaying)
            }
        }

        // Search field
        Row(
            Modifier.padding(horizontal = 20.dp, vertical = 12.dp).fillMaxWidth().height(56.dp)
                .brutalCapsule(Color.White, 4.dp, 3.dp)
                .padding(horizontal = 18.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Filled.Search, null, Modifier.size(22.dp), tint = V.ink)
            Spacer(Modifier.width(10.dp))
            Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                // BasicTextField draws no hint, so the hint is stacked under it in the same Box
                // and shown only while the query is empty.
                if (SearchModel.query.isEmpty()) Text("Pesme, izvođači, miksevi", style = body(16, weight = medium, color = V.faint))
                // The new text is stored in SearchModel.query before queryChanged is called, so
                // the model sees the updated value when it reacts.
                BasicTextField(
                    value = SearchModel.query, onValueChange = { SearchModel.query = it; SearchModel.queryChanged() },
                    textStyle = body(16, weight = medium),
                    singleLine = true,
                    cursorBrush = SolidColor(V.ink),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search, autoCorrectEnabled = false),
                    keyboardActions = KeyboardActions(onSearch = { SearchModel.submit(); keyboard?.hide() }),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // The spinner and the clear button are independent, so both can show at once while a
            // non-empty query is loading.
            if (SearchModel.loading) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp, color = V.ink)
            if (SearchModel.query.isNotEmpty()) {
                Box(Modifier.size(32.dp).pressable(label = "Obriši") { SearchModel.clear() }, contentAlignment = Alignment.Center) {
                    Icon(Icons.Filled.Cancel, null, tint = V.subtext)
                }
            }
        }

        LazyColumn(
            Modifier.fillMaxSize().nestedScroll(hideKeyboard),
            contentPadding = PaddingValues(start = 14.dp, end = 14.dp, bottom = bottomSpace),
        ) {
            // The branches are checked in order: an empty trimmed query shows recents or a prompt,
            // then an error wins over any results, then an empty result set, and only then the
            // result rows.
            if (SearchModel.trimmed.isEmpty()) {
                if (SearchModel.recent.isEmpty()) {
                    item {
                        Box(Modifier.fillMaxWidth().padding(top = 46.dp), contentAlignment = Alignment.Center) {
                            Text("Šta sad slušamo? 🔍", style = body(14, weight = medium, color = V.faint))
                        }
                    }
                } else {
                    item {
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Text("Nedavno", style = display(16).copy(color = V.subtext),
                                modifier = Modifier.padding(horizontal = 6.dp, vertical = 8.dp).weight(1f))
                            Text("Obriši sve", style = body(13, weight = bold, color = V.subtext),
                                modifier = Modifier.pressable(label = "Obriši sve nedavne pretrage") { SearchModel.forgetAll() }
                                    .padding(horizontal = 6.dp, vertical = 8.dp))
                        }
                    }
                    // The recent entries are copied to a list for the items call, and each entry's
                    // key must be unique or LazyColumn rejects the duplicate key.
                    items(SearchModel.recent.toList(), key = { it.key }) { r -> RecentRow(r) }
                }
            } else if (SearchModel.error != null) {
                item {
                    // The error is non-null here by the condition of this branch.
                    Text(SearchModel.error!!, style = body(14, weight = medium, color = V.faint),
                        modifier = Modifier.padding(8.dp))
                }
            } else if (SearchModel.results.isEmpty()) {
                // The no-results line shows only when loading has finished and the empty results
                // belong to the current trimmed query. For example, if the results are for "a" and
                // the query is now "ab", nothing is shown rather than a stale message.
                if (!SearchModel.loading && SearchModel.resultsFor == SearchModel.trimmed) {
                    item {
                        Text("Nema rezultata za „${SearchModel.trimmed}”", style = body(14, weight = medium, color = V.faint),
                            modifier = Modifier.padding(8.dp))
                    }
                }
            } else {
                // The mixes header slot is added above the track rows only when mixResults is
                // non-empty.
                if (SearchModel.mixResults.isNotEmpty()) item(content = SearchScreenSlots.mixesHeader)
                // Keys come from track ids, so two results with the same id would clash.
                items(SearchModel.results, key = { "r-${it.id}" }) { t ->
                    TrackRow(t, onTap = { Player.play(listOf(t)); SearchModel.remember(t) })
                }
            }
        }
    }
}

@Composable
private fun RecentRow(r: RecentSearch) {
    // A recent entry without a track renders nothing, but its list item still exists with no
    // height of its own.
    val t = r.track ?: return
    // The row is wrapped so a swipe can queue this track to play next, while a tap plays it at
    // once.
    SwipeToPlayNext(t, Modifier.fillMaxWidth().padding(top = 5.dp, end = 3.dp, bottom = 5.dp)) {
        Row(
            Modifier.fillMaxWidth().brutal(Color.White, radius = 18.dp, shadow = 3.dp)
                .pressable(onClick = { Player.play(listOf(t)); SearchModel.remember(t) })
                .padding(horizontal = 10.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The track id seeds the artwork colour, so the same track gets the same fallback
            // colour each time.
            Artwork(t.artwork, 44.dp, Modifier.sticker(10.dp, 2.dp, 2.dp), colorSeed = t.id)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(t.title, style = body(15, weight = bold), maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text("Pesma · ${t.artist}", style = body(12, weight = medium, color = V.subtext), maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // Removal passes the RecentSearch entry itself to forget, not the track, and this
            // small button sits inside the row's own pressable area.
            Box(
                Modifier.size(32.dp).brutalCircle(V.lavender, 0.dp, 2.dp)
                    .pressable(label = "Ukloni iz nedavnih pretraga") { SearchModel.forget(r) },
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Filled.Close, null, Modifier.size(14.dp), tint = V.ink) }
        }
    }
}
