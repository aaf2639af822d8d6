/*
 * Tests the web page screen. It checks the source link, the share item's visibility, error toasts,
 * refresh, and Back walking the page history before leaving. It also checks sharing a picture of a
 * map page. shareItemShown builds a fresh RoboMenu through onCreatePanelMenu, so the visibility
 * read reflects what the shown fragment sets.
 */
package com.valtanix.equakeis

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.view.Window
import android.webkit.WebView
import com.valtanix.equakeis.ui.WebViewFragment
import com.valtanix.equakeis.ui.earthquakes.EarthquakeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowToast

class WebViewTest : AppTest() {
    private fun webView() = activity.findViewById<WebView>(R.id.mWebView)

    private fun shareItemShown(): Boolean {
        val menu = RoboMenu(activity)
        // onCreatePanelMenu runs the activity's and the fragments' menu setup into the given menu.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)
        return menu.findItem(R.id.action_paylas).isVisible
    }

    @Test
    fun linkShowsTheSourcePageAndBackWalksItsHistoryThenLeaves() {
        launch()
        click(R.id.btn_link)
        waitUntil { shown() is WebViewFragment }
        val page = shadowOf(webView())
        // The default source's link opens its page; a plain page keeps the share item hidden.
        assertTrue(page.lastLoadedUrl.startsWith("https://earthquake.usgs.gov/earthquakes/map/"))
        assertFalse(shareItemShown())
        // Once the page finishes, the fragment loads a javascript: URL, which becomes the last
        // loaded one.
        page.webViewClient.onPageFinished(webView(), page.lastLoadedUrl)
        assertTrue(page.lastLoadedUrl.startsWith("javascript:"))
        // The error's description text is toasted as it is.
        page.webViewClient.onReceivedError(webView(), -2, "net::ERR_NAME_NOT_RESOLVED", "https://x")
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast())
        shadowOf(activity).clickMenuItem(R.id.action_refresh)
        // The menu refresh reaches WebViewFragment.reload through MainActivity, giving exactly one
        // WebView reload.
        assertEquals(1, page.reloadInvocations)

        // While the page has history, Back goes back in the WebView and the fragment stays;
        // without history, Back falls through and pops to the list.
        page.setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, page.goBackInvocations)
        assertTrue(shown() is WebViewFragment)
        page.setCanGoBack(false)
        activity.onBackPressed()
        waitUntil { shown() is EarthquakeFragment }
    }

    @Test
    fun mapPageSharesAPictureOfThePageWithTheLocation() {
        launch()
        // Commits a map page directly; newInstanceMap pages show the share item.
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.container, WebViewFragment.newInstanceMap("https://example.org/map", "EGE DENIZI"))
            .commitNow()
        assertTrue(shareItemShown())
        val screen = shadowOf(activity)
        screen.clickMenuItem(R.id.action_paylas)
        val request = screen.lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Access permission denied", ShadowToast.getTextOfLatestToast())

        // This page needs WRITE_EXTERNAL_STORAGE, unlike the map page's READ_EXTERNAL_STORAGE.
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Robolectric's WebView drops its frame (its provider ignores setFrame): size it as a phone would
        listOf("mRight" to 320, "mBottom" to 400).forEach { (field, size) ->
            View::class.java.getDeclaredField(field).apply { isAccessible = true }.setInt(webView(), size)
        }
        // With the permission held and the view sized 320 by 400, the tap draws the page into a
        // bitmap of that size and writes deprem_maps/page.png for the share.
        screen.clickMenuItem(R.id.action_paylas)
        val share = screen.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Uri.parse("content://com.valtanix.equakeis.provider/deprem_maps/page.png"),
            share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        // The share text names the location passed to newInstanceMap.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("There was an earthquake. Location: EGE DENIZI "))
    }
}
