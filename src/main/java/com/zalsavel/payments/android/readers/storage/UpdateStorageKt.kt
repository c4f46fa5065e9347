package com.zalsavel.payments.android.readers.storage

/**
 * Name of the folder under the app's files directory that holds the update files.
 */
internal const val UPDATE_FOLDER = "/zalsavel-update-storage"
