package app.account

/**
 * One-off requests from the contact screen for its host to carry out.
 */
sealed class ContactAction {
    object Close : ContactAction()
    object OpenPhone : ContactAction()
    object OpenWebsite : ContactAction()
    object OpenEmail : ContactAction()
    object OpenWhatsapp : ContactAction()
}
