package app.melvoto.android.ui

import androidx.compose.runtime.Composable

/** The activity's content: the root shell. */
@Composable
fun App() { Root() }
