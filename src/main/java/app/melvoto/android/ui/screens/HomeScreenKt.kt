package app.melvoto.android.ui.screens
