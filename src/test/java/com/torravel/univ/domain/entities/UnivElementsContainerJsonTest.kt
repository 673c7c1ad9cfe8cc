package com.torravel.univ.domain.entities

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class UnivElementsContainerJsonTest {

    private val json = """
        {"dateString":"20261216","config":{"a":"MTS","t":0},
         "elements":[{"r":{"t":0,"i":"MTS_510","h":"510","c":"0071BC","n":"Blue Line",
                           "mts":[{"h":"UTC","sis":[{"i":"MTS_75009"},{"i":"MTS_75011"}],"shi":"MTS_510_0"}]},
                      "sts":[{"i":"MTS_75009","h":"75009","n":"America Plaza","t":"32.7159","g":"-117.1689"},
                             {"i":"MTS_75011","h":"75011","n":"Santa Fe Depot","t":"32.7169","g":"-117.1697"}],
                      "shs":[{"i":"MTS_510_0","es":"_p~iF~ps|U_ulLnnqC"}]}],
         "uiStopIndexes":{"MTS_75009":["MTS_510"],"MTS_75011":["MTS_510"]}}
    """.trimIndent()

    @Test
    fun containerParsesThroughTheAdaptersAsThroughKotlinx() {
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val adapter = moshi.adapter(UnivElementsContainer::class.java)
        assertTrue(adapter.toString().startsWith("GeneratedJsonAdapter(UnivElementsContainer)"))

        val container = adapter.fromJson(json)!!
        val element = container.elements.single()
        assertEquals(UnivAgencyAndType("MTS", 0), container.config)
        assertEquals("Blue Line", element.route.name)
        assertEquals(UnivAgencyAndId("MTS", "510"), element.route.agencyAndId)
        assertEquals(listOf("America Plaza", "Santa Fe Depot"), element.stops.map { it.name })
        assertEquals("-117.1689", element.stops.first().lng)
        assertEquals("MTS_510_0", element.route.modelTrips.single().shapeId)
        assertEquals(listOf("MTS_510"), container.uiStopIndexes["MTS_75011"])

        assertEquals(container, Json.decodeFromString(UnivElementsContainer.serializer(), json))
        assertEquals(container, adapter.fromJson(adapter.toJson(container)))
    }
}
