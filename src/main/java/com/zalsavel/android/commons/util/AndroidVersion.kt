/*
 * Maps each listed Android release to its API level, given as the Version code.
 */
package com.zalsavel.android.commons.util

/**
 * The Android releases whose API levels the SDK checks against.
 */
enum class AndroidVersion(override val code: Int) : Version {
    KitKatWatch(20),
    Lollipop(21),
    Marshmallow(23),
    Nougat(24),
    Oreo(26),
    Android10(29)
}
