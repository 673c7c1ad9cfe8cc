/*
 * Shows the data sources screen: launch starts it from any context, and onCreate inflates the view
 * binding and sets its root as the content.
 */
package com.torravel.sandiegotrolleybus.app.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.torravel.sandiegotrolleybus.databinding.ActivityDataSourcesBinding

class DataSourcesActivity : AppCompatActivity() {

    companion object {
        fun launch(context: Context) {
            val intent = Intent(context, DataSourcesActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityDataSourcesBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityDataSourcesBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

}
