/*
 * Builds the scrollable home screen from shared app state in Library, Player, Prefs, Downloads and
 * Look, and draws it in one of two visual styles chosen by Look.oldMoney. HomeScreen is the entry
 * point: it asks Library to refresh recent plays once, then stacks the top bar, greeting, status
 * banners, mood row, continue card and collection tiles, followed by horizontal sections that
 * appear only when their lists have entries. Each style pair (HomeTopBar/OmTopBar,
 * HomeContinueCard/OmContinueCard and so on) reads the same data and uses the same click rules, so
 * only the drawing differs. Greeting lines that must stay on one line are measured first and then
 * scaled down to the available width, with a minimum scale.
 */
package app.melvoto.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.Album
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.DownloadForOffline
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.melvoto.android.data.Downloads
import app.melvoto.android.data.Library
import app.melvoto.android.data.Prefs
import app.melvoto.android.player.Player
import app.melvoto.android.ui.Route
import app.melvoto.android.ui.Ui
import app.melvoto.android.ui.bottomSpace
import app.melvoto.android.ui.components.Artwork
import app.melvoto.android.ui.components.ArtworkFill
import app.melvoto.android.ui.components.CircleButton
import app.melvoto.android.ui.components.EmptyState
import app.melvoto.android.ui.components.Mascot
import app.melvoto.android.ui.components.MascotKind
import app.melvoto.android.ui.components.OutlinedText
import app.melvoto.android.ui.components.PillButton
import app.melvoto.android.ui.components.SectionTitle
import app.melvoto.android.ui.components.SpeechBubble
import app.melvoto.android.ui.components.brutal
import app.melvoto.android.ui.components.brutalCapsule
import app.melvoto.android.ui.components.brutalCircle
import app.melvoto.android.ui.components.pressable
import app.melvoto.android.ui.components.serbianLocale
import app.melvoto.android.ui.components.songCount
import app.melvoto.android.ui.components.sticker
import app.melvoto.android.ui.theme.Engraving
import app.melvoto.android.ui.theme.EngravingImage
import app.melvoto.android.ui.theme.Look
import app.melvoto.android.ui.theme.Mini
import app.melvoto.android.ui.theme.OldMoneyArt
import app.melvoto.android.ui.theme.SmallCaps
import app.melvoto.android.ui.theme.V
import app.melvoto.android.ui.theme.VectorArt
import app.melvoto.android.ui.theme.WaxSeal
import app.melvoto.android.ui.theme.archShape
import app.melvoto.android.ui.theme.body
import app.melvoto.android.ui.theme.bold
import app.melvoto.android.ui.theme.display
import app.melvoto.android.ui.theme.heavy
import app.melvoto.android.ui.theme.semi
import app.melvoto.android.ui.theme.serif
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.launch

/**
 * Base size passed to display() for each poster line in HomePosterLine, before any shrink-to-fit
 * scaling.
 */
private const val HERO = 38

@Composable
fun HomeScreen() {
    // With the Unit key this effect starts once when HomeScreen enters composition and is not
    // restarted on recomposition, so recent plays refresh each time the screen is shown.
    LaunchedEffect(Unit) { Library.refreshRecent() }
    // Status bar padding is applied outside the scroll, so the scrolling content starts below the
    // status bar; the 8dp top padding scrolls with the content.
    Column(
        Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(top = 8.dp),
        verticalArrangement = Arrangement.spacedBy(26.dp),
    ) {
        // The style flag is read once per pass, and every variant choice below uses it, so the two
        // looks are never mixed in one composition.
        val om = Look.oldMoney
        // ── Top bar + greeting poster ──
        if (om) OmTopBar() else HomeTopBar()
        if (om) OmGreetingCard() else HomeGreetingPoster()

        // The two banners are independent and can both show. connected is compared to false
        // explicitly, so a null value shows no connection banner.
        if (Library.youtubeLoginExpired) HomeLoginExpiredBanner()
        if (Library.connected == false) HomeConnectionBanner()

        // ── Mood sticker grid ──
        if (om) OmMoods() else HomeMoodStickers()

        // ── Nastavi slušanje ──
        if (om) OmContinueCard() else HomeContinueCard()

        HomeYourStuff()

        // ── Miksevi ──
        val longMixes = Library.longMixes
        // The section is composed only for a non-empty list, and items() is given the list size,
        // so every index i passed to the item is valid.
        if (longMixes.isNotEmpty()) HomeSection("Miksevi") {
            items(longMixes.size) { i -> LongMixItem(longMixes, longMixes)(this, i) }
        }

        // takeIf turns an empty list into null, so the whole section, title included, is skipped
        // when there are no mixes.
        Library.mixes.takeIf { it.isNotEmpty() }?.let { mixes ->
            HomeSection("Napravljeno za tebe") {
                items(mixes.size) { i -> MixItem(mixes)(this, i) }
            }
        }

        // At most the first 20 recent plays are shown; the lambda parameter holds that trimmed
        // list, not a single track.
        Library.recent.take(20).takeIf { it.isNotEmpty() }?.let { track ->
            HomeSection("Nedavno puštano") {
                items(track.size) { i -> HomeScreenIndexedTrackItem(track, i) }
            }
        }

        // Only playlists are listed here; the first playlist also gets its own tile in
        // HomeYourStuff.
        Library.playlists.takeIf { it.isNotEmpty() }?.let { pl ->
            HomeSection("Tvoje plejliste") {
                items(pl.size) { i -> PlaylistItem(pl)(this, i) }
            }
        }

        // The first-song hint needs connected to be exactly true, so it stays hidden while the
        // connection state is false or null; liked songs and mixes are not checked.
        if (Library.recent.isEmpty() && Library.playlists.isEmpty() && Library.connected == true) {
            EmptyState("Pronađi svoju prvu pesmu", "Potraži šta god voliš, pa to označi srcem ili dodaj u plejlistu.", Modifier.padding(horizontal = 20.dp))
        }

        // Trailing space of bottomSpace keeps the last section reachable above whatever is drawn
        // over the bottom of the screen.
        Spacer(Modifier.height(bottomSpace))
    }
}

/**
 * Maps the current hour to a time-of-day word: 5–11 gives "Jutro", 12–16 "Dan", 17–20 "Veče", and
 * 21–4 "Noć". For example, hour 16 gives "Dan" and hour 4 falls to the else branch.
 */
private fun tod(): String = when (Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
    in 5..11 -> "Jutro"
    in 12..16 -> "Dan"
    in 17..20 -> "Veče"
    else -> "Noć"
}

/**
 * Both mood rows, HomeMoodStickers and OmMoods, index into this one list, so the moods and their
 * order match in both styles.
 */
private val homeMoods = listOf(
    HomeMood("Balkan", "balkan hits", Icons.Filled.LocalFireDepartment, CoralColor, -3f),
    HomeMood("Opušteno", "chill music", Icons.Filled.Cloud, HomeMoodLavender, 2f),
    HomeMood("Miksevi", "mixtape 2025", Icons.Filled.Album, HomeMoodGreen, -1.5f),
    HomeMood("Teretana", "gym workout music", Icons.Filled.FitnessCenter, HomeMoodMustard, 2.5f),
)

/**
 * A title above a LazyRow. The caller's content lambda becomes the row's content, so callers add
 * entries with items().
 */
@Composable
private fun HomeSection(
    title: String,
    content: LazyListScope.() -> Unit
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        SectionTitle(
            text = title,
            modifier = Modifier.padding(horizontal = 20.dp)
        )
        // Start padding of 20dp matches the title's inset, so the first item lines up with the
        // title; the extra 6dp sits below the row.
        LazyRow(
            contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top,
            content = content
        )
    }
}

@Composable
private fun HomeTopBar() {
    // remember with no keys formats the date once and keeps it across recompositions.
    // replaceFirstChar uppercases only the first character of the formatted text.
    val dateString = remember {
        SimpleDateFormat("EEEE, d. MMMM", serbianLocale)
            .format(Date())
            .replaceFirstChar { it.uppercase() }
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = dateString,
            style = body(14, bold),
            maxLines = 1,
            modifier = Modifier
                .brutalCapsule(Color.White, 2.dp, 2.5.dp)
                .padding(horizontal = 14.dp, vertical = 8.dp)
        )

        // The weighted spacer takes the free width and pushes the settings button to the end of
        // the row.
        Spacer(Modifier.weight(1f))

        // Settings opens by setting the Ui.showSettings flag rather than by navigating.
        CircleButton(
            icon = Icons.Filled.Settings,
            label = "Pode\u0161avanja",
            size = 46.dp,
            fill = V.coral,
            onClick = { Ui.showSettings = true }
        )
    }
}

@Composable
private fun HomePosterLine(
    text: String,
    outlined: Boolean,
) {
    // BoxWithConstraints gives the width available to this line in pixels, which is the same unit
    // as the measured text width below.
    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        val measurer = rememberTextMeasurer()
        val baseStyle = display(HERO)
        val available = constraints.maxWidth
        // Measuring happens again only when the text or the available width changes; softWrap
        // false and maxLines 1 give the full single-line width.
        val measured = remember(text, available) {
            measurer.measure(text = text, style = baseStyle, softWrap = false, maxLines = 1).size.width
        }
        // Shrink the line to fit the available width, but not below 60% of the base size.
        val scale = if (measured > available && measured > 0) {
            (available.toFloat() / measured).coerceAtLeast(0.6f)
        } else {
            1f
        }
        // Worked example: available 300px and measured 400px give scale 0.75, so 38sp becomes
        // 28.5sp. With measured 600px the ratio 0.5 is raised to 0.6, and the text is still wider
        // than the space. Letter spacing and line height are scaled with the font so the
        // proportions stay the same.
        val style = baseStyle.copy(
            fontSize = baseStyle.fontSize * scale,
            letterSpacing = baseStyle.letterSpacing * scale,
            lineHeight = baseStyle.lineHeight * scale
        )

        // Only the plain Text path sets clipping and no wrapping itself; OutlinedText gets just
        // the scaled style.
        if (outlined) {
            OutlinedText(
                text = text,
                style = style
            )
        } else {
            Text(
                text = text,
                style = style,
                overflow = TextOverflow.Clip,
                softWrap = false,
                maxLines = 1
            )
        }
    }
}

// Greeting poster of the home screen. It draws the two greeting lines, the
// speech bubble and the mascot inside a framed box.
@Composable
private fun HomeGreetingPoster() {
    // Both greeting lines are uppercased for the poster; the bubble text is shown as stored.
    val greet = Prefs.greetLine1.uppercase()
    val greet2 = Prefs.greetLine2.uppercase()
    val bubbleText = Prefs.greetBubble

    // The rotation tilts the whole poster, sticker and mascot included. The 34.2dp bottom padding
    // equals the mascot's downward offset, which does not take part in layout, so this padding is
    // what reserves room for the overhanging mascot.
    Box(
        Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(top = 6.dp, bottom = 34.2.dp)
            .rotate(-1.6f)
    ) {
        // The card has a fixed height of 228dp whatever the number of lines, so the mascot and
        // sticker keep the same place.
        Column(
            Modifier.fillMaxWidth().height(228.dp).brutal(V.mustard, 28.dp, 6.dp, 3.dp).padding(20.dp),
            verticalArrangement = Arrangement.Top,
        ) {
            HomePosterLine(greet, false)
            // The second line is drawn outlined and only when it is set. The bubble and its 16dp
            // gap appear only when the bubble text is set.
            if (greet2.isNotEmpty()) HomePosterLine(greet2, true)
            if (bubbleText.isNotEmpty()) {
                Spacer(Modifier.height(16.dp))
                SpeechBubble(bubbleText)
            }
        }
        // 24/7 sticker (top-right)
        Row(
            Modifier.align(Alignment.TopEnd).offset(8.dp, (-14).dp).rotate(8f)
                .brutalCapsule(V.coral, 3.dp, 2.5.dp)
                .padding(horizontal = 12.dp, vertical = 7.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Small green dot with an ink border placed before the sticker text.
            Box(Modifier.size(9.dp).background(V.green, CircleShape)
                .border(1.5.dp, V.ink, CircleShape))
            Text("24/7 U ETERU", maxLines = 1, style = display(12))
        }
        // The mascot is anchored bottom-end, then shifted 16dp right and 34.2dp down, so it hangs
        // past the card's corner.
        Mascot(
            MascotKind.PLJESKA, 163.4.dp,
            Modifier.align(Alignment.BottomEnd).offset(16.dp, 34.2.dp),
            Player.isPlaying,
        )
    }
}

// Banner shown when the login has expired: a bordered row with a key icon and two lines of text.
@Composable
private fun HomeLoginExpiredBanner() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .brutal(Color.White, 22.dp, 4.dp, 2.5.dp)
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The key icon sits centred in a 36dp coral circle.
        Box(
            modifier = Modifier
                .size(36.dp)
                .brutalCircle(V.coral, 0.dp, 2.5.dp),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Filled.Key, null, modifier = Modifier.size(18.dp), tint = V.ink)
        }
        // The weight lets the text column take the width left after the icon, so long messages
        // wrap instead of pushing anything off screen.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp), horizontalAlignment = Alignment.Start) {
            Text("Nove pesme trenutno ne mogu da se u\u010ditaju", style = body(15, bold))
            Text(
                "Pesme koje si ve\u0107 slu\u0161ao i dalje rade, a nove \u0107e ponovo raditi uskoro.",
                style = body(13, color = V.subtext),
            )
        }
    }
}

@Composable
private fun HomeConnectionBanner() {
    // The scope is tied to this banner. The retry coroutine is cancelled if the banner leaves
    // composition, which happens once connected is no longer false.
    val scope = rememberCoroutineScope()
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 20.dp)
            .brutal(V.coral, 22.dp, 4.dp, 2.5.dp)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Icon(
            Icons.Filled.WifiOff,
            contentDescription = null,
            tint = V.ink,
        )

        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text("Nema veze sa Melvoto serverom", style = body(14, semi))
            Text(
                Library.errorMessage ?: "Proveri internet vezu.",
                style = body(12, color = V.subtext),
            )
        }

        // Every tap launches a new coroutine in the banner's scope; repeated taps are not merged.
        PillButton("Pokušaj ponovo", shadow = 2.dp) { scope.launch { homeConnectionBannerRefresh() } }
    }
}

@Composable
private fun HomeMoodStickers() {
    // Sticker-style mood row using 12dp gaps, against 8dp in OmMoods.
    LazyRow(
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        items(homeMoods.size) { i ->
            HomeMoodStickerItem(homeMoods, i)
        }
    }
}

// Round play/pause button; larger buttons get a heavier outline and offset.
@Composable
private fun HomePlayPause(playing: Boolean, size: Dp, onClick: () -> Unit) {
    // Buttons strictly larger than 50dp get the heavier 4dp/3dp values, so the 52dp button in the
    // continue card uses them and a 50dp button would get 2dp/2.5dp. The icon is half the button
    // size, so 26dp for 52dp.
    Box(
        Modifier.size(size).brutalCircle(V.coral, if (size > 50.dp) 4.dp else 2.dp, if (size > 50.dp) 3.dp else 2.5.dp)
            .pressable(label = if (playing) "Pauza" else "Pusti", onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(if (playing) Icons.Filled.Pause else Icons.Filled.PlayArrow, null, Modifier.size(size * 0.5f), tint = V.ink)
    }
}

// Card for the current track, or the most recent one when nothing is playing.
@Composable
private fun HomeContinueCard() {
    // Elvis chain: use the current track, else the first recent play. If both are missing the
    // function returns before emitting anything, so no card is drawn.
    val t = Player.current ?: Library.recent.firstOrNull() ?: return
    // isCurrent is true only when t came from Player.current. In the fallback case Player.current
    // is null, and null never equals a track id, so the value is false.
    val isCurrent = Player.current?.id == t.id
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 20.dp)
            .brutal(V.teal, 24.dp, 5.dp, 3.dp)
            .pressable(onClick = {
                if (isCurrent) Ui.showNowPlaying = true else Player.play(listOf(t))
            }).padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Artwork(t.artwork, 64.dp, Modifier.sticker(14.dp, 0.dp, 2.5.dp), 14.dp, t.id)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
            Text(
                "NASTAVI SLUŠANJE", style = body(10, heavy), maxLines = 1,
                modifier = Modifier.brutalCapsule(V.green, 0.dp, 2.dp).padding(horizontal = 8.dp, vertical = 3.dp),
            )
            Text(t.title, style = display(17).copy(color = Color.White), maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(t.artist, style = body(13, semi, Color.White.copy(alpha = .8f)), maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // The pause icon appears only for the current track while it plays; the recent fallback
        // always shows play.
        val playing = isCurrent && Player.isPlaying
        // The button's action differs from the card's: on the current track it toggles playback
        // instead of opening now playing.
        HomePlayPause(playing, 52.dp) { if (isCurrent) Player.togglePlay() else Player.play(listOf(t)) }
    }
}

@Composable
private fun HomeYourStuff() {
    // Builds three or four tiles in a fixed order: Favorites, the first playlist only if one
    // exists, Downloads, and History.
    val tiles = buildList {
        // The engraving is left at its default for this tile
        add(HomeTile(
            "Omiljene", songCount(Library.liked.size), Icons.Filled.Favorite,
            V.coral, -1.5f,
        ) { Ui.open(Route.Liked) })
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
        // The History subtitle depends on the style. Its action switches the selected tab to index
        // 3 instead of opening a route.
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
            // Tiles are laid out two per row. Four tiles give two full rows. With three tiles (no
            // playlists) the last row holds History alone, and the weighted spacer keeps that tile
            // at half width.
            tiles.chunked(2).forEach { pair ->
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    pair.forEach { HomeStuffTile(it, Modifier.weight(1f)) }
                    if (pair.size == 1) Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

@Composable
private fun HomeStuffTile(tile: HomeTile, modifier: Modifier) {
    // The oldMoney branch draws its tile and returns early, so the tilt, colour and icon below
    // apply only to the other style.
    if (Look.oldMoney) {
        Column(
            modifier.pressable(label = tile.title, onClick = tile.action)
                .background(Color.White, RoundedCornerShape(22.dp))
                .padding(start = 10.dp, top = 10.dp, end = 10.dp, bottom = 14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Box(
                Modifier.fillMaxWidth().height(88.dp).clip(RoundedCornerShape(16.dp)),
                contentAlignment = Alignment.Center,
            ) {
                // Tiles with art show their engraving. A tile without art gets a red backdrop with
                // a faded laurel and a heart icon.
                if (tile.art != null) {
                    EngravingImage(tile.art, Modifier.fillMaxSize())
                } else {
                    // No artwork: red backdrop with a faded laurel and a heart.
                    Box(Modifier.fillMaxSize().background(Mini.red))
                    VectorArt(
                        OldMoneyArt.laurelWhite, designWidth = 60f, designHeight = 60f,
                        modifier = Modifier.size(66.dp).graphicsLayer { alpha = 0.85f },
                    )
                    Icon(
                        Icons.Filled.Favorite, null, tint = Color.White,
                        modifier = Modifier.size(18.dp),
                    )
                }
            }
            Column(Modifier.padding(horizontal = 4.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    tile.title, maxLines = 1, overflow = TextOverflow.Ellipsis,
                    style = serif(18),
                )
                // The subtitle is drawn in small caps at size 10 beneath the serif title.
                SmallCaps(tile.subtitle, 10f)
            }
        }
        return
    }
    // The rotation comes first in the chain, so the whole tile is tilted by tile.tilt degrees. The
    // minimum height of 124dp keeps tiles in a row at the same height.
    Column(
        modifier
            .rotate(tile.tilt)
            .pressable(label = tile.title, onClick = tile.action)
            .heightIn(min = 124.dp)
            .brutal(tile.color, 22.dp, 4.dp, 2.5.dp)
            .padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Box(
            Modifier.size(40.dp).brutalCircle(Color.White, 2.dp, 2.5.dp),
            contentAlignment = Alignment.Center,
        ) {
            Icon(tile.icon, null, tint = V.ink, modifier = Modifier.size(19.dp))
        }
        Spacer(Modifier.height(16.dp))
        Text(
            tile.title, style = display(17),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.height(4.dp))
        Text(
            tile.subtitle, style = body(12, semi, V.ink.copy(alpha = 0.7f)),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

// Top bar of the home screen and the round laurel button shown inside it.

@Composable
private fun OmTopBar() {
    val dateLabel = remember {
        // Unlike HomeTopBar, the formatted date is used as is, without capitalising the first
        // letter.
        SimpleDateFormat("EEEE, d. MMMM", serbianLocale).format(Date())
    }
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SmallCaps(dateLabel, size = 11f, color = Mini.quietOnSky)
        Spacer(Modifier.weight(1f))
        // The laurel crest opens settings through the same Ui.showSettings flag as HomeTopBar's
        // button.
        LaurelCrest(46.dp, onClick = { Ui.showSettings = true })
    }
}

@Composable
fun LaurelCrest(size: Dp, onClick: () -> Unit) {
    // The shadow comes before the white background with the same circle shape, so the shadow sits
    // under the filled circle.
    Box(
        Modifier.size(size).shadow(6.dp, CircleShape,
            ambientColor = Mini.shadow, spotColor = Mini.shadow)
            .background(Color.White, CircleShape)
            .pressable(label = "Podešavanja", onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The wreath is 86% and the letter 40% of the button. At 46dp that gives a 39.56dp wreath
        // and 18.4 truncated by toInt to size 18, plus a 0.92dp upward shift.
        VectorArt(OldMoneyArt.laurelInk, 60f, 60f, Modifier.size(size * 0.86f))
        // Slight upward nudge so the letter sits centred in the wreath
        Text("V", style = serif((size.value * 0.4f).toInt(), FontWeight.Bold),
            modifier = Modifier.offset(y = -size * 0.02f))
    }
}

/*
 * The greeting card composable, which draws the framed arch, the decorative
 * vector art, and the greeting lines and bubble.
 */
@Composable
private fun OmGreetingCard() {
    val l1 = Prefs.greetLine1
    val l2 = Prefs.greetLine2
    // The second line falls back to the first; the first is shown above it only when both are set.
    val raw = l2.ifEmpty { l1 }
    // A red period is appended only when the shown line ends in a letter or digit. "Dobro jutro"
    // gains a red ".", while a line ending in "!" is left unchanged.
    val endsLetter = raw.isNotEmpty() && raw.last().isLetterOrDigit()
    Box(Modifier.fillMaxWidth().padding(horizontal = 20.dp), contentAlignment = Alignment.Center) {
        // The card is capped at 420dp wide with a fixed 440dp height. The shadow and the white
        // fill use the same 30dp arch shape so their outlines match.
        Box(Modifier.widthIn(max = 420.dp).fillMaxWidth().height(440.dp)
            .shadow(20.dp, archShape(30.dp), ambientColor = Mini.shadow, spotColor = Mini.shadow)
            .background(Color.White, archShape(30.dp))) {
            // The inner frame is inset 10dp and uses a smaller 22dp arch radius, so it follows the
            // outer arch.
            Box(Modifier.fillMaxSize().padding(10.dp)
                .border(1.dp, Mini.inkBlue.copy(alpha = 0.35f), archShape(22.dp)))
            // The aspect ratio equals the art's 350 by 26 design size, so it scales to the card
            // width without distortion.
            VectorArt(OldMoneyArt.balustradeSky, 350f, 26f, Modifier.align(Alignment.BottomCenter)
                .fillMaxWidth().padding(start = 14.dp, bottom = 18.dp, end = 14.dp).aspectRatio(350f / 26f))
            Column(Modifier.fillMaxWidth().padding(top = 48.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                    Box(Modifier.size(6.dp).background(Mini.red, CircleShape))
                    SmallCaps("U eteru · Est. MMXXVI", 10f)
                }
                // The villa art is 320 by 160, which is the 2.0 aspect ratio set here, capped at
                // 300dp wide.
                VectorArt(OldMoneyArt.villa, 320f, 160f, Modifier.padding(horizontal = 22.dp).padding(top = 8.dp)
                    .widthIn(max = 300.dp).fillMaxWidth().aspectRatio(2.0f))
                // Two 120dp hairlines 3dp apart serve as a divider under the villa.
                Column(Modifier.padding(top = 12.dp), verticalArrangement = Arrangement.spacedBy(3.dp), horizontalAlignment = Alignment.Start) {
                    Box(Modifier.size(width = 120.dp, height = 1.dp).background(Mini.inkBlue.copy(alpha = 0.5f)))
                    Box(Modifier.size(width = 120.dp, height = 1.dp).background(Mini.inkBlue.copy(alpha = 0.5f)))
                }
                Column(Modifier.padding(horizontal = 30.dp).padding(top = 10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    if (l1.isNotEmpty() && l2.isNotEmpty()) {
                        // The smaller first line uses size (44 × 0.78).toInt() = 34 and is drawn
                        // only when both lines are set; otherwise the single line is shown at full
                        // size below.
                        FitLine(AnnotatedString(l1), base = serif((44 * 0.78f).toInt(), FontWeight.Normal, true))
                    }
                    if (raw.isNotEmpty()) {
                        val word = buildAnnotatedString {
                            append(raw)
                            if (endsLetter) withStyle(SpanStyle(color = Mini.red)) { append(".") }
                        }
                        // Both greeting lines go through FitLine, so each shrinks on its own to
                        // fit the width.
                        FitLine(word, base = serif(44, FontWeight.SemiBold))
                    }
                }
                val bubble = Prefs.greetBubble
                // The bubble text is kept to one line with no ellipsis set, and is skipped when
                // empty.
                if (bubble.isNotEmpty()) {
                    Text(bubble, maxLines = 1, style = serif(18, FontWeight.Normal, true, Mini.quiet),
                        modifier = Modifier.padding(start = 20.dp, top = 6.dp, end = 20.dp))
                }
            }
        }
    }
}

@Composable
private fun OmMoods() {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Each entry comes from MoodItem applied to the shared homeMoods list, called with this
        // row's scope and the index.
        items(homeMoods.size) { i -> MoodItem(homeMoods)(this, i) }
    }
}

// Single-line text that never wraps: if it would exceed the available width, it shrinks its font
// (text + line height together) to fit, but never below half of the base size.
@Composable
private fun FitLine(text: AnnotatedString, base: TextStyle) {
    BoxWithConstraints(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        val measurer = rememberTextMeasurer()
        val maxPx = constraints.maxWidth
        // Measurement is redone only when the text or maxPx changes. Example: maxPx 500 and
        // widthPx 800 give scale 0.625, so 44sp becomes 27.5sp; widthPx 1200 gives 0.4167, raised
        // to 0.5, so 22sp. Unlike HomePosterLine, letter spacing is not scaled.
        val widthPx = remember(text, maxPx) { measurer.measure(text, base, softWrap = false, maxLines = 1).size.width }
        val scale = if (widthPx > maxPx && widthPx > 0) (maxPx.toFloat() / widthPx).coerceAtLeast(0.50f) else 1f
        Text(
            text,
            softWrap = false,
            maxLines = 1,
            style = base.copy(
                fontSize = base.fontSize * scale,
                lineHeight = (base.lineHeight * scale),
            ),
        )
    }
}

/** "Continue listening" card for the current or most recently played track. */
@Composable
private fun OmContinueCard() {
    // The track is chosen as in HomeContinueCard: the current one, else the latest recent play,
    // else nothing is drawn.
    val track = Player.current ?: Library.recent.firstOrNull() ?: return
    val isCurrent = Player.current?.id == track.id
    val shape = RoundedCornerShape(24.dp)
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .background(Color.White, shape)
            .pressable {
                if (isCurrent) Ui.showNowPlaying = true else Player.play(listOf(track))
            }
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The artwork is a 58 by 70dp portrait clipped to a small arch.
        Box(Modifier.size(58.dp, 70.dp).clip(archShape(10.dp))) {
            ArtworkFill(track.artwork, Modifier.fillMaxSize(), track.id)
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            SmallCaps("Nastavi slušanje", 10f, Mini.red)
            Text(track.title, style = serif(20), maxLines = 1, overflow = TextOverflow.Ellipsis)
            SmallCaps(track.artist, 10.5f)
            if (isCurrent) {
                // The progress fraction is shown only for the current track and is clamped to 0–1.
                // A duration of 0 or less gives 0 instead of dividing by it. Example: position 90
                // of duration 180 gives 0.5.
                val frac = if (Player.duration > 0) (Player.position / Player.duration).toFloat().coerceIn(0f, 1f) else 0f
                Box(
                    Modifier.padding(top = 6.dp).fillMaxWidth().height(2.dp).background(Mini.track, CircleShape),
                ) {
                    // The fill is at least 2% wide, so a red sliver shows even at the start of the
                    // track.
                    Box(Modifier.fillMaxHeight().fillMaxWidth(frac.coerceAtLeast(0.02f)).background(Mini.red, CircleShape))
                }
            }
        }
        val playing = isCurrent && Player.isPlaying
        // The wax seal has its own action. On the current track it toggles playback, whereas
        // tapping the card opens now playing; otherwise both start the track.
        Box(
            Modifier.pressable(label = if (playing) "Pauza" else "Pusti") {
                if (isCurrent) Player.togglePlay() else Player.play(listOf(track))
            },
        ) {
            WaxSeal(if (playing) Icons.Filled.Pause else Icons.Filled.PlayArrow, 46.dp)
        }
    }
}
