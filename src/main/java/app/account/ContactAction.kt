/*
 * Closed set of contact and support actions the contact screen can request.
 */
package app.account

sealed class ContactAction {
    object OpenFerryWebsite : ContactAction()
    object ShareReportByWhatsApp : ContactAction()
    object OpenNctdWebsite : ContactAction()
    object OpenEmail : ContactAction()
    object OpenMtsWebsite : ContactAction()
}
