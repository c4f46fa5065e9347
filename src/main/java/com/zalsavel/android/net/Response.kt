/*
 * Holds one response together with its request and any prior response. isSuccessful is true only
 * for codes 200 through 299.
 */
package com.zalsavel.android.net

public class Response<T>(
    public val code: Int,
    public val body: T,
    public val errorBody: String?,
    public val headers: Headers,
    public val request: Request,
    public val priorResponse: Response<*>? = null
) {
    public val isSuccessful: Boolean
        get() = code in 200..299
}
