package app.melvoto.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.melvoto.android.ui.components.brutal
import app.melvoto.android.ui.components.brutalCircle
import app.melvoto.android.ui.components.pressable
import app.melvoto.android.ui.theme.EngravingImage
import app.melvoto.android.ui.theme.Look
import app.melvoto.android.ui.theme.Mini
import app.melvoto.android.ui.theme.OldMoneyArt
import app.melvoto.android.ui.theme.SmallCaps
import app.melvoto.android.ui.theme.V
import app.melvoto.android.ui.theme.VectorArt
import app.melvoto.android.ui.theme.body
import app.melvoto.android.ui.theme.display
import app.melvoto.android.ui.theme.semi
import app.melvoto.android.ui.theme.serif

@Composable
private fun HomeScreen(
    items: List<WineListItem>,
    events: List<WineEvent>,
    locationNames: List<String>,
    tags: List<String>,
    wrappedYear: Int,
    onWrapped: () -> Unit,
    onAdd: () -> Unit,
    onOpen: (WineListItem) -> Unit,
    onPairings: () -> Unit,
    onEvents: () -> Unit,
    onCave: () -> Unit,
    onMap: () -> Unit,
    onWidgets: () -> Unit,
    onTasting: () -> Unit,
    onNotifications: () -> Unit,
    onSettings: () -> Unit,
) {
    // Read once when the screen enters composition; a later change to the owner name shows only
    // after the screen is composed again from scratch.
    val ownerName = remember { UserPrefs.ownerName }
    Box(Modifier.fillMaxSize()) {
        // The 130dp bottom padding lets the last content scroll above the theme toggle and bottom
        // bar, which are drawn over the list at the bottom of the Box.
        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 18.dp, end = 18.dp, top = 16.dp, bottom = 130.dp),
        ) {
            // Sticky, so the header stays pinned while the single content item scrolls under it.
            stickyHeader { HeaderBar(onNotifications, onSettings) }
            // All home sections sit in one lazy item, so they are composed together rather than
            // lazily section by section.
            item {
                Spacer(Modifier.height(16.dp))
                val cellar = RecentCellarList(top = 3, bottomCount = 1, collapseLabel = "Show all ↓")
                val tiles = HomeTiles(tags, wrappedYear, onWrapped, onAdd, onEvents, onCave, onTasting, onWidgets)

                // Both looks share the same cellar list and tile set built above; only layout and
                // spacing differ.
                if (Look.oldMoney) {
                    // ─── OLD MONEY ─────────────────────────────────────────────
                    OldHero(
                        name = ownerName,
                        unit = events,
                        bottles = items,
                        onAdd = onAdd,
                        onWrapped = onWrapped,
                        onPlaces = onMap,
                    )
                    OldCallbackStrip(wrappedYear, onWrapped)
                    Spacer(Modifier.height(8.dp))
                    SegmentedTabControl(
                        tabs = tabs,
                        tab = tab,
                        onSelect = { tab = it },
                    )
                    stuffSection(tiles, true, onCave, onMap, onPairings)
                    Spacer(Modifier.height(34.dp))
                    cellar.DisclosedCellar(
                        bottles = bottles,
                        flat = true,
                        showMap = true,
                        onOpen = onOpen,
                        onMap = onMap,
                    )
                    Spacer(Modifier.height(10.dp))
                    SectionTag("Ensembles", Modifier.padding(horizontal = 24.dp))
                    Spacer(Modifier.height(8.dp))
                    EventsSection(events)
                    Spacer(Modifier.height(20.dp))
                    ItemBrowser(
                        title = "Cave",
                        items = locationNames,
                        dark = true,
                    )
                } else {
                    // ─── BRUTALIST ─────────────────────────────────────────────
                    Hero(
                        name = ownerName,
                        bottles = items,
                        onAdd = onAdd,
                        onWrapped = onWrapped,
                        onPlaces = onMap,
                    )
                    SegmentedTabControl(
                        tabs = tabs,
                        tab = tab,
                        onSelect = { tab = it },
                    )
                    stuffSection(tiles, false, onCave, onMap, onPairings)
                    Spacer(Modifier.height(6.dp))
                    cellar.DisclosedCellar(
                        bottles = bottles,
                        flat = false,
                        showMap = true,
                        onOpen = onOpen,
                        onMap = onMap,
                    )
                    Spacer(Modifier.height(24.dp))
                    EventsSection(events)
                    Spacer(Modifier.height(24.dp))
                    ItemBrowser(
                        title = "Cave",
                        items = locationNames,
                        dark = false,
                    )
                }
            }
        }

        // Children of the Box draw in declaration order, so the overlays, sheets and dialog below
        // must stay after the LazyColumn to appear above it.
        PeelDownOverlay(
            scrollState = peelScrollState,
            callback = PeelCallback { pex ->
                PeelDownScreen(
                    onClose = pex.close,
                    onOpenPhoto = { pid ->
                        photoPopup = pid
                        true
                    },
                )
            }.composable,
        )

        ByhiddenChallengeSheet(
            show = byhiddenSheet,
            onDismiss = { byhiddenSheet = false },
        )

        ByhiddenResultSheet(
            result = byhiddenResult,
            onDismiss = { byhiddenResult = null },
        )

        // The dialog exists only while photoPopup holds an id; dismissing clears it, which removes
        // the dialog.
        photoPopup?.let { pid ->
            PhotoPopupDialog(photoId = pid, onDismiss = { photoPopup = null })
        }

        // Floating theme toggle, bottom-left.
        ThemeFab(modifier = Modifier.align(Alignment.BottomStart))

        // Old Money: the bottom bar pinned to the bottom of the home screen,
        // with the adventure dialog shown over it.
        if (Look.oldMoney) {
            Box(Modifier.align(Alignment.BottomCenter)) {
                OldMoneyBottomBar(
                    role = OldMoneyRole.home,
                    onHome = onHome,
                    onScan = onScan,
                    onCellar = onCellar,
                    onAdventure = { adventureShown = true },
                    onLemList = onLemList,
                    onOnboarding = onOnboarding,
                    onChallenge = onChallenge,
                )
            }
            // Declared after the bottom bar so the dialog draws over it.
            if (adventureShown) {
                // Each action closes the dialog before navigating, so it is not still open when
                // the user returns. The tab is selected after onCellar() runs.
                OldMoneyAdventureDialog(
                    onClose = { adventureShown = false },
                    onOpenCellarTab = {
                        adventureShown = false
                        onCellar()
                        selectedTab = OldMoneyTab.Ledger
                    },
                    onOpenBrowseTab = {
                        adventureShown = false
                        onCellar()
                        selectedTab = OldMoneyTab.Browse
                    },
                    onAdd = {
                        adventureShown = false
                        onAdd()
                    },
                    onWidgets = {
                        adventureShown = false
                        onWidgets()
                    },
                    onSettings = {
                        adventureShown = false
                        onSettings()
                    },
                    onImportExport = {
                        adventureShown = false
                        onImportExport()
                    },
                    onChallenge = {
                        adventureShown = false
                        onChallenge()
                    },
                )
            }
        }
    }
}

/**
 * One tile in two looks: the old-money card returns early, and everything after the return is the
 * brutalist card.
 */
@Composable
private fun HomeStuffTile(tile: HomeTile, modifier: Modifier) {
    if (Look.oldMoney) {
        Column(
            modifier.pressable(label = tile.title, onTap = tile.action)
                .background(Color.White, RoundedCornerShape(22.dp))
                .padding(start = 10.dp, top = 10.dp, end = 10.dp, bottom = 14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Box(
                Modifier.fillMaxWidth().height(88.dp).clip(RoundedCornerShape(16.dp)),
                contentAlignment = Alignment.Center,
            ) {
                // Tiles without artwork get a generated fallback so every card keeps the same 88dp
                // image area.
                if (tile.art != null) {
                    EngravingImage(tile.art, Modifier.fillMaxSize())
                } else {
                    // No artwork: red backdrop with a faded laurel and a heart.
                    Box(Modifier.fillMaxSize().background(Mini.red))
                    // The laurel's 60x60 vector is drawn into a 66dp box at 85% opacity; the
                    // heart, declared after it, is centred on top.
                    VectorArt(
                        OldMoneyArt.laurelWhite, width = 60f, height = 60f,
                        modifier = Modifier.size(66.dp).graphicsLayer { alpha = 0.85f },
                    )
                    Icon(
                        Icons.Filled.Favorite, null, tint = Color.White,
                        modifier = Modifier.size(18.dp),
                    )
                }
            }
            Column(Modifier.padding(horizontal = 4.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // Single-line titles with ellipsis keep long names from pushing cards to different
                // heights.
                Text(
                    tile.title, maxLines = 1, overflow = TextOverflow.Ellipsis,
                    style = 18.serif(),
                )
                SmallCaps(tile.subtitle, 10f)
            }
        }
        // Without this return the brutalist card would also be emitted below the old-money one.
        return
    }
    // Modifier order matters: rotate comes first, so the press target turns with the drawn tile,
    // and padding comes after brutal, so content is inset 14dp inside the drawn shape. The minimum
    // height is 124dp.
    Column(
        modifier
            .rotate(tile.tilt)
            .pressable(label = tile.title, onTap = tile.action)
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
            // The tint is always V.ink, whatever tile.color is; the white circle behind it keeps
            // the icon legible.
            Icon(tile.icon, null, tint = V.ink, modifier = Modifier.size(19.dp))
        }
        Spacer(Modifier.height(16.dp))
        Text(
            tile.title, style = display(17),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.height(4.dp))
        // The subtitle is ink at 70% alpha, set one line under the title by the 4dp spacer.
        Text(
            tile.subtitle, style = body(12, semi, V.ink.copy(alpha = 0.7f)),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
