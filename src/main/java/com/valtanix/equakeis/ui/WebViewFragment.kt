/*
 * Shows one web page in a WebView and, for map instances, offers a share action. The factory
 * methods pack the URL, a map flag and a location into arguments, which onCreate unpacks before
 * onCreateView binds the views and starts the load. A WebViewClient toggles the progress bar and,
 * after each finished page, injects a script that rewrites the page layout. For map instances, the
 * share menu item first checks storage permission on API 23 and above, then captures the WebView
 * as a bitmap and offers it through a share chooser. The permission result also leads back into
 * shareBitmap.
 */
package com.valtanix.equakeis.ui

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.valtanix.equakeis.R
import com.valtanix.equakeis.helpers.BitmapHelper

/**
 * Implements IOnBackPressed so the host can route back presses into the WebView's history.
 */
class WebViewFragment : Fragment(), IOnBackPressed {
    private lateinit var mWebView: WebView
    private lateinit var mProgressBar: ProgressBar
    private var earthquakeLocation: String? = null
    private var isMap: Boolean = false
    private var url: String? = null
    /**
     * Request code that onRequestPermissionsResult matches to recognise its own reply.
     */
    private var REQUEST_PERMISSION = 10001

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, url stays null, so showLoading loads nothing, and isMap stays false.
        arguments?.let {
            url = it.getString("url")
            isMap = it.getBoolean("is_map")
            earthquakeLocation = it.getString("earthquake_location")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_web_view, container, false)
        mWebView = view.findViewById(R.id.mWebView)
        mProgressBar = view.findViewById(R.id.progressBar_cyclic)
        // Must follow the findViewById calls, because showLoading touches the lateinit WebView and
        // would throw before it is assigned.
        showLoading()
        if (isMap) {
            setHasOptionsMenu(true)
        }

        // stop loading after a 10 second timeout
        Handler().postDelayed({
            // Only one delayed stop is posted, timed from view creation, so navigations started
            // later are stopped by the same 10000 ms timer or not at all.
            mWebView.stopLoading()
        }, 10000)
        return view
    }

    override fun onBackPressed(): Boolean {
        // Returning false leaves the back press to the host when there is no history; otherwise
        // the event is consumed by stepping back one entry.
        if (!canGoBack()) return false
        goBack()
        return true
    }

    private fun showLoading() {
        // Stays hidden until onPageStarted makes it visible.
        mWebView.visibility = View.INVISIBLE
        url?.let { mWebView.loadUrl(it) }

        // JavaScript must be enabled for the javascript: URL in removeHeader to run.
        mWebView.settings.javaScriptEnabled = true
        mWebView.settings.loadWithOverviewMode = true
        mWebView.settings.useWideViewPort = true
        mWebView.settings.builtInZoomControls = true

        mWebView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(
                    view: WebView,
                    errorCode: Int,
                    description: String,
                    failingUrl: String
            ) {
                // The error description appears as a toast; the progress bar is not changed here.
                Toast.makeText(context, description, Toast.LENGTH_SHORT).show()
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                mProgressBar.visibility = View.VISIBLE
                mWebView.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String) {
                removeHeader()
                mProgressBar.visibility = View.GONE
                mWebView.visibility = View.VISIBLE
            }
        }
    }

    // strips the page header and adjusts the layout via injected JavaScript
    private fun removeHeader() {
        // The script runs its statements in order; if an id is absent, getElementById returns null
        // and the script throws there, so later steps, such as removing 'baslik', are skipped.
        mWebView.loadUrl(
                "javascript:" +
                        "(function() { " +
                        "document.getElementById('deprem_liste').style.marginTop = '0px'; " +
                        "document.getElementById('map').style.marginTop = '-60px'; " +
                        "var element = document.getElementById('baslik');" +
                        "element.parentNode.removeChild(element);" +
                        "})()"
        )
    }

    fun reload() {
        mWebView.reload()
    }

    fun canGoBack(): Boolean {
        return mWebView.canGoBack()
    }

    fun goBack() {
        mWebView.goBack()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_paylas) {
            // Below API 23, permissions are granted at install, so sharing proceeds directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requireContext().let {
                        ContextCompat.checkSelfPermission(
                                it,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    } != PackageManager.PERMISSION_GRANTED) {
                requireActivity().let {
                    ActivityCompat.requestPermissions(
                            it, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            REQUEST_PERMISSION
                    )
                }
            } else {
                shareBitmap()
            }
        }

        // Every item, including the share item, falls through to the superclass result.
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The share item is visible only for map instances.
        menu.findItem(R.id.action_paylas).isVisible = isMap

        super.onCreateOptionsMenu(menu, inflater)
    }

    private fun shareBitmap() {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "image/*"

        val helper = BitmapHelper()
        val context = requireContext()
        // Captures what the WebView currently shows; the !! throws if the helper returns null.
        val bmp = helper.getBitmapFromView(mWebView)!!
        // The bitmap is turned into a URI so the receiving app can read it through EXTRA_STREAM.
        sendIntent.putExtra(
                Intent.EXTRA_STREAM, helper.getImageUri(
                context,
                bmp
        )
        )
        // If no location argument was given, string templating inserts "null" into the text.
        sendIntent.putExtra(
                Intent.EXTRA_TEXT,
                "There was an earthquake. Location: $earthquakeLocation (Source: USGS) You can download the app for details: https://play.google.com/store/apps/details?id=com.valtanix.equakeis"
        )

        try {
            startActivity(Intent.createChooser(sendIntent, "Share Earthquake Information"))
        } catch (ex: ActivityNotFoundException) {
            ex.printStackTrace()
        }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        when (requestCode) {
            REQUEST_PERMISSION -> {
                // if request is cancelled, the result arrays are empty.
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Re-checks the live permission state before capturing and sharing.
                    if (ContextCompat.checkSelfPermission(
                                    requireContext(),
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ) == PackageManager.PERMISSION_GRANTED) {
                        shareBitmap()
                    }
                } else {
                    // permission denied
                    Toast.makeText(requireContext(), "Access permission denied", Toast.LENGTH_SHORT)
                            .show()
                }
            }
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(url: String) =
                WebViewFragment().apply {
                    arguments = Bundle().apply {
                        putString("url", url)
                        putBoolean("is_map", false)
                    }
                }

        @JvmStatic
        fun newInstanceMap(url: String, earthquakeLocation: String) =
                WebViewFragment().apply {
                    arguments = Bundle().apply {
                        putString("url", url)
                        putString("earthquake_location", earthquakeLocation)
                        putBoolean("is_map", true)
                    }
                }
    }
}
