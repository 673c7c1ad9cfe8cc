package com.torravel.weathersubmodule.domain.entities

/**
 * The layers of the weather map; [code] is the layer the tile service draws (its `o` parameter).
 */
enum class MapLayerType(val code: String) {
    ConvectivePrecipitation("PAC0"),
    WindSpeedAndDirection("WND"),
    SoilTemperatureMinus10cm("TS10"),
    AtmosphericPressureOnMeanSeaLevel("APM"),
    RelativeHumidity("HRD0"),
    Cloudiness("CL"),
}
