package app.melvoto.android

import android.net.Uri
import app.melvoto.android.data.Api
import app.melvoto.android.data.Library
import app.melvoto.android.player.Player
import app.melvoto.android.ui.Ui

/** Akcije za melvoto:// linkove.
 *  Hostovi: resume, shuffle/liked, play/liked, play/mix, search?q=... */
object DeepLinks {
    suspend fun open(uri: Uri) {
        // host i path spajamo u jedan niz (melvoto://shuffle/liked → shuffle/liked)
        val action = ("${uri.host.orEmpty()}${uri.path.orEmpty()}").trim('/')

        when (action) {
            "resume" -> {
                // With a loaded track, resume only unpauses. Otherwise it resumes the first recent
                // item, which may be null.
                if (Player.current != null) { if (!Player.isPlaying) Player.togglePlay() }
                else Player.resumeLastPlayed(Library.recent.firstOrNull())
            }
            "shuffle/liked" -> playLiked(shuffle = true)
            "play/liked" -> playLiked(shuffle = false)
            "play/mix" -> {
                // Mixes are fetched only when none are cached. An API failure is swallowed, and
                // then nothing plays.
                if (Library.mixes.isEmpty()) runCatching { Library.mixes = Api.mixes() }
                Library.mixes.firstOrNull()?.let { Player.play(it.tracks) }
            }
            "search" -> uri.getQueryParameter("q")?.let { playSearch(it) }
        }
    }

    private suspend fun playLiked(shuffle: Boolean) {
        // If the refresh still leaves the list empty, shuffle mode stays unchanged.
        if (Library.liked.isEmpty()) Library.refreshLiked()
        val list = Library.liked
        if (list.isEmpty()) return
        Player.changeShuffle(shuffle)
        // shuffle → počni od random pozicije
        Player.play(list, if (shuffle) list.indices.random() else 0)
        Ui.showNowPlaying = true
    }

    /** Pusti traženo iz lajkovanih/skorašnjih, a ako nema, prvi rezultat pretrage. */
    suspend fun playSearch(q: String) {
        // A blank query falls back to shuffled liked tracks.
        if (q.isBlank()) return playLiked(true)
        val pool = Library.liked + Library.recent
        pool.firstOrNull {
            // Case-insensitive match on the title or on "title artist". Liked tracks are checked
            // before recent ones.
            it.title.contains(q, true) || (it.title + " " + it.artist).contains(q, true)
        }?.let { return Player.play(listOf(it)) }
        // nema u lokalnom katalogu → pitamo backend i puštamo prvi rezultat
        val hit = runCatching { Api.search(q) }.getOrNull()?.firstOrNull() ?: return
        Player.play(listOf(hit))
    }
}
