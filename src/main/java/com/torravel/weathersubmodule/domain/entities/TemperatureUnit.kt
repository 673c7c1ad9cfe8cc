/*
 * The two temperature scales that Units values map to.
 */
package com.torravel.weathersubmodule.domain.entities

enum class TemperatureUnit {
    Celsius,
    Fahrenheit,
}
