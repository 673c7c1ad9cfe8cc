package resources

/** The layout of the purchases screen. */
object PurchasesLayouts {
    val LAYOUT = R.layout.activity_purchases
}

/** The view ids of the purchases screen. */
object PurchasesIds {
    /** Where the premium screen goes. */
    val CONTAINER = R.id.purchasesContainer
}
