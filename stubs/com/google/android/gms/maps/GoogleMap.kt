/*
 * Stand-in for the Google Maps classes that MapsFragment calls (play-services-maps is served by no
 * registry here, and a map renderer is not rebuilt). It draws no map: it keeps what it is given,
 * the markers, the camera's target and zoom and the map type, so that the screen's effect can be
 * read, and its snapshot is a picture of the map fragment's plain view. As with a real map, the map
 * is handed to getMapAsync's callback later, on the main thread.
 */
package com.google.android.gms.maps

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class SupportMapFragment : Fragment() {
    private val map = GoogleMap(this)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = View(inflater.context).apply { setBackgroundColor(Color.rgb(170, 211, 223)) }

    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }
}

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

class GoogleMap internal constructor(private val fragment: SupportMapFragment) {
    var mapType = MAP_TYPE_NORMAL
    val markers = mutableListOf<Marker>()
    var camera: CameraUpdate? = null
        private set

    fun addMarker(options: MarkerOptions): Marker = Marker(options).also { markers.add(it) }

    fun moveCamera(update: CameraUpdate) {
        camera = update
    }

    fun animateCamera(update: CameraUpdate) {
        camera = update
    }

    fun snapshot(callback: SnapshotReadyCallback) {
        val view = fragment.requireView()
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        callback.onSnapshotReady(bitmap)
    }

    fun interface SnapshotReadyCallback {
        fun onSnapshotReady(snapshot: Bitmap?)
    }

    companion object {
        const val MAP_TYPE_NORMAL = 1
        const val MAP_TYPE_SATELLITE = 2
        const val MAP_TYPE_TERRAIN = 3
    }
}

class CameraUpdate internal constructor(val target: LatLng, val zoom: Float)

object CameraUpdateFactory {
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(latLng, zoom)
}
