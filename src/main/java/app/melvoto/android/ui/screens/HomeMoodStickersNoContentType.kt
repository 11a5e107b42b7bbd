package app.melvoto.android.ui.screens

// Default contentType for the mood stickers' items: no content type.
private val HomeMoodStickersNoContentType: (Any?) -> Any? = { null }
