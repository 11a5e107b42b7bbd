/*
 * Stores the root layout's composable pieces as lambdas in one object, each drawing one area and
 * reading or writing the global Ui state.
 */
package app.melvoto.android.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import app.melvoto.android.ui.components.GridPaper
import app.melvoto.android.ui.screens.BottomNav
import app.melvoto.android.ui.screens.NowPlayingScreen
import app.melvoto.android.ui.screens.SettingsScreen
import app.melvoto.android.ui.theme.V

/** Composable bodies shared by the root layout. */
internal object RootSlots {
    /**
     * The tab index is both color key and seed, so tab 2 gets V.tabColor(2) with seed 2.
     */
    val tabBackground: @Composable (Int) -> Unit = { index ->
        GridPaper(V.tabColor(index), seed = index)
    }

    /**
     * Ui.tab is snapshot state, so this slot recomposes whenever the tab changes.
     */
    val tabContent: @Composable () -> Unit = {
        TabContent(Ui.tab)
    }

    val bottomNav: @Composable AnimatedVisibilityScope.() -> Unit = {
        BottomNav()
    }

    /**
     * Closing only clears Ui.showNowPlaying, and whatever reads that flag removes the screen.
     */
    val nowPlaying: @Composable AnimatedVisibilityScope.() -> Unit = {
        NowPlayingScreen({ Ui.showNowPlaying = false })
    }

    val settings: @Composable AnimatedVisibilityScope.() -> Unit = {
        SettingsScreen({ Ui.showSettings = false })
    }
}
