/*
 * Builds a Retrofit instance for the given base URL that decodes JSON response bodies with Gson.
 */
package com.codesenior.period.tracker.helpers.webapi

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    fun getClient(baseUrl: String): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
}
