/*
 * Android bound service whose binding hands out the binder of a ZalsaVelAuthenticator built on the
 * application context.
 */
package com.zalsavel.android.auth

import android.app.Service
import android.content.Intent
import android.os.IBinder

@Deprecated(
    message = "Will be removed, only used for backwards compatibility for a couple of versions",
    level = DeprecationLevel.WARNING
)
/**
 * @suppress
 * Service that binds to an [ZalsaVelAuthenticator]
 */
class ZalsaVelAuthService : Service() {
    /**
     * A new authenticator is constructed each time onBind runs.
     */
    override fun onBind(intent: Intent): IBinder {
        val authenticator = ZalsaVelAuthenticator(applicationContext)
        return authenticator.iBinder
    }
}
