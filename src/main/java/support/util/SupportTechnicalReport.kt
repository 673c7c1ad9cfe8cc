/*
 * Holds app and device fields as strings and renders them in two forms: plain text with newlines
 * for an email body, and a percent-encoded line for a URL query.
 */
package support.util

data class SupportTechnicalReport (
    val packageName : String,
    val versionCode : String,
    val versionName: String,
    val model: String,
    val brand : String,
    val device: String,
    val sdkInt : String,
    val codeName: String,
    val release : String,
    val carrier : String
) {
    /**
     * The complement heads the report followed by a colon, and a blank line ends it.
     */
    fun formatReport(complement : String): String {
        return "$complement: \n" +
                "App Package Name= ${this.packageName}\n"   +
                "App Version Code= ${this.versionCode}\n"    +
                "App Version Name= ${this.versionName}\n"    +
                "Device= ${this.device}\n"   +
                "Model= ${this.model}\n"  +
                "Brand= ${this.brand}\n" +
                "SDK INT= ${this.sdkInt}\n" +
                "Code Name= ${this.codeName}\n" +
                "Release= ${this.release}\n"   +
                "Carrier= ${this.carrier}\n\n"
    }

    /**
     * %0A stands for each line break. The final replace turns every space into %20, including
     * spaces inside values and the complement, while characters such as & or # are left as they
     * are. For example "Model= Pixel 7 %0A" becomes "Model=%20Pixel%207%20%0A".
     */
    fun formatReportForUrl(complement: String): String {
        return ("$complement:%0A" +
                "App Package Name= ${this.packageName} %0A"   +
                "App Version Code= ${this.versionCode} %0A"    +
                "App Version Name= ${this.versionName} %0A"    +
                "Device= ${this.device} %0A"   +
                "Model= ${this.model} %0A" +
                "Brand= ${this.brand} %0A" +
                "SDK INT= ${this.sdkInt} %0A" +
                "Code Name= ${this.codeName} %0A" +
                "Release= ${this.release} %0A"   +
                "Carrier= ${this.carrier} %0A%0A")
            .replace(" ", "%20")
    }
}
