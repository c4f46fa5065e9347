/*
 * An update payload: a context string, its parametrised commands, and a hash.
 */
package com.zalsavel.payments.android.readers.storage

import com.zalsavel.payments.android.readers.core.ParametrisedCommand

class Update(val context: String, val commands: List<ParametrisedCommand>, val hash: String)
