/*
 * Stand-in for the earthquake web API, which can't be had here. It answers EarthquakeService's
 * GET /earthquakes?type=...&intensity=... on this machine with the earthquakes of that type in
 * earthquakes.json beside it, filtered by magnitude: all, four-five (4 to under 5), five-six
 * (5 to under 6) or six-plus (6 and over). Run it alone with the port as its argument.
 */
package earthquakeapi

import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

object EarthquakeApiServer {
    private val bands = mapOf(
        "four-five" to 4.0..<5.0,
        "five-six" to 5.0..<6.0,
        "six-plus" to 6.0..<Double.POSITIVE_INFINITY
    )

    /** Starts the server on 127.0.0.1 at the port (0 takes a free one). */
    fun start(port: Int): HttpServer {
        val data = javaClass.getResourceAsStream("earthquakes.json")!!.reader()
            .use { JsonParser.parseReader(it).asJsonObject }
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/earthquakes") { exchange ->
            val query = exchange.requestURI.query.orEmpty().split("&")
                .associate { it.substringBefore("=") to it.substringAfter("=") }
            val band = bands[query["intensity"]]
            val list = JsonArray()
            data[query["type"]]?.asJsonArray
                ?.filter { band == null || it.asJsonObject["siddet"].asString.toDouble() in band }
                ?.forEach(list::add)
            val body = list.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        return server
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val server = start(args[0].toInt())
        println("Earthquake API stand-in at http://127.0.0.1:${server.address.port}/")
    }
}
