package com.zalsavel.payments.android.readers.vendors.miura.command

/**
 * Common view of request and response frames.
 */
internal interface Container {

    /**
     * Returns true if current Container is considered valid.
     * If the container is invalid all further actions with it are undefined.
     */
    val isValid: Boolean

    /**
     * Returns size of data inside this Container.
     */
    val dataSize: Int
}
