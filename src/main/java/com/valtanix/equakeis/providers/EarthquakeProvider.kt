package com.valtanix.equakeis.providers

import com.codesenior.period.tracker.helpers.webapi.ApiClient
import com.valtanix.equakeis.models.Earthquake
import com.valtanix.equakeis.webapi.EarthquakeService

class EarthquakeProvider {
    suspend fun getEarthquakes(type: String, intensity: String): List<Earthquake> {
        // Suspends until the service returns the list matching the given type and intensity
        // filters. The system property earthquake.api points it at another server.
        return ApiClient.getClient(System.getProperty("earthquake.api", "https://api.example")).create(EarthquakeService::class.java)
            .getEarthquakes(type, intensity)
    }
}
