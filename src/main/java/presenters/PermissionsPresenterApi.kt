package presenters

/**
 * What PermissionsActivity reports to: the permission was granted, or not.
 */
interface PermissionsPresenterApi {
    fun listener(): Listener?

    interface Listener {
        fun onAccepted()
        fun onCancelled()
    }
}
