/*
 * Generates one random UUID per instance and returns that same string on every call.
 */
package com.zalsavel.android.auth.repository

import android.content.Context
import java.util.UUID

/**
 * One session id for the life of the process.
 */
internal class SessionRepositoryImpl(context: Context) : SessionRepository {

    private val sessionId = UUID.randomUUID().toString()

    override fun getSessionId(): String = sessionId
}
