/*
 * Creates its own EarthquakeProvider and passes each suspending fetch straight through to it.
 */
package com.valtanix.equakeis.repositories

import com.valtanix.equakeis.providers.EarthquakeProvider

class EarthquakeRepository {
    private val provider = EarthquakeProvider()

    suspend fun getEarthquakes(type: String, intensity: String) =
        provider.getEarthquakes(type, intensity)
}
