package resources

/**
 * Texts of the permission rationale dialog, as string resources.
 */
object PermissionMessageIds {
    val CAMERA_MESSAGE = R.string.main_permission_camera
    val LOCATION_MESSAGE = R.string.main_permission_location
    val DEFAULT_MESSAGE = R.string.main_permission_default
    val POSITIVE_BUTTON = R.string.main_permission_continue
    val NEGATIVE_BUTTON = R.string.main_permission_not_now
}
