/*
 * Exposes the earthquake list as LiveData. Each intensity value starts a fetch for the stored
 * type, emitting loading and then success or error.
 */
package com.valtanix.equakeis.ui.earthquakes

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import com.valtanix.equakeis.models.Earthquake
import com.valtanix.equakeis.repositories.EarthquakeRepository
import com.valtanix.equakeis.webapi.Resource
import kotlinx.coroutines.Dispatchers

class EarthquakeViewModel(private val repository: EarthquakeRepository) : ViewModel() {
    /**
     * Read only when a fetch starts, so setType must come before the intensity change it should
     * apply to.
     */
    private var type = "kandilli"

    val intensity = MutableLiveData<String>()

    /**
     * Each intensity set loads the list of the current type anew, off the main thread.
     */
    val earthquakes: LiveData<Resource<List<Earthquake>>> = intensity.switchMap { intensity ->
        liveData(Dispatchers.IO) {
            emit(Resource.loading())
            try {
                emit(Resource.success(repository.getEarthquakes(type, intensity)))
            } catch (e: Exception) {
                // Any failure, network or parsing, ends as an error with null data.
                emit(Resource.error())
            }
        }
    }

    /**
     * Changing the type triggers nothing by itself.
     */
    fun setType(type: String) {
        this.type = type
    }
}
