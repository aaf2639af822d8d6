/*
 * Hosts one fragment at a time in R.id.container: the earthquake list as the root, with map and
 * web pages stacked over it. List row and link callbacks push pages onto the back stack. Menu
 * items refresh the shown fragment or reset to a source's list. Back and permission answers go to
 * the shown fragment first.
 */
package com.valtanix.equakeis

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.valtanix.equakeis.models.Earthquake
import com.valtanix.equakeis.ui.IOnBackPressed
import com.valtanix.equakeis.ui.MapsFragment
import com.valtanix.equakeis.ui.WebViewFragment
import com.valtanix.equakeis.ui.earthquakes.EarthquakeFragment

class MainActivity : AppCompatActivity(), EarthquakeFragment.EarthquakeItemClickedListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // On recreation the FragmentManager restores the shown fragment itself, so a new list is
        // added only on first start.
        if (savedInstanceState == null) showList("kandilli")
    }

    private fun showList(type: String) {
        // Empties the whole back stack, so switching source from a map or web page leaves nothing
        // for Back to return to; the pop is queued before the replace below, so the order holds.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, EarthquakeFragment.newInstance(type))
            .commit()
    }

    /**
     * Adding to the back stack lets Back pop this page and bring the list back.
     */
    private fun open(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment)
            .addToBackStack(null)
            .commit()
    }

    /**
     * Null while nothing has been committed to the container yet.
     */
    private fun shown() = supportFragmentManager.findFragmentById(R.id.container)

    override fun onItemClicked(earthquake: Earthquake) = open(MapsFragment.newInstance(earthquake))

    override fun onOpenLinkClicked(link: String) = open(WebViewFragment.newInstance(link))

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Only the list and the web page reload; on any other fragment the tap is still
            // consumed and nothing happens.
            R.id.action_refresh -> when (val fragment = shown()) {
                is EarthquakeFragment -> fragment.reload()
                is WebViewFragment -> fragment.reload()
            }
            R.id.action_kandilli -> showList("kandilli")
            R.id.action_afad -> showList("afad")
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onBackPressed() {
        val fragment = shown()
        // A fragment that does not implement IOnBackPressed, or that returns false, falls through
        // to the default Back, which pops the back stack.
        if (fragment is IOnBackPressed && fragment.onBackPressed()) return
        super.onBackPressed()
    }

    /**
     * The fragments ask for permissions through this activity, so the answer is handed on to the
     * fragment shown.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // When the container is empty, the answer goes nowhere.
        shown()?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
