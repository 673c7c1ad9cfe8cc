/*
 * Fixed set of top-level tabs, each identified by its string tag.
 */
package app.ui.tabs

sealed class Tab private constructor(val tag: String) {
    internal object RoutesListTab: Tab("RoutesListTab")
    internal object FavoritesTab: Tab("FavoritesTab")
    internal object StopsMapTab: Tab("StopsMapTab")
}
