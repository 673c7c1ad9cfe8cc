/*
 * Hosts a WeatherMapsFragment in its own activity. start puts the latitude and longitude strings
 * into the intent under "LAT" and "LNG", and onCreate reads them back to build the fragment's
 * arguments.
 */
package com.torravel.weathersubmodule.lib.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.add
import androidx.fragment.app.commit
import base.BaseActivity
import com.torravel.weathersubmodule.R
import com.torravel.weathersubmodule.databinding.ActivityMapsHolderBinding
import app.weather.forecast.WeatherMapsFragment

internal class MapsHolderActivity : BaseActivity() {

	private lateinit var binding: ActivityMapsHolderBinding

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		binding = ActivityMapsHolderBinding.inflate(layoutInflater)
		setContentView(binding.root)
		// The fragment is added only on first creation, because on recreation the fragment manager
		// restores the one already there and adding again would stack a second copy.
		if (savedInstanceState == null) {
			supportFragmentManager.commit {
				setReorderingAllowed(true)
				// The !! calls throw if the activity is launched without both extras, so start is
				// the way to open it.
				add<WeatherMapsFragment>(
					R.id.maps_container,
					args = WeatherMapsFragment.createArguments(
						lat = intent.getStringExtra("LAT")!!,
						lng = intent.getStringExtra("LNG")!!,
					),
				)
			}
		}
	}

	companion object {
		fun start(context: Context, lat: String, lng: String) {
			val intent = Intent(context, MapsHolderActivity::class.java).apply {
				putExtra("LAT", lat)
				putExtra("LNG", lng)
			}
			context.startActivity(intent)
		}
	}
}
