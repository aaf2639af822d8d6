/*
 * The three states that a Resource reports for a load.
 */
package com.valtanix.equakeis.webapi

enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}
