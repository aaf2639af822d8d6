package com.valtanix.equakeis.helpers

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object DateHelper {
    /**
     * tarih (yyyy.MM.dd) and saat (HH:mm:ss) are a UTC time: returns it in the phone's time zone as
     * HH:mm:ss, or saat as given when the two don't parse.
     */
    fun getTimeByTimeZone(tarih: String?, saat: String?): String? {
        val utc = SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.US)
        utc.timeZone = TimeZone.getTimeZone("UTC")
        return try {
            SimpleDateFormat("HH:mm:ss", Locale.US).format(utc.parse("$tarih $saat")!!)
        } catch (e: ParseException) {
            saat
        }
    }
}
