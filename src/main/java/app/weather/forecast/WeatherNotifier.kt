/*
 * Builds and posts one weather notification under a fixed ID, so each showNotification call
 * replaces the one shown and cancelNotification removes it. buildNotification first makes sure the
 * channel exists on Android O and later. It then fills two custom RemoteViews layouts, compact
 * (also used for heads-up) and expanded, with the same fields: location, summary, current and felt
 * temperature, today's range, precipitation chance, sun times and the clock in the forecast's time
 * zone. The small icon is a per-temperature drawable looked up by name. All time-dependent text
 * comes from the nowInstant argument, not the device clock.
 */
package app.weather.forecast

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.weather.R
import com.torravel.weather.domain.entities.WeatherData
import com.torravel.weathersubmodule.domain.entities.TemperatureUnit
import com.torravel.weathersubmodule.domain.entities.Units
import com.torravel.weathersubmodule.lib.entities.WeatherDataFormatter
import com.torravel.weathersubmodule.lib.ui.WeatherHolderActivity
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import kotlin.math.roundToInt

object WeatherNotifier {

  /**
   * Shared by notify and cancel, so at most one such notification is posted at a time.
   */
  private const val NOTIFICATION_ID = 2019
  /**
   * Once created, the channel is never rebuilt, because createChannel only runs when no channel
   * with this ID exists.
   */
  private const val CHANNEL_ID = "WEATHER_NOTIFICATIONS_CHANNEL_ID"

  /**
   * Every field is rebuilt from the arguments on each call, so the countdowns and clock only
   * change when this is called again with a new nowInstant.
   */
  fun showNotification(
    context: Context,
    weatherData: WeatherData,
    userUnits: Units,
    nowInstant: Instant,
    locationName: String
  ) {
    val notifManager = NotificationManagerCompat.from(context)
    notifManager.notify(
      NOTIFICATION_ID,
      buildNotification(context, weatherData, userUnits, nowInstant, locationName)
    )
  }

  fun cancelNotification(context: Context) {
    val notifManager = NotificationManagerCompat.from(context)
    notifManager.cancel(NOTIFICATION_ID)
  }

  private fun buildNotification(
    context: Context,
    weatherData: WeatherData,
    userUnits: Units,
    nowInstant: Instant,
    locationName: String
  ): Notification {
    val notificationManager =
      context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    // Channels exist only from API 26, and the channel must exist before the notification using it
    // is posted.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
        val channel = createChannel(context)
        notificationManager.createNotificationChannel(channel)
      }
    }

    val launchIntent = WeatherHolderActivity.createPendingIntent(context)
    val compactViews = buildCompactViews(context, weatherData, userUnits, nowInstant, locationName)
    val expandedViews = buildExpandedViews(context, weatherData, userUnits, nowInstant, locationName)

    // DecoratedCustomViewStyle keeps the system header around the custom views. PRIORITY_MIN only
    // affects devices before O, where there is no channel importance.
    return NotificationCompat.Builder(context, CHANNEL_ID)
      .setSmallIcon(
        getTemperatureIcon(
          context = context,
          weatherData = weatherData,
          userUnits = userUnits
        )
      )
      .setContentIntent(launchIntent)
      .setTicker("Weather Notification ticker text")
      .setPriority(NotificationCompat.PRIORITY_MIN)
      .setStyle(NotificationCompat.DecoratedCustomViewStyle())
      .setCustomContentView(compactViews)
      .setCustomBigContentView(expandedViews)
      .setCustomHeadsUpContentView(compactViews)
      .build()
  }

  /**
   * Fills its layout exactly as buildExpandedViews does, so both layouts must contain the same
   * view IDs or the remote calls fail when applied.
   */
  private fun buildCompactViews(
    context: Context,
    weatherData: WeatherData,
    userUnits: Units,
    nowInstant: Instant,
    locationName: String
  ): RemoteViews {
    val compactViews = RemoteViews(context.packageName, R.layout.weather_notification_compact)

    // Common properties
    compactViews.setTextViewText(R.id.location_name, locationName)
    // When nowData or todayData is null, null reaches the formatter, which decides what is shown.
    compactViews.setTextViewText(R.id.summary, WeatherDataFormatter.asIs(weatherData.nowData?.summary))
    compactViews.setTextViewText(
      R.id.temperature,
      WeatherDataFormatter.tempFormatter(weatherData.nowData?.temperature, userUnits)
    )
    compactViews.setTextViewText(
      R.id.felt_temperature,
      context.getString(
        R.string.felt_temperature_format,
        WeatherDataFormatter.tempFormatter(weatherData.nowData?.feltTemperature, userUnits)
      )
    )

    // Temperature range
    compactViews.setTextViewText(
      R.id.max_temp,
      WeatherDataFormatter.tempFormatter(
        weatherData.todayData?.tempMax,
        userUnits
      )
    )
    compactViews.setTextViewText(
      R.id.min_temp,
      WeatherDataFormatter.tempFormatter(
        weatherData.todayData?.tempMin,
        userUnits
      )
    )

    // Precipitation
    val precipProbability = weatherData.todayData?.precipProbability
    // The view is shown only for a value strictly above 0.2; null, 0.2 and below hide it.
    if (precipProbability != null && precipProbability > 0.2) {
      compactViews.setViewVisibility(R.id.precip_probability, View.VISIBLE)
      compactViews.setTextViewText(
        R.id.precip_probability,
        WeatherDataFormatter.precipitationProbability(precipProbability)
      )
    } else {
      // GONE also frees the view's space in the layout.
      compactViews.setViewVisibility(R.id.precip_probability, View.GONE)
    }

    // setSunTimes also swaps the sun icon image, besides setting the text.
    setSunTimes(context, compactViews, weatherData, nowInstant)
    setLocalTime(compactViews, nowInstant, weatherData.timeZone)

    // Applied to both layouts so the icons match the notification text colour.
    tintIcons(context, compactViews)

    return compactViews
  }

  /**
   * Mirrors buildCompactViews field for field; changes to one usually need the same change here.
   */
  private fun buildExpandedViews(
    context: Context,
    weatherData: WeatherData,
    userUnits: Units,
    nowInstant: Instant,
    locationName: String
  ): RemoteViews {
    val expandedViews = RemoteViews(context.packageName, R.layout.weather_notification_expanded)

    // Common properties
    expandedViews.setTextViewText(R.id.location_name, locationName)
    expandedViews.setTextViewText(R.id.summary, WeatherDataFormatter.asIs(weatherData.nowData?.summary))
    expandedViews.setTextViewText(
      R.id.temperature,
      WeatherDataFormatter.tempFormatter(weatherData.nowData?.temperature, userUnits)
    )
    expandedViews.setTextViewText(
      R.id.felt_temperature,
      context.getString(
        R.string.felt_temperature_format,
        WeatherDataFormatter.tempFormatter(weatherData.nowData?.feltTemperature, userUnits)
      )
    )

    // Temperature range
    expandedViews.setTextViewText(
      R.id.max_temp,
      WeatherDataFormatter.tempFormatter(
        weatherData.todayData?.tempMax,
        userUnits
      )
    )
    expandedViews.setTextViewText(
      R.id.min_temp,
      WeatherDataFormatter.tempFormatter(
        weatherData.todayData?.tempMin,
        userUnits
      )
    )

    // Precipitation
    val precipProbability = weatherData.todayData?.precipProbability
    if (precipProbability != null && precipProbability > 0.2) {
      expandedViews.setViewVisibility(R.id.precip_probability, View.VISIBLE)
      expandedViews.setTextViewText(
        R.id.precip_probability,
        WeatherDataFormatter.precipitationProbability(precipProbability)
      )
    } else {
      expandedViews.setViewVisibility(R.id.precip_probability, View.GONE)
    }

    setSunTimes(context, expandedViews, weatherData, nowInstant)
    setLocalTime(expandedViews, nowInstant, weatherData.timeZone)

    tintIcons(context, expandedViews)

    return expandedViews
  }

  /**
   * Only called on API 26 and later. IMPORTANCE_LOW shows the notification without sound.
   */
  private fun createChannel(context: Context): NotificationChannel {

    val importance = NotificationManager.IMPORTANCE_LOW
    val notificationChannel =
      NotificationChannel(CHANNEL_ID, "Weather Info", importance)

    notificationChannel.description = "Local weather info and solunar data"

    return notificationChannel
  }

  /**
   * Returns a drawable resource ID. Example in Celsius: -4.5 rounds to -4 (roundToInt rounds
   * halves up), so the name looked up is weather_tm4; 23.2 gives weather_t23.
   */
  private fun getTemperatureIcon(context: Context, weatherData: WeatherData, userUnits: Units): Int {
    return when (val temperatureAsDegrees = weatherData.nowData?.temperature) {
      null -> R.drawable.weather_t_none
      else -> {
        // The Celsius branch rounds the stored value directly and Fahrenheit converts it first, so
        // nowData.temperature is read as Celsius. The result is in the user's unit.
        val roundedTemperature = when (userUnits.temperatureUnit) {
          TemperatureUnit.Celsius -> {
            temperatureAsDegrees.roundToInt()
          }
          TemperatureUnit.Fahrenheit -> {
            WeatherDataFormatter.degreesToFahrenheit(temperatureAsDegrees).roundToInt()
          }
        }
        when {
          // The -30 and 122 bounds are compared against the rounded value in the user's unit, so
          // the same limits apply to Celsius and Fahrenheit.
          roundedTemperature < -30 -> {
            R.drawable.weather_t_below_min
          }
          roundedTemperature > 122 -> {
            R.drawable.weather_t_above_max
          }
          roundedTemperature < 0 -> {
            // Negative values use an "m" prefix and the absolute number. getIdentifier returns 0
            // when no drawable has that name.
            context.resources.getIdentifier(
              "weather_tm${roundedTemperature * -1}",
              "drawable",
              context.packageName
            )
          }
          else -> {
            context.resources.getIdentifier(
              "weather_t${roundedTemperature}",
              "drawable",
              context.packageName
            )
          }
        }
      }
    }
  }

  /**
   * setColorFilter is called by name on each image view, so both layouts need views with these
   * four IDs.
   */
  private fun tintIcons(context: Context, remoteView: RemoteViews) {
    val localTextColor = ContextCompat.getColor(context, R.color.notification_text)
    remoteView.setInt(R.id.max_temp_icon, "setColorFilter", localTextColor)
    remoteView.setInt(R.id.min_temp_icon, "setColorFilter", localTextColor)
    remoteView.setInt(R.id.local_time_icon, "setColorFilter", localTextColor)
    remoteView.setInt(R.id.sun_icon, "setColorFilter", localTextColor)
  }

  /**
   * Chooses the message by the current instant: before sunrise a countdown to sunrise, between
   * sunrise and sunset a countdown to sunset, and after that the time since sunset. Example: now
   * 05:10 and sunrise 06:45 give 95 minutes, toHours gives 1, minusHours(1).toMinutes gives 35, so
   * the text is built from "1" and "35".
   */
  private fun setSunTimes(
    context: Context,
    weatherView: RemoteViews,
    weatherData: WeatherData,
    nowInstant: Instant
  ) {
    val sunriseUnixTime = weatherData.todayData?.sunriseUnixTime
    val sunsetUnixTime = weatherData.todayData?.sunsetUnixTime
    if (sunriseUnixTime == null || sunsetUnixTime == null) {
      // With either time missing the text is cleared, but the sun icon is left as the layout sets
      // it.
      weatherView.setTextViewText(R.id.sun_text, "")
    } else {
      val sunrise = Instant.ofEpochSecond(sunriseUnixTime)
      val sunset = Instant.ofEpochSecond(sunsetUnixTime)
      val sunMessage = when {
        nowInstant.isBefore(sunrise) -> {
          weatherView.setImageViewResource(
            R.id.sun_icon, R.drawable.sunrise
          )
          // toHours truncates, and the minutes are the remainder after the whole hours; seconds
          // are dropped.
          val dur = Duration.between(nowInstant, sunrise).toHours()
          val durMin = Duration.between(nowInstant, sunrise).minusHours(dur).toMinutes()
          context.getString(R.string.time_to_sunrise, dur.toString(), durMin.toString())
        }
        // Reached only when now is not before sunrise, so this covers sunrise up to but not
        // including sunset.
        nowInstant.isBefore(sunset) -> {
          weatherView.setImageViewResource(
            R.id.sun_icon, R.drawable.sunset
          )
          val dur = Duration.between(nowInstant, sunset).toHours()
          val durMin = Duration.between(nowInstant, sunset).minusHours(dur).toMinutes()
          context.getString(R.string.time_to_sunset, dur.toString(), durMin.toString())
        }
        else -> {
          weatherView.setImageViewResource(
            R.id.sun_icon, R.drawable.sunset
          )
          // The operands are reversed so the duration stays non-negative after sunset.
          val dur = Duration.between(sunset, nowInstant).toHours()
          val durMin = Duration.between(sunset, nowInstant).minusHours(dur).toMinutes()
          context.getString(R.string.time_since_sunset, dur.toString(), durMin.toString())
        }
      }

      weatherView.setTextViewText(R.id.sun_text, sunMessage)
    }
  }

  /**
   * Shows the time in the forecast's zone rather than the device's, in the short localized style
   * of the default locale.
   */
  private fun setLocalTime(
    weatherView: RemoteViews,
    nowInstant: Instant,
    timeZone: String
  ) {
    // ZoneId.of throws DateTimeException for an unknown or malformed zone ID, so timeZone must
    // hold a valid region or offset ID.
    val localTime = ZonedDateTime.ofInstant(nowInstant, ZoneId.of(timeZone)).toLocalTime()
    val formatted = DateTimeFormatter
      .ofLocalizedTime(FormatStyle.SHORT)
      .format(localTime)
    weatherView.setTextViewText(R.id.local_time, formatted)
  }
}
