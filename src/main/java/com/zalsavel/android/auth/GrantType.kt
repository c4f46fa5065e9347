/*
 * Pairs each grant kind with its string value; TOKEN holds "refresh_token".
 */
package com.zalsavel.android.auth

internal enum class GrantType(internal val value: String) {
  AUTHORIZATION_CODE("authorization_code"),
  TOKEN("refresh_token"),
  PASSWORD("password"),
  ONE_TIME_TOKEN("one_time_token"),
  ADMIN("admin")
}
