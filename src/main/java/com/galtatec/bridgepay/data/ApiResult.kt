/*
 * Either a successful payload or an error message with a status, defaulting to 0.
 */
package com.galtatec.bridgepay.data

sealed class ApiResult<out T> {
    data class Ok<T>(val data: T) : ApiResult<T>()
    data class Err(val message: String, val status: Int = 0) : ApiResult<Nothing>()
}
