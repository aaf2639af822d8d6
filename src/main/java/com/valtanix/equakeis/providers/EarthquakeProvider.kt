package com.valtanix.equakeis.providers

import com.codesenior.period.tracker.helpers.webapi.ApiClient
import com.valtanix.equakeis.models.Earthquake
import com.valtanix.equakeis.webapi.EarthquakeService

class EarthquakeProvider {
    suspend fun getEarthquakes(type: String, intensity: String): List<Earthquake> {
        // Suspends until the service returns the list matching the given type and intensity
        // filters.
        return ApiClient.getClient("https://api.example").create(EarthquakeService::class.java)
            .getEarthquakes(type, intensity)
    }
}
