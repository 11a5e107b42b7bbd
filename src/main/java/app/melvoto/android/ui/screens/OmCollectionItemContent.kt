/*
 * Renders the header at the top of a collection list: a framed cover, an optional label, the title
 * and subtitle, and a row of download, play and shuffle controls. The constructor values are
 * captured once, so the download icon and the play/pause state only change when a new instance is
 * built. Player.shuffle is read while composing and again inside the click handlers. All three
 * buttons act directly on the Downloads and Player singletons rather than through callbacks.
 * invoke must run inside composition with the LazyItemScope of its item.
 */
package app.melvoto.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import app.melvoto.android.data.Downloads
import app.melvoto.android.data.Track
import app.melvoto.android.player.Player
import app.melvoto.android.ui.Ui
import app.melvoto.android.ui.components.pressable
import app.melvoto.android.ui.components.songCount
import app.melvoto.android.ui.theme.Mini
import app.melvoto.android.ui.theme.SmallCaps
import app.melvoto.android.ui.theme.WaxSeal
import app.melvoto.android.ui.theme.archShape
import app.melvoto.android.ui.theme.serif

/**
 * Header item for a collection list, called from the content lambda of a lazy list item. The
 * constructor values stay fixed for this instance, while Player.shuffle is read on each
 * composition.
 */
class OmCollectionItemContent(
    private val label: String?,
    private val title: String,
    private val subtitle: String,
    private val cover: @Composable () -> Unit,
    private val allDownloaded: Boolean,
    private val tracks: List<Track>,
    private val playingThis: Boolean,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope
    ) {
        with(scope) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // Modifier order matters here. The shadow and white background use the 20dp arch,
                // the 8dp padding then insets the content, and the clip to the 14dp arch applies
                // only inside that inset. The cover therefore sits in a white frame with its own
                // tighter arch.
                Box(
                    Modifier.padding(top = 4.dp)
                        .shadow(
                            18.dp, archShape(20.dp),
                            ambientColor = Mini.ink.copy(.3f), spotColor = Mini.ink.copy(.3f)
                        )
                        .background(Color.White, archShape(20.dp)).padding(8.dp)
                        .clip(archShape(14.dp)),
                ) { cover() }
                if (label != null) SmallCaps(label, 10f, Mini.quietOnSky, Modifier.padding(top = 16.dp))
                // The top gap depends on the label. With a label, the label already carries 16dp
                // of top padding, so the title adds only 4dp. Without one, the title takes 18dp
                // from the cover.
                Text(
                    title,
                    Modifier.padding(top = if (label == null) 18.dp else 4.dp),
                    style = serif(34).copy(textAlign = TextAlign.Center),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                SmallCaps(subtitle, 10f, Mini.quietOnSky, Modifier.padding(top = 6.dp))
                Row(
                    Modifier.padding(top = 18.dp),
                    horizontalArrangement = Arrangement.spacedBy(22.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Icon, accessibility label and colour all key off allDownloaded, which is
                    // fixed per instance. The click handler still runs when everything is
                    // downloaded. In that case the filter yields nothing, so no download starts
                    // and no message is set.
                    OmRoundButton(
                        if (allDownloaded) Icons.Filled.Check else Icons.Filled.Download,
                        if (allDownloaded) "Sve pesme su preuzete" else "Preuzmi sve pesme",
                        if (allDownloaded) Mini.red else Mini.ink, 48.dp
                    ) {
                        // Only queue tracks that are neither downloaded nor already downloading
                        val remaining = tracks.filter {
                            // Example: with 5 tracks, 2 already downloaded and 1 in progress,
                            // remaining holds 2, so two downloads are queued and songCount(2)
                            // builds the message.
                            !Downloads.isDownloaded(it.id) && !Downloads.isDownloading(
                                it.id
                            )
                        }
                        remaining.forEach { Downloads.download(it) }
                        // Ui.toast is assigned only when at least one download was queued.
                        if (remaining.isNotEmpty()) Ui.toast = "Preuzimam " + songCount(remaining.size)
                    }
                    Box(
                        Modifier.pressable(label = if (playingThis) "Pauza" else "Pusti") {
                            // When this collection is already playing, the press only toggles
                            // play/pause. Otherwise playback starts at index 0, or at a random
                            // index when shuffle is on. The isNotEmpty check guards
                            // indices.random(), which would throw on an empty range.
                            if (playingThis) Player.togglePlay()
                            else if (tracks.isNotEmpty()) Player.play(
                                tracks,
                                if (Player.shuffle) tracks.indices.random() else 0
                            )
                        },
                    ) { WaxSeal(if (playingThis) Icons.Filled.Pause else Icons.Filled.PlayArrow, 66.dp) }
                    // The label and colour reflect Player.shuffle at composition time. The click
                    // writes back its negation.
                    OmRoundButton(
                        Icons.Filled.Shuffle, if (Player.shuffle) "Nasumično uključeno" else "Nasumično isključeno",
                        if (Player.shuffle) Mini.red else Mini.ink, 48.dp
                    ) { Player.changeShuffle(!Player.shuffle) }
                }
            }
        }
    }
}
