/*
 * Public checked exception that takes no arguments and always carries the same not-logged-in
 * message.
 */
package com.zalsavel.android.auth.exceptions

class UnauthorizedException : Exception("User not logged in")
