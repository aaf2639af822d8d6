/*
 * Pairs a load's Status with its data; only success carries data, while error and loading hold
 * null.
 */
package com.valtanix.equakeis.webapi

data class Resource<out T>(val status: Status, val data: T?) {
    companion object {
        fun <T> success(data: T): Resource<T> = Resource(Status.SUCCESS, data)

        fun <T> error(): Resource<T> = Resource(Status.ERROR, null)

        fun <T> loading(): Resource<T> = Resource(Status.LOADING, null)
    }
}
