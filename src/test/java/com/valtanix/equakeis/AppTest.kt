package com.valtanix.equakeis

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.sun.net.httpserver.HttpServer
import earthquakeapi.EarthquakeApiServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.TimeZone

/**
 * Runs MainActivity under Robolectric against the earthquake API stand-in on this machine, in the
 * time zone Europe/Istanbul (UTC+3).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: HttpServer
    lateinit var activity: MainActivity
    private val timeZone = TimeZone.getDefault()

    @Before
    fun startServer() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Istanbul"))
        // FileProvider keeps the folders it served, and each test has a new external cache folder
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .get(null) as MutableMap<*, *>).clear()
        server = EarthquakeApiServer.start(0)
        System.setProperty("earthquake.api", "http://127.0.0.1:${server.address.port}/")
    }

    @After
    fun stopServer() {
        server.stop(0)
        TimeZone.setDefault(timeZone)
    }

    /** Starts the app and waits for the first list. */
    fun launch() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitForList(null)
    }

    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    fun list(): RecyclerView = activity.findViewById(R.id.list)

    /** Waits until the list shows an adapter other than the one given, laid out. */
    fun waitForList(old: RecyclerView.Adapter<*>?) = waitUntil {
        list().adapter.let { it != null && it !== old } && list().childCount > 0
    }

    fun shown(): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.container)

    fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** Each row that the list shows: magnitude, location, date, hour, depth. */
    fun rows() = (0 until list().childCount).map { list().getChildAt(it) }.map { row ->
        listOf(R.id.earthquake_intensity, R.id.earthquake_location, R.id.earthquake_date,
            R.id.earthquake_hour, R.id.earthquake_km).map { text(row, it) }
    }

    fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
    }
}
