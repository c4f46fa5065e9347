/*
 * Shows the username view with the public name of each UserConfig the state emits.
 */
package com.zalsavel.android.auth

import android.view.View
import android.widget.TextView
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.StateObserver

internal class UsernameStateObserver(private val listener: LoginClickListener) : StateObserver<Any?> {
    override fun onNext(value: Any?) {
        (value as UserConfig?).let {
            listener.activity.findViewById<TextView>(R.id.username)?.apply {
                visibility = View.VISIBLE
                text = it?.userInfo?.publicName
            }
        }
    }
}
