/*
 * Failed result holding a reason; Nothing success type fits any ApiResult.
 */
package com.fenvevo.receipts.core.data.model.api

data class Failure<FailureType>(val reason: FailureType) : ApiResult<Nothing, FailureType>()
