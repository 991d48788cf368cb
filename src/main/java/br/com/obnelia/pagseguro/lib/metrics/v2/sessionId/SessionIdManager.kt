/*
 * The id is created lazily on the first request and kept for the life of the process; synchronized
 * lazy gives concurrent first callers the same value.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.sessionId

import java.util.UUID

/**
 * One id for the whole run of the app, so the metrics of a run can be joined.
 */
object SessionIdManager {
    private val sessionId: String by lazy { UUID.randomUUID().toString() }

    fun getUniqueSessionId(): String = sessionId
}
