/*
 * Retrofit interface: GET earthquakes, relative to the base URL, with type and intensity as query
 * parameters, decoded into Earthquake items.
 */
package com.valtanix.equakeis.webapi

import com.valtanix.equakeis.models.Earthquake
import retrofit2.http.GET
import retrofit2.http.Query

interface EarthquakeService {
    @GET("earthquakes")
    suspend fun getEarthquakes(
        @Query("type") type: String,
        @Query("intensity") intensity: String
    ): List<Earthquake>
}
