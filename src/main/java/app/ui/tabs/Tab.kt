package app.ui.tabs

sealed class Tab private constructor(val tag: String) {
    internal object RoutesListTab: Tab("RoutesListTab")
    /**
     * This tag is not the object name: FavoritesTab carries "VelvaRixTab".
     */
    internal object FavoritesTab: Tab("VelvaRixTab")
    internal object StopsMapTab: Tab("StopsMapTab")
}
