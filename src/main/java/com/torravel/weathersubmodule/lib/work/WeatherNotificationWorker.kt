/*
 * Posts a weather notification from the background on a repeating schedule. schedule enqueues
 * unique periodic work named TAG, replacing any earlier request, and puts the location name into
 * its input data. About every three hours, when the network is connected and the battery is not
 * low, doWork fetches weather from the repository and hands it to WeatherNotifier together with
 * the user's units and the current time. cancel removes the work under the same unique name.
 */
package com.torravel.weathersubmodule.lib.work

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import time.TimeProvider
import app.weather.forecast.WeatherNotifier
import java.util.concurrent.TimeUnit
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.weather.repo.WeatherRepository
import result.Failure
import result.Success

internal class WeatherNotificationWorker(
	context: Context,
	params: WorkerParameters
) :
	CoroutineWorker(context, params), KoinComponent {

	override suspend fun doWork(): Result {
		// WorkManager builds the worker from only a context and parameters, so its dependencies
		// are pulled from Koin through KoinComponent.
		val weatherRepository: WeatherRepository by inject()
		val timeProvider: TimeProvider by inject()
		when (val result = weatherRepository.fetchWeatherData()) {
			is Success -> {
				val weather = result.value
				val units = weatherRepository.getUnits()
				val now = timeProvider.now()
				// If no location name was given, the notification shows a placeholder instead.
				val locationName = inputData.getString(LOCATION_NAME_KEY) ?: "-----"
				WeatherNotifier.showNotification(
					context = applicationContext, weatherData = weather,
					userUnits = units,
					nowInstant = now,
					locationName = locationName
				)
				Logger.info("$TAG success")
			}
			is Failure -> {
				// On failure nothing is shown and no retry is asked for.
				Logger.error("$TAG failed: ${result.value}")
			}
		}
		// Success is returned in both branches, so a failed fetch is tried again only at the next
		// periodic run.
		return Result.success()
	}

	companion object {
		private const val TAG = "WeatherNotificationWorker"
		private const val LOCATION_NAME_KEY = "LOCATION_NAME"

		private fun buildPeriodicRequest(locationName: String): PeriodicWorkRequest {

			val constraints = Constraints.Builder()
				.setRequiresBatteryNotLow(true)
				.setRequiredNetworkType(NetworkType.CONNECTED)
				.build()
			val data = workDataOf(LOCATION_NAME_KEY to locationName)
			return PeriodicWorkRequest.Builder(
				WeatherNotificationWorker::class.java, 3, TimeUnit.HOURS
			)
				.setInputData(data)
				.setConstraints(constraints)
				.addTag(TAG)
				.build()
		}

		fun cancel(context: Context) {
			WorkManager.getInstance(context).cancelUniqueWork(TAG)
		}

		fun schedule(
			context: Context, locationName: String
		) {
			// REPLACE cancels any pending request under TAG, so calling schedule again with a new
			// location name makes the new name take effect.
			WorkManager.getInstance(context)
				.enqueueUniquePeriodicWork(
					TAG,
					ExistingPeriodicWorkPolicy.REPLACE,
					buildPeriodicRequest(locationName)
				)
		}
	}
}
