/*
 * Sealed base for results; Success and Failure are its shown cases.
 */
package com.fenvevo.receipts.core.data.model.api

sealed class ApiResult<out SuccessType, out FailureType>
