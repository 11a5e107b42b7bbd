package app.melvoto.android

import android.Manifest
import android.app.SearchManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import app.melvoto.android.data.Prefs
import app.melvoto.android.player.PlaybackService
import app.melvoto.android.player.Player
import app.melvoto.android.ui.App
import app.melvoto.android.ui.Ui
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import androidx.activity.result.contract.ActivityResultContracts

class MainActivity : ComponentActivity() {
    private var controller: ListenableFuture<MediaController>? = null
    /**
     * Registered as a field initialiser because the Activity Result API requires registration
     * before the activity starts; the grant result is ignored.
     */
    private val notifPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT), SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT))
        setContent { App() }
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
        // request.
        if (Build.VERSION.SDK_INT >= 33) notifPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        handle(intent)
    }

    override fun onStart() {
        super.onStart()
        val token = SessionToken(this, ComponentName(this, PlaybackService::class.java))
        // buildAsync connects in the background, and the future is kept so that onStop can release
        // it.
        controller = MediaController.Builder(this, token).buildAsync()
    }

    override fun onStop() {
        controller?.let { MediaController.releaseFuture(it) }
        controller = null
        super.onStop()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handle(intent)
    }

    private fun handle(intent: Intent?) {
        intent ?: return
        // extra openNowPlaying otvara ekran s pjesmom koja trenutno svira
        if (intent.getBooleanExtra("openNowPlaying", false) && Player.current != null) Ui.showNowPlaying = true
        // Without a token, shared links, voice queries and melvoto links are dropped.
        if (Prefs.token.isBlank()) return
        // A new scope is made for each intent and is not tied to the activity, so launched
        // playback carries on after the activity stops; Dispatchers.Main keeps the Player and Ui
        // calls on the main thread.
        val scope = CoroutineScope(Dispatchers.Main)   // DeepLinks su suspend
        // Only the first matching branch runs, so a share intent is never treated as a melvoto
        // link.
        when {
            // Dijeli → Melvoto: linkovi plejlista otvaraju uvoz
            intent.action == Intent.ACTION_SEND -> {
                // Missing text becomes empty, which yields no links and ends in the toast.
                val text = intent.getStringExtra(Intent.EXTRA_TEXT).orEmpty()
                val links = playlistLinks(text)
                if (links.isNotEmpty()) { Ui.importLinks = links; Ui.showImport = true }
                else Ui.toast = "To nije link plejliste"
            }
            // glasovni upit: pjesma se odmah pušta
            intent.action == MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH -> {
                val query = intent.getStringExtra(SearchManager.QUERY).orEmpty()
                // A blank query makes playSearch play the liked tracks shuffled.
                scope.launch { DeepLinks.playSearch(query) }
            }
            intent.data?.scheme == "melvoto" ->
                intent.data?.let { scope.launch { DeepLinks.open(it) } }
        }
    }
}

/** Izvuče linkove plejlista iz podijeljenog teksta (Spotify /playlist/ ili parametar list=). */
fun playlistLinks(text: String): List<String> =
    Regex("""https?://\S+""").findAll(text)
        .map { it.value.trimEnd('.', ',', ')') }
        .filter { "spotify.com" in it && "/playlist/" in it || "list=" in it }
        .distinct().toList()
