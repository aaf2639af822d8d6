/*
 * Shows one earthquake, passed in as a fragment argument, on a Google Map with its details, and
 * lets the user switch the map type, zoom, and share a snapshot of the map. newInstance puts the
 * earthquake into the arguments bundle, onCreate reads it back, onCreateView fills the text views,
 * wires the controls and requests the map, and onMapReady stores the map and marks the epicentre.
 * The zoom field is shared by the initial camera and both zoom buttons. Sharing runs from the
 * options menu through a storage permission check, directly or through onRequestPermissionsResult,
 * to shareBitmap, which writes a PNG snapshot to the external cache and offers it through a
 * chooser.
 */
package com.valtanix.equakeis.ui

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.valtanix.equakeis.R
import com.valtanix.equakeis.helpers.DateHelper
import com.valtanix.equakeis.models.Earthquake
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * A simple [Fragment] subclass.
 * Use the [MapsFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class MapsFragment : Fragment(), OnMapReadyCallback {

    private var mapsMain: View? = null
    /**
     * Stays null until onMapReady runs; every use before then goes through ?., so map actions are
     * silently skipped.
     */
    private var mMap: GoogleMap? = null
    /**
     * Each zoom tap changes this by exactly 1, so starting from 7, two taps up give 9; onMapReady
     * uses whatever value it holds when the map arrives.
     */
    private var zoom = 7f
    /**
     * Set only from the arguments in onCreate; when it is null, onCreateView returns early without
     * requesting the map, so onMapReady and its !! uses never run.
     */
    private var earthquake: Earthquake? = null
    private var radioTypes: RadioGroup? = null
    /**
     * The same code is passed to requestPermissions and matched in onRequestPermissionsResult to
     * recognise this fragment's request.
     */
    private var REQUEST_PERMISSION = 10001

    companion object {
        /**
         * newInstance and onCreate must use this same key to store and read the earthquake.
         */
        private const val ARG_PARAM1 = "param1"

        @JvmStatic
        fun newInstance(earthquake: Earthquake) =
            MapsFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_PARAM1, earthquake)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getParcelable gives null when the key is absent, which leaves earthquake null and
            // triggers the early return in onCreateView.
            earthquake = it.getParcelable(ARG_PARAM1)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val root = inflater.inflate(R.layout.fragment_maps, container, false);
        mapsMain = root.findViewById(R.id.map)

        // Without an earthquake, the plain layout is returned: no options menu, no listeners and
        // no map request.
        if (earthquake == null)
            return root

        setHasOptionsMenu(true);

        val textTitle: TextView = root.findViewById(R.id.textTitle)
        textTitle.text = earthquake!!.yer

        val textTarih: TextView = root.findViewById(R.id.textDateAndTime)
        textTarih.text = earthquake!!.tarih

        val textTime: TextView = root.findViewById(R.id.textTime)
        // Both the date and time strings go to DateHelper, so this line can differ from the raw
        // date shown above.
        textTime.text =
            DateHelper.getTimeByTimeZone(earthquake!!.tarih, earthquake!!.saat)

        val textDepth: TextView = root.findViewById(R.id.textSeverity)
        textDepth.text = "${earthquake!!.derinlik} KM"

        val textLatitude: TextView = root.findViewById(R.id.textLatitude)
        textLatitude.text = "${earthquake!!.enlem} (Lat)"

        val textLongitude: TextView = root.findViewById(R.id.textLongitude)
        textLongitude.text = "${earthquake!!.boylam} (Lon)"

        val textIntensity: TextView = root.findViewById(R.id.textIntensity)
        textIntensity.text = earthquake!!.siddet;

        radioTypes = root.findViewById(R.id.radio_maps_types)
        // i is the id of the checked button; any id other than these three leaves the map type
        // unchanged.
        radioTypes!!.setOnCheckedChangeListener { radioGroup, i ->
            when (i) {
                R.id.radio_maps_normal -> mMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
                R.id.radio_satellite -> mMap?.mapType = GoogleMap.MAP_TYPE_SATELLITE
                R.id.radio_terrain -> mMap?.mapType = GoogleMap.MAP_TYPE_TERRAIN
            }
        }
        val imgZoomUp: ImageView = root.findViewById(R.id.imgZoomUp)
        val imgZoomDown: ImageView = root.findViewById(R.id.imgZoomDown)

        imgZoomUp.setOnClickListener {
            // The camera re-centres on the epicentre at the new level, and the coordinates are
            // parsed from strings again on each tap.
            zoom += 1
            mMap?.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(
                        earthquake?.enlem?.toDouble()!!,
                        earthquake?.boylam?.toDouble()!!
                    ), zoom
                )
            )
        }
        imgZoomDown.setOnClickListener {
            zoom -= 1
            mMap?.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(
                        earthquake?.enlem?.toDouble()!!,
                        earthquake?.boylam?.toDouble()!!
                    ), zoom
                )
            )
        }

        // The map arrives asynchronously. mMap stays null until onMapReady stores it; until then the
        // radio buttons and the share item do nothing, and the zoom taps only change zoom.
        val mapFragment =
            childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        mapFragment!!.getMapAsync(this)

        return root
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        val epicentre = LatLng(
            earthquake?.enlem?.toDouble()!!,
            earthquake?.boylam?.toDouble()!!
        )

        mMap!!.addMarker(
            MarkerOptions().icon(
                BitmapDescriptorFactory.fromResource(R.drawable.earthquake)
            ).position(epicentre).title(earthquake?.yer)
        )
        // moveCamera jumps without animation, using the zoom at this moment, so taps made before
        // the map arrived already count.
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(epicentre, zoom))
    }


    //Share Menu
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the share item starts sharing; every item, this one included, still falls through
        // to the superclass.
        if (item.itemId == R.id.action_paylas) {
            // Below Android M there are no runtime permissions, so sharing starts at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    requireActivity(),
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    REQUEST_PERMISSION
                )
            } else {
                shareBitmap()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The item is only looked up and made visible here, so it must already be in the menu
        // inflated elsewhere.
        menu.findItem(R.id.action_paylas).isVisible = true
        super.onCreateOptionsMenu(menu, inflater)
    }

    private fun shareBitmap() {
        val callback: GoogleMap.SnapshotReadyCallback = object : GoogleMap.SnapshotReadyCallback {
            // Holds the last snapshot received; the !! below relies on the map delivering a
            // non-null bitmap.
            var bitmap: Bitmap? = null

            override fun onSnapshotReady(snapshot: Bitmap?) {
                bitmap = snapshot
                try {
                    // mkdirs has no effect when the folder already exists.
                    val mFolder = File(requireContext().getExternalCacheDir(), "deprem_maps/")
                    mFolder.mkdirs()
                    // The fixed name means each share overwrites the previous image.
                    val file = File(mFolder, "map.png")
                    // A write failure is printed, and nothing is shared.
                    try {
                        FileOutputStream(file).use { out ->
                            bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, out)
                            out.flush()
                        }
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                        return
                    } catch (e: IOException) {
                        e.printStackTrace()
                        return
                    }
                    val share = Intent(Intent.ACTION_SEND)
                    share.type = "image/*"
                    share.putExtra(
                        Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                            requireContext(),
                            requireContext().packageName + ".provider",
                            file
                        )
                    )
                    // String concatenation prints any null field as the text null.
                    share.putExtra(
                        Intent.EXTRA_TEXT,
                        "[" + earthquake?.tarih + " - " + earthquake?.saat + "] " + earthquake?.siddet
                                + " magnitude earthquake occurred in " + earthquake?.yer + " region  (Source: USGS) You can download the app for details: https://play.google.com/store/apps/details?id=com.valtanix.equakeis"
                    )
                    // When no installed app accepts the intent, the exception is printed and
                    // nothing else happens.
                    try {
                        startActivity(
                            Intent.createChooser(
                                share,
                                "Share Earthquake Information"
                            )
                        )
                    } catch (ex: ActivityNotFoundException) {
                        ex.printStackTrace()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // The snapshot is taken only when the map is ready; otherwise the share request is dropped
        // without feedback.
        mMap?.snapshot(callback)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == REQUEST_PERMISSION) {
            // An empty result array means the request was interrupted, which is treated as a
            // denial; after a grant, the permission is checked once more before sharing.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    shareBitmap()
                }
            } else {
                // A denial shows only this message; the share is not retried.
                Toast.makeText(requireContext(), "Access permission denied", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

}
