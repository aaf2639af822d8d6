/*
 * Every request from ViewModelProvider gets an EarthquakeViewModel built on the given repository,
 * whatever modelClass asks for, so the cast to T is unchecked.
 */
package com.codesenior.canlidoviz.factories

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.valtanix.equakeis.repositories.EarthquakeRepository
import com.valtanix.equakeis.ui.earthquakes.EarthquakeViewModel

class ViewModelFactory(private val repository: EarthquakeRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        EarthquakeViewModel(repository) as T
}
