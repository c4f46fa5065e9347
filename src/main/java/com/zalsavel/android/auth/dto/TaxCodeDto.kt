/*
 * Two small response classes read from upper-case JSON keys, every field nullable.
 */
package com.zalsavel.android.auth.dto

import com.zalsavel.android.annotations.ParameterName

class TaxCodeDto(
    @ParameterName(name = "CODE") val code: String?,
    @ParameterName(name = "LABEL") val label: String?
)

class AccessDto(@ParameterName(name = "PERMISSIONS") val permissions: Set<String>?)
