/*
 * Tests the map page opened by tapping a list row. It checks the detail texts, the single marker,
 * the camera, the map-type radios and the zoom buttons. It also checks taps made before the map is
 * ready, and sharing a snapshot after a storage permission request. getMapAsync hands the map to a
 * callback posted on the main looper, so map() idles the looper before returning it.
 */
package com.valtanix.equakeis

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.valtanix.equakeis.ui.MapsFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class MapsTest : AppTest() {
    /**
     * The first row's position, which the page shows to four decimals as 38.9180 and 27.8340.
     */
    private val epicentre = LatLng(38.918, 27.834)

    private fun openFirstRow(): MapsFragment {
        launch()
        list().getChildAt(0).performClick()
        waitUntil { shown() is MapsFragment }
        return shown() as MapsFragment
    }

    @Test
    fun rowTapShowsTheEarthquakeOnTheMap() {
        val view = openFirstRow().requireView()
        val texts = listOf(R.id.textTitle, R.id.textDateAndTime, R.id.textTime, R.id.textSeverity,
            R.id.textLatitude, R.id.textLongitude, R.id.textIntensity).map { text(view, it) }
        // Depth reads "7.2 KM" here but "7.2 km" in the list row; the time is the local 00:14:05.
        assertEquals(listOf("AKHISAR (MANISA)", "2026.12.16", "00:14:05", "7.2 KM", "38.9180 (Lat)",
            "27.8340 (Lon)", "4.0"), texts)
        val map = map()
        val marker = map.markers.single()
        assertEquals(epicentre, marker.position)
        assertEquals("AKHISAR (MANISA)", marker.title)
        assertEquals(epicentre, map.camera!!.target)
        // The page opens at zoom 7; each zoom button steps one level, so two ups give 9 and one
        // down gives 8.
        assertEquals(7f, map.camera!!.zoom)

        click(R.id.radio_satellite)
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType)
        click(R.id.radio_terrain)
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.mapType)
        click(R.id.radio_maps_normal)
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.mapType)
        click(R.id.imgZoomUp)
        click(R.id.imgZoomUp)
        assertEquals(9f, map.camera!!.zoom)
        click(R.id.imgZoomDown)
        assertEquals(8f, map.camera!!.zoom)
    }

    private fun map(): GoogleMap {
        lateinit var map: GoogleMap
        (shown()!!.childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        shadowOf(Looper.getMainLooper()).idle()
        return map
    }

    @Test
    fun tapsBeforeTheMapHasLoadedDoNotCrash() {
        launch()
        list().getChildAt(0).performClick()
        activity.supportFragmentManager.executePendingTransactions()
        click(R.id.radio_satellite)
        click(R.id.imgZoomUp)
        // Granted up front, so the share tap does not stop at a permission request while the map
        // is still missing.
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        shadowOf(activity).clickMenuItem(R.id.action_paylas)
        val map = map()
        assertEquals(epicentre, map.camera!!.target)
        assertEquals(8f, map.camera!!.zoom)
    }

    @Test
    fun shareAsksForStorageThenSharesASnapshotOfTheMap() {
        openFirstRow()
        val screen = shadowOf(activity)
        screen.clickMenuItem(R.id.action_paylas)
        val request = screen.lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        // A denial must only toast; answering again with the permission granted writes map.png and
        // starts the share.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Access permission denied", ShadowToast.getTextOfLatestToast())

        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        val png = File(activity.externalCacheDir, "deprem_maps/map.png").readBytes()
        // The file must begin with the PNG signature bytes.
        assertArrayEquals("\u0089PNG".toByteArray(Charsets.ISO_8859_1), png.copyOf(4))
        // The started activity is a chooser, which carries the actual share intent in
        // EXTRA_INTENT.
        val share = screen.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The authority is the package name plus ".provider", serving the deprem_maps folder of
        // the external cache.
        assertEquals(Uri.parse("content://com.valtanix.equakeis.provider/deprem_maps/map.png"),
            share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        // Unlike the page, the share text carries the unconverted 21:14:05.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(
            "[2026.12.16 - 21:14:05] 4.0 magnitude earthquake occurred in AKHISAR (MANISA) region"))
    }
}
