/*
 * Runs the login flow on click: it registers a username observer on the user config state, then
 * logs in with the activity's base scopes and shows the success or failure view from the result.
 */
package com.zalsavel.android.auth

import android.graphics.Color
import android.view.View
import com.zalsavel.android.auth.model.AuthData

internal class LoginClickListener(val activity: OAuthTestActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A new observer is created and added on every click.
        activity.zalsaVelAuth.userConfigState.addObserver(UsernameStateObserver(this))
        // The toolbar colour is Color.GREEN, the same one verify uses.
        activity.zalsaVelAuth.login(
                activity = activity,
                toolbarColor = Color.GREEN,
                scopes = activity.baseScopes,
                onResult = ::handleLoginResult
        )
    }

    private fun handleLoginResult(result: Result<AuthData>) {
        result.onSuccess { activity.findViewById<View>(R.id.loginSuccess).visibility = View.VISIBLE }
                .onFailure { activity.findViewById<View>(R.id.loginFail).visibility = View.VISIBLE }
    }

}
