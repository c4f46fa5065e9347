/*
 * Successful result holding a value; Nothing failure type fits any ApiResult.
 */
package com.fenvevo.receipts.core.data.model.api

data class Success<SuccessType>(val value: SuccessType) : ApiResult<SuccessType, Nothing>()
