/*
 * Content-type function that ignores its argument and always returns null.
 */
package app.melvoto.android.ui.screens

private val HomeScreenNoContentType: (Any?) -> Any? = { null }
