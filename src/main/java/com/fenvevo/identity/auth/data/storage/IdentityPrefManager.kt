/*
 * Persists the AppAuth AuthState as one JSON string in the private SharedPreferences file "auth"
 * under the authStateJson key. Reads fall back to a new AuthState, and a null write stores a
 * serialized empty AuthState.
 */
package com.fenvevo.identity.auth.data.storage

import android.content.Context
import android.content.SharedPreferences
import com.fenvevo.android.logging.Log
import net.openid.appauth.AuthState
import org.json.JSONException
import javax.inject.Inject

class IdentityPrefManager @Inject constructor(context: Context) : IdentityStorage {

    companion object {
        private const val PREFERENCE_AUTH_STATE_JSON = "authStateJson"
    }

    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("auth", Context.MODE_PRIVATE)

    override fun getAuthState(): AuthState {
        Log.v("getAuthState() called")
        val stateJson: String? = sharedPreferences
            .getString(
                PREFERENCE_AUTH_STATE_JSON,
                null
            )
        // A missing key and JSON that jsonDeserialize rejects both yield a fresh, unauthorized
        // AuthState; the parse error is only printed.
        return stateJson?.let {
            try {
                AuthState.jsonDeserialize(it)
            } catch (e: JSONException) {
                e.printStackTrace()
                AuthState()
            }
        } ?: AuthState()
    }

    override fun setAuthState(state: AuthState?) {
        Log.v("setAuthState() called with: state = [$state]")
        // apply() updates the in-memory map at once and writes to disk in the background, so an
        // immediate getAuthState already sees the new value.
        sharedPreferences.edit()
            .putString(
                PREFERENCE_AUTH_STATE_JSON,
                state?.jsonSerializeString() ?: AuthState().jsonSerializeString()
            )
            .apply()
    }

}
