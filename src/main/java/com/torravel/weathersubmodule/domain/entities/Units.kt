package com.torravel.weathersubmodule.domain.entities

/**
 * The unit systems the weather is shown in: SI (°C, m/s, mm), CA (°C, km/h, mm), UK (°C, mph, mm)
 * and US (°F, mph, in). Forecast values always come in SI.
 */
enum class Units(val temperatureUnit: TemperatureUnit) {
    US(TemperatureUnit.Fahrenheit),
    CA(TemperatureUnit.Celsius),
    UK(TemperatureUnit.Celsius),
    SI(TemperatureUnit.Celsius),
}
