/*
 * Immutable view state telling the contact screen whether WhatsApp is available.
 */
package app.account

data class UiSupportModel(val isWhatsappAvailable: Boolean)
