/*
 * Two Compose screens for building the library. ImportSheet takes Spotify playlist links that were
 * shared into the app, pasted or typed, and calls Api.importPlaylist once per link. It then polls
 * Api.playlists every four seconds and fills in one progress row per playlist until every row is
 * finished. Rows are ImportJob objects in a snapshot list, and the tick counter is bumped after
 * each change so the rows redraw. NewPlaylistDialog reads a name, calls Library.createPlaylist
 * with it and Ui.newPlaylistFor, and reports the result through Ui.toast.
 */
package app.melvoto.android.ui.screens

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import app.melvoto.android.playlistLinks
import app.melvoto.android.data.Api
import app.melvoto.android.data.Library
import app.melvoto.android.data.friendly
import app.melvoto.android.ui.Ui
import app.melvoto.android.ui.components.PillButton
import app.melvoto.android.ui.components.brutal
import app.melvoto.android.ui.components.brutalCapsule
import app.melvoto.android.ui.components.songCount
import app.melvoto.android.ui.theme.V
import app.melvoto.android.ui.theme.bold
import app.melvoto.android.ui.theme.body
import app.melvoto.android.ui.theme.display
import app.melvoto.android.ui.theme.medium
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Prebacivanje javnih Spotify plejlista u Melvoto biblioteku.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ImportSheet(onDismiss: () -> Unit) {
    var link by remember { mutableStateOf("") }
    var working by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Jedan red po plejlisti.
    val jobs = remember { mutableStateListOf<ImportJob>() }
    // Incremented after every change to a job's fields and read in the sheet body, so the rows
    // recompose even when the list itself does not change.
    var tick by remember { mutableStateOf(0) }
    val context = LocalContext.current
    // Uvoz živi duže od ovog sheeta, pa scope nije vezan za kompoziciju.
    val scope = remember { CoroutineScope(Dispatchers.Main) }

    // Pokreće uvoz, pa (najviše ~4 min) dopunjava red po plejlisti dok se pesme ne pronađu.
    fun start(links: List<String>) {
        // An empty list only shows an error and starts nothing.
        if (links.isEmpty()) {
            error = "Nalepi link Spotify plejliste"
            return
        }
        working = true
        error = null
        // Links are imported one after another on the Main dispatcher. Because the scope is not
        // tied to composition, both importing and polling go on after the sheet closes.
        scope.launch {
            for (ln in links) {
                val job = ImportJob(ln)
                // Inserting at index 0 puts the newest playlist at the top.
                jobs.add(0, job)
                tick++
                try {
                    val m = Api.importPlaylist(ln)
                    // A non-null id marks the row as opened, and polling uses it to find this
                    // playlist in the library list.
                    job.name = m.name; job.id = m.id; job.total = m.total
                    tick++
                } catch (e: Exception) {
                    // A failed link is marked done right away, so polling skips it and the row
                    // shows its error.
                    job.error = e.friendly(); job.done = true
                    tick++
                }
            }
            // The input is cleared and the button re-enabled before polling begins, so more links
            // can be queued while found counts are still updating.
            link = ""
            working = false
            // Osveži plejliste u biblioteci.
            Library.reloadPlaylists()
            // Dopuni red po plejlisti (najviše ~4 min) dok se pesme ne pronađu.
            for (round in 0 until 60) {
                // Stops early once every row is finished, including when every link failed.
                if (jobs.all { it.done }) return@launch
                delay(4_000)
                // Neuspelo čitanje se preskače.
                val lists = runCatching { Api.playlists() }.getOrNull() ?: continue
                Library.playlists = lists
                // Jobs without an id have already failed and are done, so only opened, unfinished
                // playlists are checked.
                val active = jobs.filter { !it.done && it.id != null }
                for (job in active) {
                    // If the playlist is not yet in the list, the previous found count is kept.
                    val now = lists.firstOrNull { it.id == job.id }?.count ?: job.found
                    // Counts consecutive equal non-zero readings. With found at 0, readings 30,
                    // 30, 30, 30, 30 give still values 0, 1, 2, 3, 4, so the job ends on the fifth
                    // reading. A count stuck at 0 never advances still.
                    job.still = if (now == job.found && now > 0) job.still + 1 else 0
                    job.found = now
                    // Gotovo kad se dostigne total ili se broj ne menja 4 uzastopna očitavanja.
                    if (job.total == 0 || job.found >= job.total || job.still >= 4) job.done = true
                }
                tick++
            }
            // After 60 rounds, roughly four minutes plus request time, all remaining rows are
            // forced to finished.
            jobs.forEach { it.done = true }
            tick++
        }
    }

    // Linkovi podeljeni u aplikaciju odmah pokreću uvoz.
    LaunchedEffect(Unit) {
        // Links shared into the app are taken from Ui.importLinks and cleared first, so reopening
        // the sheet does not import them again.
        if (Ui.importLinks.isNotEmpty()) {
            val links = Ui.importLinks
            Ui.importLinks = emptyList()
            start(links)
        }
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = V.lavender,
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 20.dp)
                .padding(bottom = 30.dp)
                .imePadding()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text("Prebaci plejliste sa Spotify-a", style = display(22))

            // Reading tick here subscribes this block to job changes.
            tick // čitanje prati promene jobova
            for (job in jobs) {
                // Order matters: an error wins, then a missing id means the import call has not
                // returned, then done, and otherwise the row shows found of total.
                val (s, color) = when {
                    job.error != null -> job.error!! to V.coral
                    job.id == null -> "Otvaram plejlistu…" to Color.White
                    job.done -> "„${job.name}" + "“ — ${songCount(job.found)} ✓  (u Biblioteci)" to V.green
                    else -> "„${job.name}" + "“ — pronađeno ${job.found} od ${job.total}…" to V.mustard
                }
                Text(
                    s,
                    style = body(14, bold),
                    modifier = Modifier
                        .brutal(color, 14.dp, 2.dp, 2.dp)
                        .padding(horizontal = 12.dp, vertical = 9.dp),
                )
            }

            // Najlakši put na Androidu: Spotify sam šalje link — u Spotify-u nađeš plejlistu,
            // ⋯ → Podeli → Melvoto, i javna plejlista se odmah uveze.
            Column(
                modifier = Modifier.brutal(V.green, 18.dp, 3.dp, 2.5.dp).padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Text("Najlakše:", style = body(14, bold))
                Text(
                    "1. U Spotify-u otvori plejlistu\n" +
                            "2. Dodirni ⋯ → Podeli\n" +
                            "3. Izaberi Melvoto — i gotovo!",
                    style = body(14, medium),
                )
                PillButton("Otvori Spotify", Color.White, shadow = 2.dp) {
                    // A null launch intent is treated as Spotify not being installed, and a toast
                    // is shown instead.
                    val intent = context.packageManager.getLaunchIntentForPackage("com.spotify.music")
                    if (intent != null) context.startActivity(intent) else Ui.toast = "Spotify nije instaliran"
                }
            }

            Text("Ili nalepi jedan ili više linkova (⋯ → Podeli → Kopiraj link):", style = body(14, medium, V.subtext))
            NeoInput(
                value = link,
                placeholder = "https://open.spotify.com/playlist/…",
                onChange = { link = it; error = null },
            )
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                PillButton("Nalepi", Color.White, shadow = 2.dp, icon = Icons.Filled.ContentPaste) {
                    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // Only the first clipboard item is used, trimmed. An empty clipboard leaves
                    // the input unchanged.
                    cm.primaryClip?.getItemAt(0)?.coerceToText(context)?.toString()?.let { link = it.trim() }
                }
                PillButton(
                    if (working) "Uvozim…" else "Uvezi",
                    V.coral,
                    enabled = !working && link.isNotBlank(),
                ) {
                    // Extracts every playlist link from the input. If none is recognized, the
                    // trimmed input is sent as a single link, so a failure shows up as an error
                    // row.
                    val found = playlistLinks(link)
                    start(found.ifEmpty { listOf(link.trim()) })
                }
                if (working) {
                    CircularProgressIndicator(Modifier.size(20.dp), color = V.ink, strokeWidth = 2.dp)
                }
            }
            // Shows only the empty-input message from start. Per-link failures appear on their own
            // rows.
            error?.let {
                Text(it, style = body(14, bold), modifier = Modifier.brutalCapsule(V.coral, 2.dp, 2.dp).padding(horizontal = 14.dp, vertical = 8.dp))
            }

            Text(
                "Plejlista mora biti javna. Omiljene pesme sa Spotify-a: na računaru ih označi sve (Ctrl+A), dodaj u novu plejlistu, pa uvezi tu plejlistu. Spotify daje najviše 100 pesama po plejlisti.",
                style = body(12, medium, V.subtext),
            )
            PillButton("Zatvori", Color.White, onClick = onDismiss)
            Spacer(Modifier.height(10.dp))
        }
    }
}

@Composable
fun NewPlaylistDialog(onDismiss: () -> Unit) {
    // Typed name. It starts empty, so confirming right away falls back to the default name.
    var name by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    // The track to add is read once, when the dialog is composed.
    val track = Ui.newPlaylistFor
    // On confirm, a blank name becomes "Moja plejlista". The toast reports success when
    // createPlaylist returns non-null and failure otherwise, and it arrives after the dialog is
    // already closed.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                val n = name.trim().ifBlank { "Moja plejlista" }
                // Poseban scope, jer se dijalog odmah zatvara.
                CoroutineScope(Dispatchers.Main).launch { Ui.toast = if (Library.createPlaylist(n, track) != null) "Napravljena plejlista „$n“" else "Ne mogu da napravim plejlistu" }
                onDismiss()
            }) { CreateButtonLabel() }
        },
        dismissButton = { TextButton(onClick = onDismiss) { CancelButtonLabel() } },
        title = { Text("Nova plejlista") },
        containerColor = Color.White,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                NeoInput(name, "Moja plejlista") { name = it }
                // The hint appears only when the dialog was opened for a specific track.
                if (track != null) {
                    Text("„${track.title}“ biće dodata u nju.", style = body(13, medium, V.subtext))
                }
            }
        },
    )
}
