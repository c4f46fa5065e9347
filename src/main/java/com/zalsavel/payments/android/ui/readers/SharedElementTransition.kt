/*
 * Exposes the shared element tags a fragment contributes when it is replaced.
 */
package com.zalsavel.payments.android.ui.readers

internal interface SharedElementTransition {

    val sharedElementTags: Set<String>
}
