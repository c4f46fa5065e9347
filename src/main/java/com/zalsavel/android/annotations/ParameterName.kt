/*
 * Runtime-retained annotation that gives a parameter a string name, as on the AuthUri subclass
 * constructors.
 */
package com.zalsavel.android.annotations

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class ParameterName(val name: String)
