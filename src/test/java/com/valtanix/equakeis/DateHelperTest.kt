/*
 * Checks the fallback of getTimeByTimeZone when its input does not parse.
 */
package com.valtanix.equakeis

import com.valtanix.equakeis.helpers.DateHelper
import org.junit.Assert.assertEquals
import org.junit.Test

class DateHelperTest {
    @Test
    fun keepsTheTimeAsGivenWhenDateAndTimeDoNotParse() {
        // A null tarih becomes the text "null 12:00:00" in the template, which fails to parse, so
        // saat comes back.
        assertEquals("12:00:00", DateHelper.getTimeByTimeZone(null, "12:00:00"))
        assertEquals("noon", DateHelper.getTimeByTimeZone("2026.12.16", "noon"))
    }
}
