package com.zalsavel.android.auth

import android.net.Uri

/**
 * Internal APIs to authenticate the host activity.
 */
interface ZalsaVelAuthInternal : ZalsaVelAuth {

    /**
     * Launches the authentication in a browser.
     *
     * @param activity activity to launch in
     */
    fun launchInBrowser(activity: OAuthActivity, authUri: AuthUri, toolbarColor: Int): Result<Boolean>

    /**
     * Handles the callback uri the browser redirected to.
     *
     * @param activity: activity that launched in browser
     * @param uri the callback uri
     */
    fun handleAuthCallback(activity: OAuthActivity, uri: Uri)

    /**
     * Handles an authentication in the browser that was cancelled.
     */
    fun browserLoginCancelled(activity: OAuthActivity)
}
