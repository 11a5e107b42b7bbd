/*
 * Renders the full-screen now-playing view for Player.current in one of two layouts, chosen by
 * Look.oldMoney. NowPlayingScreen keeps one drag offset in an Animatable, which slides, shrinks
 * and rounds the whole screen. Releasing the drag past 130dp calls onClose and animates the offset
 * off-screen; otherwise helper functions bring it back. The default layout is built inline:
 * header, tilted cover with mascot, title and artist, an action row and a teal transport slab.
 * OmDeck draws the alternate arch-framed layout. Both read Player fields directly and send user
 * actions out by setting Ui fields (pickPlaylistFor, showQueue, showLyrics) or calling Ui.go.
 */
package app.melvoto.android.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.FormatListBulleted
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.FormatQuote
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.times

import app.melvoto.android.player.Player
import app.melvoto.android.ui.Route
import app.melvoto.android.ui.Ui
import app.melvoto.android.ui.components.Artwork
import app.melvoto.android.ui.components.CircleButton
import app.melvoto.android.ui.components.GridPaper
import app.melvoto.android.ui.components.LikeButton
import app.melvoto.android.ui.components.Mascot
import app.melvoto.android.ui.components.MascotKind
import app.melvoto.android.ui.components.Sparkles
import app.melvoto.android.ui.components.TrackMenu
import app.melvoto.android.ui.components.brutal
import app.melvoto.android.ui.components.brutalCapsule
import app.melvoto.android.ui.components.brutalCircle
import app.melvoto.android.ui.components.pressable
import app.melvoto.android.ui.components.sticker
import app.melvoto.android.ui.theme.Engraving
import app.melvoto.android.ui.theme.EngravingImage
import app.melvoto.android.ui.theme.Look
import app.melvoto.android.ui.theme.V
import app.melvoto.android.ui.theme.body
import app.melvoto.android.ui.theme.bold
import app.melvoto.android.ui.theme.display
import app.melvoto.android.ui.theme.heavy
import app.melvoto.android.ui.components.ArtworkFill
import app.melvoto.android.ui.theme.Mini
import app.melvoto.android.ui.theme.SmallCaps
import app.melvoto.android.ui.theme.WaxSealShape
import app.melvoto.android.ui.theme.archShape
import app.melvoto.android.ui.theme.semi
import app.melvoto.android.ui.theme.serif

import kotlinx.coroutines.launch

/**
 * Hosts the swipe-to-dismiss wrapper and picks the layout. onClose is called both by the header
 * button and by a long enough downward drag.
 */
@Composable
fun NowPlayingScreen(onClose: () -> Unit) {
    // Gesture callbacks are plain lambdas, not suspend functions, so every Animatable call from
    // them is launched in this composition-bound scope.
    val scope = rememberCoroutineScope()
    // Vertical offset of the whole screen in pixels. 0 is at rest and positive values mean dragged
    // downward; 1200f is the off-screen target used after closing.
    val drag = remember { Animatable(0f) }
    // Open state of the track menu in the default layout; OmDeck keeps its own separate flag.
    var menu by remember { mutableStateOf(false) }
    // Dragging down moves and shrinks the screen; past the threshold it closes.
    BoxWithConstraints(
        Modifier.fillMaxSize()
            .graphicsLayer {
                translationY = drag.value
                // Shrink progress is the offset over 1200px, clamped to 0..1. For example, a 600px
                // drag gives p = 0.5 and scale 0.96, and 1200px or more gives 0.92. A negative
                // offset clamps to 0, so the screen never grows. Scaling around the top-center
                // keeps the top edge in place while the sides pull in.
                val p = (drag.value / 1200f).coerceIn(0f, 1f)
                scaleX = 1f - 0.08f * p; scaleY = 1f - 0.08f * p; transformOrigin = TransformOrigin(.5f, 0f)
            }
            .clip(RoundedCornerShape(if (drag.value > 0f) 40.dp else 0.dp))
            .pointerInput(Unit) {
                // The threshold converts 130dp with the current density, e.g. 390px at density 3.
                // On close, onClose runs first and the slide to 1200f finishes afterwards. Each
                // drag event launches its own coroutine into dragNowPlayingBy, and a cancelled
                // gesture goes to resetNowPlayingDrag instead of the settle path.
                detectVerticalDragGestures(
                    onDragEnd = {
                        if (drag.value > 130.dp.toPx()) { onClose(); scope.launch { drag.animateTo(1200f) } }
                        else scope.launch { settleNowPlayingDrag(drag) }
                    },
                    onDragCancel = { scope.launch { resetNowPlayingDrag(drag) } },
                    onVerticalDrag = { _, dy -> scope.launch { dragNowPlayingBy(drag, dy) } },
                )
            },
    ) {
        // Drawn before the layout content so the grid and sparkles sit behind it.
        GridPaper(V.mustard, seed = 4)
        Box(Modifier.fillMaxSize()) { Sparkles() }
        // Snapshot of the current track for this composition; null selects the "nothing playing"
        // state in the default layout.
        val t = Player.current
        // The cover takes the smallest of three limits. For a 400×800dp screen: 272dp from width,
        // (800−120)×0.33 = 224.4dp from height, and the 400dp cap, so 224.4dp wins. Only the
        // default layout uses this value.
        val cover = minOf(maxWidth * 0.68f, (maxHeight - 120.dp) * 0.33f, 400.dp)
        // The old-money branch computes its own art size with limits of 0.7, 0.32 and 380dp. On
        // the same 400×800dp screen that gives min(280, 217.6, 380) = 217.6dp.
        if (Look.oldMoney) {
            // Old-money look: engraved gramophone backdrop and the deck layout.
            EngravingImage(Engraving.GRAMOPHONE, Modifier.size(520.dp, 400.dp).offset(maxWidth - 290.dp, maxHeight - 500.dp).graphicsLayer { alpha = .42f }, relief = true, fit = true)
            OmDeck(onClose, minOf(maxWidth * 0.7f, (maxHeight - 120.dp) * 0.32f, 380.dp))
        }
        else Column(Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding().padding(horizontal = 22.dp)) {
            Row(
                Modifier.fillMaxWidth().padding(top = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Calls onClose directly, without the drag animation used by the swipe path.
                CircleButton(Icons.Filled.KeyboardArrowDown, "Umanji", V.sky, onClick = { onClose() })
                Spacer(Modifier.weight(1f))
                Text("Sada svira", Modifier.brutalCapsule(Color.White, 0.dp).padding(horizontal = 14.dp, vertical = 7.dp), style = body(13, bold))
                Spacer(Modifier.weight(1f))
                Box {
                    CircleButton(
                        Icons.Filled.MoreHoriz,
                        "Više",
                        V.lavender,
                        onClick = { if (t != null) menu = true },
                    )
                    if (t != null) TrackMenu(track = t, expanded = menu, onDismiss = { menu = false })
                }
            }
            // Equal-weight spacers above and below center the empty-state mascot vertically.
            if (t == null) {
                Spacer(Modifier.weight(1f))
                Column(
                    Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Mascot(MascotKind.DZEZVA, 160.dp)
                    Text("Ništa ne svira", style = display(22))
                }
                Spacer(Modifier.weight(1f))
            } else {
                Spacer(Modifier.weight(1f))
                // The cover eases to 94% while paused. A damping ratio of 0.6 is underdamped, so
                // the size change overshoots slightly before settling.
                val cScale by animateFloatAsState(if (Player.isPlaying) 1f else 0.94f, spring(0.6f), label = "cover")
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    Box(Modifier.scale(cScale)) {
                        // The cover is tilted 2.5° counter-clockwise and wrapped in the sticker
                        // frame; the track id is passed along with the artwork.
                        Artwork(t.artwork, cover, Modifier.rotate(-2.5f).sticker(24.dp, 8.dp, 3.dp), 24.dp, t.id)
                        // The mascot is sized and offset as fractions of the cover, so it scales
                        // with it. With a 224dp cover it is about 103dp and pushed about 36dp
                        // right and 40dp down past the bottom-right corner. Player.isPlaying is
                        // forwarded to it.
                        Mascot(MascotKind.DZEZVA, cover * 0.46f, Modifier.align(Alignment.BottomEnd).offset(cover * 0.16f, cover * 0.18f), Player.isPlaying)
                    }
                }
                Spacer(Modifier.weight(1f))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Title is limited to one line and ellipsized so long names cannot push
                        // the artist chip down.
                        Text(t.title, style = display(22), maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Text(
                            t.artist,
                            Modifier.brutalCapsule(Color.White, 0.dp, 2.dp)
                                .pressable { t.artistId?.let { Ui.go(Route.Artist(it)) } }
                                .padding(horizontal = 12.dp, vertical = 4.dp),
                            style = body(13, bold), maxLines = 1, overflow = TextOverflow.Ellipsis,
                        )
                    }
                    Spacer(Modifier.width(12.dp))
                    // A fixed 48dp coral circle keeps the like button the same size regardless of
                    // title length, since the text column takes the remaining weight.
                    Box(
                        Modifier.size(48.dp).brutalCircle(V.coral, 3.dp),
                        contentAlignment = Alignment.Center,
                    ) { LikeButton(t, 22.dp) }
                }
                // Action row: five buttons, spaced evenly.
                Row(
                    Modifier.fillMaxWidth().padding(top = 16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each action only sets a Ui field; the playlist picker receives the current
                    // track object itself.
                    RoundIcon(Icons.Filled.Add, "Dodaj u plejlistu", V.green) { Ui.pickPlaylistFor = t }
                    RoundIcon(Icons.AutoMirrored.Filled.FormatListBulleted, "Red", V.sky) { Ui.showQueue = true }
                    RoundIcon(Icons.Filled.FormatQuote, "Tekst", Color.White) { Ui.showLyrics = true }
                    // Sized 42dp to line up with the RoundIcon buttons in the same SpaceBetween
                    // row.
                    SleepTimerButton(size = 42.dp, color = V.lavender)
                    OutputButton(size = 42.dp)
                }
                Spacer(Modifier.height(14.dp))
                // Transport slab: scrubber + controls share one heavy frame.
                Column(
                    Modifier.fillMaxWidth().padding(top = 0.dp, bottom = 10.dp)
                        .brutal(V.teal, 30.dp, 6.dp, 3.dp)
                        .padding(start = 18.dp, top = 18.dp, end = 18.dp, bottom = 14.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // onDark = true because the scrubber and controls sit on the teal slab.
                    Scrubber(onDark = true)
                    // Shown only while Player.errorMessage is non-null, capped at two lines so it
                    // cannot stretch the slab much.
                    Player.errorMessage?.let { Text(it, maxLines = 2, style = body(12, bold, Color.White)) }
                    TransportControls(onDark = true)
                    // Only the head of the up-next list is shown; with an empty list the chip is
                    // left out entirely.
                    val first = Player.upNext.firstOrNull()
                    if (first != null) {
                        // Up next as a tiny chip; tap opens the queue.
                        Row(
                            Modifier.fillMaxWidth().brutal(Color.White, 16.dp, 0.dp, 2.5.dp)
                                .pressable { Ui.showQueue = true }
                                .padding(horizontal = 10.dp, vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text("Sledeće", Modifier.brutalCapsule(V.mustard, 0.dp, 2.dp).padding(horizontal = 8.dp, vertical = 2.dp), style = body(11, heavy))
                            Spacer(Modifier.width(10.dp))
                            // Title and artist share one ellipsized line, so a long title hides
                            // the artist first.
                            Text("${first.title} · ${first.artist}", style = body(13, bold), maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Old-money layout with the same data flow as the default layout: it reads Player.current and
 * routes actions through Ui. artSize comes from the caller's size limits and drives the portrait
 * size.
 */
@Composable
private fun OmDeck(onCollapse: () -> Unit, artSize: Dp) {
    // Local to this deck, separate from NowPlayingScreen's menu flag.
    var menuOpen by remember { mutableStateOf(false) }
    val now = Player.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding().navigationBarsPadding()
            .padding(horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Top bar.
        Row(
            Modifier.fillMaxWidth().padding(top = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            OmRoundButton(Icons.Filled.KeyboardArrowDown, "Umanji") { onCollapse() }
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(1.dp)) {
                SmallCaps("Sada svira", size = 10f, color = Mini.quietOnSky)
                // The album line appears only for a non-null, non-blank album; takeIf turns blank
                // text into null.
                val album = now?.album?.takeIf { it.isNotBlank() }
                if (album != null) {
                    Text(album,
                        style = serif(17, FontWeight.SemiBold, italic = true),
                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.widthIn(max = 220.dp),
                    )
                }
            }

            // Track ⋯ menu — a white round button that opens the track menu.
            Box {
                // A 44dp white circle built inline, matching the PlainIcon touch size. Taps are
                // ignored when nothing is playing.
                Box(
                    Modifier.size(44.dp)
                        .background(Color.White, CircleShape)
                        .pressable(label = "Više") { if (now != null) menuOpen = true },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Filled.MoreHoriz, null, tint = Mini.ink)
                }
                if (now != null) {
                    TrackMenu(now, expanded = menuOpen, onDismiss = { menuOpen = false })
                }
            }
        }

        // Empty state: weighted spacers center the message, and no controls are drawn.
        if (now == null) {
            Spacer(Modifier.weight(1f))
            Text("Ništa ne svira", style = serif(24))
            Spacer(Modifier.weight(1f))
        } else {
            // Weighted spacers around the cover share spare height equally but never drop below
            // 14dp on short screens.
            Spacer(Modifier.weight(1f).heightIn(min = 14.dp))
            // The cover shrinks slightly while playback is paused.
            val coverScale by animateFloatAsState(
                if (Player.isPlaying) 1f else 0.94f,
                spring(dampingRatio = 0.7f),
                label = "cover",
            )
            // Children align bottom-center, and the frame has 24dp bottom padding. The 52dp seal
            // therefore overlaps the frame's lower edge by 28dp and hangs 24dp below it.
            Box(Modifier.scale(coverScale), contentAlignment = Alignment.BottomCenter) {
                // Outer arch frame — white halo with a soft ink shadow.
                Box(
                    contentAlignment = Alignment.TopStart,
                    modifier = Modifier
                        .padding(bottom = 24.dp)
                        .shadow(
                            24.dp, archShape(22.dp),
                            ambientColor = Mini.ink.copy(alpha = 0.3f),
                            spotColor = Mini.ink.copy(alpha = 0.3f),
                        )
                        .background(Color.White, archShape(22.dp)),
                ) {
                    // Groove — the inner hairline chapel rim.
                    Box(
                        Modifier.matchParentSize().padding(6.dp)
                            .border(1.dp, Mini.inkBlue.copy(alpha = 0.35f), archShape(17.dp)),
                    )
                    // The portrait itself — 0.9:1.1 inscribed.
                    Box(Modifier.padding(14.dp).size(0.9f * artSize, 1.1f * artSize).clip(archShape(12.dp))) {
                        // The portrait box is 0.9×artSize wide and 1.1×artSize tall, plus 14dp
                        // padding per side. With artSize 217.6dp it is about 196×239dp inside a
                        // frame of about 224×267dp. The arch radii shrink inward: 22dp outer, 17dp
                        // groove, 12dp portrait.
                        ArtworkFill(now.artwork, Modifier.fillMaxSize(), now.id)
                    }
                }
                // Wax seal — the little red "V" on the cover.
                Box(
                    Modifier.size(52.dp)
                        .shadow(4.dp, CircleShape)
                        .background(Mini.red, WaxSealShape),
                    contentAlignment = Alignment.Center,
                ) {
                    // Thin white ring inset 8dp inside the seal, behind the letter.
                    Box(
                        Modifier.matchParentSize().padding(8.dp)
                            .border(1.dp, Color.White.copy(alpha = 0.55f), CircleShape),
                    )
                    Text("V", style = serif(22, FontWeight.Bold, color = Color.White))
                }
            }
            Spacer(Modifier.weight(1f).heightIn(min = 14.dp))

            // Title + artist.
            Column(
                Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Text(
                    now.title,
                    style = serif(28).copy(textAlign = TextAlign.Center),
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                // Artist name in small caps; it navigates only when artistId is present, like the
                // default layout's chip.
                SmallCaps(
                    now.artist, size = 11f, color = Mini.quietOnSky,
                    modifier = Modifier.pressable {
                        now.artistId?.let { Ui.go(Route.Artist(it)) }
                    },
                )
            }

            Box(Modifier.padding(top = 20.dp)) {
                // Passed false here, whereas the default layout passes onDark = true on its teal
                // slab.
                Scrubber(false)
            }

            // Surface player errors.
            Player.errorMessage?.let {
                Text(
                    it,
                    style = body(12, semi, Mini.red),
                    maxLines = 2,
                    modifier = Modifier.padding(top = 6.dp),
                )
            }

            Box(Modifier.padding(top = 12.dp)) {
                // Same false flag as the scrubber above.
                TransportControls(false)
            }

            // Like + actions strip.
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 4.dp).padding(top = 14.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Like.
                LikeButton(now, size = 20.dp)
                // Dodaj u plejlistu.
                PlainIcon(Icons.Filled.Add, "Dodaj u plejlistu") {
                    // Hands the current track to Ui for the playlist picker.
                    Ui.pickPlaylistFor = now
                }
                // Queue.
                PlainIcon(Icons.AutoMirrored.Filled.FormatListBulleted, "Red") {
                    Ui.showQueue = true
                }
                // Lyrics.
                PlainIcon(Icons.Filled.FormatQuote, "Tekst") {
                    Ui.showLyrics = true
                }
                // 44dp to match the PlainIcon buttons in this strip.
                SleepTimerButton(44.dp)
                OutputButton(44.dp)
            }
            // Weight 0.6 gives this gap less spare height than the two cover spacers, each
            // weighted 1.
            Spacer(Modifier.weight(0.6f).heightIn(min = 12.dp))

            // Next-up strip — tapping it opens the queue.
            val next = Player.upNext.firstOrNull()
            if (next != null) {
                Row(
                    Modifier.fillMaxWidth()
                        .padding(bottom = 12.dp)
                        .height(58.dp)
                        .shadow(10.dp, CircleShape, ambientColor = Mini.shadow, spotColor = Mini.shadow)
                        .background(Color.White, CircleShape)
                        .pressable { Ui.showQueue = true }
                        .padding(horizontal = 18.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    SmallCaps("Sledeća", size = 10f, color = Mini.red)
                    Box(Modifier.size(1.dp, 22.dp).background(Mini.ink.copy(alpha = 0.18f)))
                    // One annotated string keeps title and artist on a single ellipsized line. The
                    // title uses the Text's serif 18 style, and the " · artist" span overrides it
                    // with 16sp italic in the quiet color.
                    val nextLabel = buildAnnotatedString {
                        append(next.title)
                        withStyle(SpanStyle(
                            color = Mini.quiet, fontSize = 16.sp,
                            fontWeight = FontWeight.Normal, fontStyle = FontStyle.Italic,
                        )) { append(" · ${next.artist}") }
                    }
                    // Weight 1 lets the label shrink to fit between the "Sledeća" tag and the
                    // arrow icon.
                    Text(
                        nextLabel,
                        style = serif(18),
                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f),
                    )
                    Icon(Icons.Filled.KeyboardArrowUp, null,
                        tint = Mini.ink, modifier = Modifier.size(20.dp),
                    )
                }
            } else {
                // Keeps a 12dp bottom gap when there is no next track, replacing the strip's
                // bottom padding.
                Spacer(Modifier.height(12.dp))
            }
        }
    }
}

/**
 * Unframed 44dp tap target with a 21dp ink icon. The label goes to pressable, and the icon itself
 * has no content description.
 */
@Composable
private fun PlainIcon(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .size(44.dp)
            .pressable(onClick = onClick, label = label),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(21.dp), tint = Mini.ink)
    }
}

/**
 * 42dp filled circle for the default layout's action row, with a 19dp ink icon and the label
 * passed to pressable.
 */
@Composable
private fun RoundIcon(
    icon: ImageVector,
    label: String,
    containerColor: Color,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .size(42.dp)
            .brutalCircle(containerColor, 2.dp)
            .pressable(onClick = onClick, label = label),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(19.dp), tint = V.ink)
    }
}
