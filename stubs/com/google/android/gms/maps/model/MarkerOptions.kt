/*
 * Stand-in for the Google Maps model classes that MapsFragment calls (play-services-maps is served
 * by no registry here): plain holders of what they are given.
 */
package com.google.android.gms.maps.model

data class LatLng(val latitude: Double, val longitude: Double)

class BitmapDescriptor internal constructor(val resourceId: Int)

object BitmapDescriptorFactory {
    fun fromResource(resourceId: Int) = BitmapDescriptor(resourceId)
}

class MarkerOptions {
    var icon: BitmapDescriptor? = null
        private set
    var position: LatLng? = null
        private set
    var title: String? = null
        private set

    fun icon(icon: BitmapDescriptor) = apply { this.icon = icon }

    fun position(position: LatLng) = apply { this.position = position }

    fun title(title: String?) = apply { this.title = title }
}

class Marker internal constructor(options: MarkerOptions) {
    val position = options.position
    val title = options.title
}
