package com.valtanix.equakeis

import org.junit.Test

/**
 * The app as its host runs it: `mvn test -Dtest=RunApp` starts the API stand-in, launches
 * MainActivity under Robolectric and prints the rows of the list screen.
 */
class RunApp : AppTest() {
    @Test
    fun run() {
        launch()
        rows().forEach { println(it.joinToString("  |  ")) }
    }
}
