package com.torravel.sandiegotrolleybus.app.ui

import android.widget.TextView
import com.torravel.sandiegotrolleybus.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataSourcesActivityTest {

    @Test
    fun showsTheDataSources() {
        val activity = Robolectric.buildActivity(DataSourcesActivity::class.java).setup().get()
        val texts = mutableListOf<String>()
        fun collect(view: android.view.View) {
            if (view is TextView && view.isShown) texts += view.text.toString()
            if (view is android.view.ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(activity.window.decorView)
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.data_sources_title)))
        assertTrue(texts.toString(), texts.any { it.contains("MTS") && it.contains("NCTD") })
    }
}
