/*
 * Error payload with a required code and optional message and details.
 */
package com.fenvevo.receipts.core.data.model.api

data class ApiError(
    val code: String,
    val message: String?,
    val details: String?
)
