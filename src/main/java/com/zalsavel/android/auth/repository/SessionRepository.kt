/*
 * Declares how callers obtain a session identifier, with a factory that returns a
 * SessionRepositoryImpl built from the given context.
 */
package com.zalsavel.android.auth.repository

import android.content.Context

interface SessionRepository {
    fun getSessionId(): String
    companion object {
        fun create(context: Context): SessionRepository = SessionRepositoryImpl(context)
    }
}
