/*
 * Shows WeatherFragment in an activity that opens either directly through start or from a
 * notification through createPendingIntent. Back presses go to the injected presenter, which
 * closes the screen by calling finishScreen, and the same presenter drives the rate-app dialog
 * through AskRatingContract.View. Opens from the notification are counted in analytics both when
 * the activity is created and when it receives a new intent. When the activity finishes as the
 * root of its task, it starts the package's ACTION_MAIN activity in a new task.
 */
package com.torravel.weathersubmodule.lib.ui

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import analytics.Analytics
import androidx.appcompat.app.AppCompatActivity
import anim.AnimRes
import base.BaseActivity
import com.torravel.weathersubmodule.R
import com.alrofen.transit.shared.mvp.presenter.AskRatingContract
import com.alrofen.transit.shared.mvp.presenter.AskRatingPresenter
import com.alrofen.transit.shared.mvp.presenter.BasePresenter
import app.weather.forecast.WeatherFragment
import logging.Logger
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import ui.dialog.RateAppDialog
import weatherholder.WeatherHolderPresenter

class WeatherHolderActivity : BaseActivity(), WeatherHolderPresenter.View,
	AskRatingContract.View {

	private val rateAppDialog = RateAppDialog()
	/**
	 * Koin resolves the presenter lazily on first use and passes this activity to it as the view
	 * parameter.
	 */
	private val presenter: WeatherHolderPresenter by inject { parametersOf(this) }
	override val basePresenter: BasePresenter? get() = null

	/**
	 * This calls super.onBackPressed so that it skips the override below, which would hand the
	 * press back to the presenter and loop.
	 */
	override fun finishScreen() {
		super.onBackPressed()
	}

	/**
	 * A back press does not close the screen on its own here; the screen closes only if the
	 * presenter calls finishScreen.
	 */
	override fun onBackPressed() {
		presenter.onBackPressed()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_weather_holder)
		// The fragment is added only on first creation, because a restored fragment manager
		// already holds it. The tag lets it be looked up by name later.
		if (savedInstanceState == null) {
			supportFragmentManager.beginTransaction()
				.add(
					R.id.weather_container,
					WeatherFragment.create(),
					"WeatherFragment2"
				)
				.commit()
		}

		// The presenter is passed as the dialog's AskRatingContract, and choosing "later" is
		// reported back to it.
		bindRatePrompt(this, presenter) {
			presenter.onRateLaterPressed()
		}

		// Counts opens from a notification when the tap creates this activity, not when it is recreated.
		if (savedInstanceState == null && intent?.getBooleanExtra(FROM_NOTIFICATION_EXTRA, false) == true) {
			Analytics.track(NOTIFICATION_SECTION_TAG)
		}
	}

	override fun onNewIntent(intent: Intent?) {
		super.onNewIntent(intent)
		// Because of FLAG_ACTIVITY_SINGLE_TOP, tapping the notification while this activity is on
		// top delivers the intent here instead of to onCreate, so without this check those opens
		// would not be counted.
		if (intent?.getBooleanExtra(FROM_NOTIFICATION_EXTRA, false) == true) {
			Analytics.track(NOTIFICATION_SECTION_TAG)
		}
	}

	override fun onPause() {
		super.onPause()
		// isFinishing separates a real close from a pause such as going to the background, so the
		// relaunch only happens on close.
		if (isFinishing) {
			overridePendingTransition(
				AnimRes.ENTER_CLOSE,
				AnimRes.EXIT_CLOSE
			)
			relaunchMainActivity()
		}
	}

	/**
	 * When this activity is the task root, starts the first activity of this
	 * package that handles ACTION_MAIN in a new task.
	 */
	private fun relaunchMainActivity() {
		if (isTaskRoot) {
			try {
				val intent = Intent(Intent.ACTION_MAIN)
				intent.setPackage(applicationContext.packageName)

				// Throws when no activity of this package handles ACTION_MAIN
				val acts = packageManager.queryIntentActivities(intent, 0)
				// The first match is used. An empty result list or a class that cannot be loaded
				// both throw, and the catch below logs the error.
				val className = acts[0].activityInfo.name
				val targetIntent = Intent(
					applicationContext, Class.forName(className)
				)
				// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
				// application context rather than from an activity.
				targetIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
				applicationContext.startActivity(targetIntent)
			} catch (e: Exception) {
				Logger.error("Can't find the MAIN activity for package ${applicationContext.packageName}")
			}
		} else {
			Logger.info("WeatherHolderActivity is not Task Root")
		}
	}

	/**
	 * The dialog keeps the context, the presenter and the callback, so this must run before
	 * showRatePrompt or openStore is called.
	 */
	fun bindRatePrompt(
		context: Context,
		presenter: AskRatingContract,
		onAskLaterAction: () -> Unit
	) {
		rateAppDialog.setup(context, presenter, onAskLaterAction)
	}

	override fun showRatePrompt() {
		rateAppDialog.showRatePrompt()
	}

	override fun openStore() {
		rateAppDialog.openStore()
	}

	companion object {

		private const val FROM_NOTIFICATION_EXTRA = "FROM_NOTIFICATION"
		private const val NOTIFICATION_SECTION_TAG = "section_weather_notification"

		/**
		 * Request code 0 and FLAG_UPDATE_CURRENT make every call return the same PendingIntent
		 * with its extras updated, not a new one.
		 */
		fun createPendingIntent(context: Context): PendingIntent {
			val notificationIntent = Intent(context, WeatherHolderActivity::class.java).apply {
				putExtra(FROM_NOTIFICATION_EXTRA, true)
				addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
			}
			// FLAG_IMMUTABLE exists only from API 23, so older versions get FLAG_UPDATE_CURRENT
			// alone.
			val pendingIntentFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
			} else {
				PendingIntent.FLAG_UPDATE_CURRENT
			}
			return PendingIntent.getActivity(context, 0, notificationIntent, pendingIntentFlags)
		}

		fun start(context: Context) {
			context.startActivity(Intent(context, WeatherHolderActivity::class.java))
			(context as? AppCompatActivity)?.run {
				overridePendingTransition(
					AnimRes.ENTER,
					AnimRes.EXIT
				)
			}
		}
	}
}
