package app.melvoto.android.ui.screens

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.FormatListBulleted
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.FormatQuote
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.melvoto.android.player.Player
import app.melvoto.android.ui.Route
import app.melvoto.android.ui.Ui
import app.melvoto.android.ui.components.ArtworkFill
import app.melvoto.android.ui.components.LikeButton
import app.melvoto.android.ui.components.TrackMenu
import app.melvoto.android.ui.components.pressable
import app.melvoto.android.ui.theme.Mini
import app.melvoto.android.ui.theme.SmallCaps
import app.melvoto.android.ui.theme.WaxSealShape
import app.melvoto.android.ui.theme.archShape
import app.melvoto.android.ui.theme.body
import app.melvoto.android.ui.theme.semi
import app.melvoto.android.ui.theme.serif

@Composable
private fun OmDeck(onCollapse: () -> Unit, artSize: Dp) {
    var menuOpen by remember { mutableStateOf(false) }
    // Read once per composition, so the menu, like, playlist and artist actions below all act on
    // the same track snapshot.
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
            // Weight 1 gives the header column all the width left between the two side buttons,
            // keeping the labels centred.
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(1.dp)) {
                SmallCaps("Sada svira", size = 10f, color = Mini.quietOnSky)
                // A blank album counts as absent, so no empty title row is laid out under the
                // header label.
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
                // Taps are ignored while nothing plays, and the menu below is only composed when a
                // track exists, so it never receives a null track.
                Box(
                    Modifier.size(44.dp)
                        .background(Color.White, CircleShape)
                        .pressable(label = "Više") { if (now != null) menuOpen = true },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Filled.MoreHoriz, null, tint = Mini.ink)
                }
                if (now != null) {
                    TrackMenu(now, open = menuOpen, onDismiss = { menuOpen = false })
                }
            }
        }

        // The two equal-weight spacers centre the placeholder text in the remaining height.
        if (now == null) {
            Spacer(Modifier.weight(1f))
            Text("Ništa ne svira", style = serif(24))
            Spacer(Modifier.weight(1f))
        } else {
            // Matches the spacer after the cover so the cover sits centred in the free height; the
            // 14dp minimum keeps a gap on short screens.
            Spacer(Modifier.weight(1f).heightIn(min = 14.dp))
            // The cover shrinks slightly while playback is paused.
            val coverScale by animateFloatAsState(
                if (Player.isPlaying) 1f else 0.94f,
                spring(dampingRatio = 0.7f),
                label = "cover",
            )
            // Scaling the outer box shrinks the frame and the seal together. With BottomCenter
            // alignment and the frame's 24dp bottom padding, the 52dp seal overlaps the frame's
            // lower edge by 28dp.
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
                        // The portrait box alone sets the frame size, since the groove uses
                        // matchParentSize. For artSize 200dp the portrait is 180×220dp and the
                        // frame 208×248dp after the 14dp inset.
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
                SmallCaps(
                    now.artist, size = 11f, color = Mini.quietOnSky,
                    modifier = Modifier.pressable {
                        // Tapping the artist does nothing when the track has no artistId.
                        now.artistId?.let { Ui.go(Route.Artist(it)) }
                    },
                )
            }

            Box(Modifier.padding(top = 20.dp)) {
                Scrubber(false)
            }

            // Surface player errors.
            Player.errorMessage?.let {
                // Capped at two lines so a long error cannot push the controls down indefinitely.
                Text(
                    it,
                    style = body(12, semi, Mini.red),
                    maxLines = 2,
                    modifier = Modifier.padding(top = 6.dp),
                )
            }

            Box(Modifier.padding(top = 12.dp)) {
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
                SleepTimerButton(44.dp)
                OutputButton(44.dp)
            }
            // A smaller weight than the cover spacers leaves less free space below the actions
            // than around the cover.
            Spacer(Modifier.weight(0.6f).heightIn(min = 12.dp))

            // Next-up strip — tapping it opens the queue.
            val next = Player.upNext.firstOrNull()
            if (next != null) {
                // Modifier order matters here. The bottom padding comes before height, so the pill
                // stays 58dp with the 12dp gap outside it. The shadow precedes the background so
                // it draws beneath it. The pressable comes after the background so the whole pill
                // is tappable, and the final horizontal padding only insets the content.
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
                    // The artist is appended after the title in a smaller, quieter italic, so
                    // ellipsis truncation cuts the artist before the title.
                    val nextLabel = androidx.compose.ui.text.buildAnnotatedString {
                        append(next.title)
                        withStyle(androidx.compose.ui.text.SpanStyle(
                            color = Mini.quiet, fontSize = 16.sp,
                            fontWeight = FontWeight.Normal, fontStyle = FontStyle.Italic,
                        )) { append(" · ${next.artist}") }
                    }
                    // Weight 1 lets the label absorb overflow while the trailing arrow keeps its
                    // 20dp.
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
                // Keeps the same 12dp bottom margin that the strip's padding gives when something
                // is queued.
                Spacer(Modifier.height(12.dp))
            }
        }
    }
}
