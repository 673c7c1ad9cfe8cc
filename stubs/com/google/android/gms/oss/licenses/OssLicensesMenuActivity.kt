// Stand-in for the OSS licences screen (play-services-oss-licenses, not served here): a list built
// in code of the open-source libraries the app uses, each with its licence. Needs an AppCompat theme.
package com.google.android.gms.oss.licenses

import android.os.Bundle
import android.widget.ListView
import android.widget.SimpleAdapter
import androidx.appcompat.app.AppCompatActivity

class OssLicensesMenuActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = activityTitle ?: "Open source licenses"
        val rows = LIBRARIES.map { (name, licence) -> mapOf("name" to name, "licence" to licence) }
        setContentView(ListView(this).apply {
            adapter = SimpleAdapter(
                this@OssLicensesMenuActivity, rows, android.R.layout.simple_list_item_2,
                arrayOf("name", "licence"), intArrayOf(android.R.id.text1, android.R.id.text2),
            )
        })
    }

    companion object {
        private var activityTitle: String? = null

        /** Title of the next screen opened. */
        @JvmStatic
        fun setActivityTitle(title: String) { activityTitle = title }

        private val LIBRARIES = listOf(
            "AndroidX" to "Apache License 2.0",
            "Material Components for Android" to "Apache License 2.0",
            "Kotlin" to "Apache License 2.0",
            "kotlinx.coroutines" to "Apache License 2.0",
            "kotlinx.serialization" to "Apache License 2.0",
            "Koin" to "Apache License 2.0",
            "OkHttp" to "Apache License 2.0",
            "Moshi" to "Apache License 2.0",
            "Glide" to "BSD, part MIT and Apache License 2.0",
            "Joda-Time" to "Apache License 2.0",
            "RxJava" to "Apache License 2.0",
            "material-dialogs" to "Apache License 2.0",
        )
    }
}
