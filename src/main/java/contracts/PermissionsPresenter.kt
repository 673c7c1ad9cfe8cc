package contracts

/**
 * Runtime permission request for a caller: asks the user (with a rationale where due) and hands
 * the answer on.
 */
interface PermissionsPresenter {
    /** [onResult] receives true when [permission] is granted, false otherwise. */
    fun requestPermission(permission: String, onResult: (Boolean) -> Unit)
}
