package com.torravel.weather.domain.entities

import kotlinx.serialization.Serializable

/**
 * Current weather and forecasts for one place; [timeZone] is an IANA zone id.
 */
@Serializable
data class WeatherData(
    val latitude: String,
    val longitude: String,
    val timeZone: String,
    val nowData: NowData?,
    val todayData: DayData?,
    val nextMinutesData: NextMinutesData?,
    val nextHoursData: NextHoursData?,
    val nextDaysData: NextDaysData?
)
