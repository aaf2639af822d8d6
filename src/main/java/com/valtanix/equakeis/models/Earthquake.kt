package com.valtanix.equakeis.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One earthquake as the web API sends it: location, date (yyyy.MM.dd), UTC time (HH:mm:ss), depth
 * in km, latitude, longitude and magnitude.
 */
@Parcelize
data class Earthquake(
    val yer: String? = null,
    val tarih: String? = null,
    val saat: String? = null,
    val derinlik: String? = null,
    val enlem: String? = null,
    val boylam: String? = null,
    var siddet: String? = null
) : Parcelable
