/*
 * Drives the list screen against the local API server. It checks the default source, the filter
 * buttons, row contents, switching source, refresh, and behaviour once the server is stopped.
 * filter and the refresh steps wait for an adapter other than the old one before reading rows, so
 * assertions never see the previous list.
 */
package com.valtanix.equakeis

import android.view.View
import android.webkit.WebView
import com.valtanix.equakeis.ui.WebViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class EarthquakeListTest : AppTest() {
    /**
     * The drawable resource id that the location image's background was created from, which
     * identifies the source.
     */
    private fun logo() = shadowOf(activity.findViewById<View>(R.id.location_image).background).createdFromResId

    private fun refresh() = shadowOf(activity).clickMenuItem(R.id.action_refresh)

    private fun filter(button: Int) {
        val old = list().adapter
        click(button)
        waitForList(old)
    }

    @Test
    fun startShowsTheDefaultSourceFromTheApi() {
        launch()
        // Unfiltered list of the default source: all 7 rows from the server.
        assertEquals(7, list().adapter!!.itemCount)
        assertEquals(R.drawable.kandilli_logo, logo())
    }

    @Test
    fun filterButtonsShowWhatTheServerReturns() {
        launch()
        // Each button asks for one band: the first expects magnitudes from 4 to under 5, the
        // second 5 to under 6, the third 6 and over. btn_all then brings back all 7.
        mapOf(
            R.id.btn_zero_three to listOf("4.0", "4.6"),
            R.id.btn_three_four to listOf("5.3", "5.8"),
            R.id.btn_four_plus to listOf("6.1", "6.4")
        ).forEach { (button, magnitudes) ->
            filter(button)
            assertEquals(magnitudes, rows().map { it[0] })
        }
        filter(R.id.btn_all)
        assertEquals(7, list().adapter!!.itemCount)
    }

    @Test
    fun sourceItemsSwitchTheListLogoAndLink() {
        launch()
        shadowOf(activity).clickMenuItem(R.id.action_afad)
        // The source switch loads asynchronously, so the wait is on the first afad location
        // appearing, not on a new adapter.
        waitUntil { rows().firstOrNull()?.get(1) == "Kulu (Konya)" }
        assertEquals(5, list().adapter!!.itemCount)
        assertEquals(R.drawable.afad_logo, logo())
        click(R.id.btn_link)
        waitUntil { shown() is WebViewFragment }
        val page = shadowOf(activity.findViewById<WebView>(R.id.mWebView))
        assertEquals("https://deprem.afad.gov.tr/sondepremler", page.lastLoadedUrl)
    }

    @Test
    fun rowShowsMagnitudeBandLocationDateLocalHourAndDepth() {
        launch()
        // The hour is the local one: 00:14:05 here is three hours after the 21:14:05 that MapsTest
        // expects in the share text, matching the UTC+3 zone set in AppTest.
        assertEquals(listOf("4.0", "AKHISAR (MANISA)", "2026.12.16", "00:14:05", "7.2 km"), rows()[0])
        // Magnitude backgrounds of the first three rows, expected green, blue and red in that
        // order.
        val bands = (0..2).map {
            shadowOf(list().getChildAt(it).findViewById<View>(R.id.earthquake_intensity).background).createdFromResId
        }
        assertEquals(listOf(R.drawable.rounded_corner_green, R.drawable.rounded_corner_blue, R.drawable.rounded_corner_red), bands)
    }

    @Test
    fun offlineShowsTheListCachedForTheSameTypeAndFilterElseAToast() {
        launch()
        // With the server gone, refreshing the same source and filter still shows 7 rows and no
        // toast. Switching to afad, never loaded in this test, ends in the error toast.
        server.stop(0)
        val old = list().adapter
        refresh()
        waitForList(old)
        assertEquals(7, list().adapter!!.itemCount)
        assertTrue(ShadowToast.getTextOfLatestToast() == null)
        shadowOf(activity).clickMenuItem(R.id.action_afad)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.unhandled_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun refreshReloadsTheListWithAll() {
        launch()
        filter(R.id.btn_four_plus)
        assertEquals(2, list().adapter!!.itemCount)
        val old = list().adapter
        refresh()
        waitForList(old)
        assertEquals(7, list().adapter!!.itemCount)
    }
}
