/*
 * Declares something that can copy itself to a target File, failing with IOException.
 */
package com.zalsavel.payments.android.core

import java.io.File
import java.io.IOException

interface CopyableFile {
    @Throws(IOException::class)
    fun copy(target: File)
}
