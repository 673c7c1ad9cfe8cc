/*
 * Opens the data sources screen without signing in and checks that its title is shown, along with
 * a text naming both MTS and NCTD.
 */
package com.torravel.sandiegotrolleybus.app.ui

import com.torravel.sandiegotrolleybus.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.AppTest.Companion.texts

@RunWith(RobolectricTestRunner::class)
class DataSourcesActivityTest {

    @Test
    fun showsTheDataSources() {
        val activity = Robolectric.buildActivity(DataSourcesActivity::class.java).setup().get()
        val texts = texts(activity.window.decorView)
        // The message lists every text shown, so a failure shows what the screen held.
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.data_sources_title)))
        assertTrue(texts.toString(), texts.any { it.contains("MTS") && it.contains("NCTD") })
    }
}
