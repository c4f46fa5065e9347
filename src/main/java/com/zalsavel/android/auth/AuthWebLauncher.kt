/*
 * Interface for opening the authorization page, with create as the factory that returns the
 * Android implementation bound to a context.
 */
package com.zalsavel.android.auth

import android.app.Activity
import android.content.Context
import android.net.Uri

/**
 * Opens the authorization page: in a browser tab over [OAuthActivity], which then waits for the
 * redirect.
 */
internal interface AuthWebLauncher {

    /** True when a Custom Tab was opened, false for a plain browser. */
    fun launchInBrowser(activity: Activity, authUri: AuthUri, toolbarColor: Int): Result<Boolean>

    /** Warms the browser up for [uri]. */
    fun prepare(uri: Uri)

    fun launchContainerActivity(activity: Activity, authUri: AuthUri, toolbarColor: Int)

    companion object {
        // Every call builds a new AuthWebLauncherImpl; nothing is cached between calls.
        fun create(context: Context): AuthWebLauncher = AuthWebLauncherImpl(context)
    }
}
