package com.valtanix.equakeis.ui

interface IOnBackPressed {
    /**
     * Returns true when the fragment has handled Back itself.
     */
    fun onBackPressed(): Boolean
}
