/*
 * Turns one PlugPagCommand into one bound request to the service. call builds the service intent
 * with the caller's arguments and hands it, with SimpleServiceConnection's factory, to
 * genericSynchronousResultService. That method wraps the request message in a connection, binds,
 * waits on await, and in every case unbinds and reports a WrapperMetric. genericSynchronousService
 * follows the same path for callers that drop the result.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.connection

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Message
import android.os.SystemClock
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPag
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagAppIdentification
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagCommand
import br.com.obnelia.pagseguro.plugpagservice.wrapper.exception.PlugPagException
import br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions.buildMessage
import br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions.createIntent
import br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions.put
import br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions.putArgs
import br.com.obnelia.pagseguro.plugpagservice.wrapper.metric.WrapperMetric
import br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections.PlugPagServiceConnection
import br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections.SimpleServiceConnection
import br.com.obnelia.pagseguro.plugpagservice.wrapper.value
import java.io.Serializable

/**
 * Runs one operation on the payment service: binds to it, sends the request, blocks until the
 * answer, unbinds, and reports the call to the metric listener. Must not run on the main thread,
 * where Android delivers the binding.
 */
open class PlugPagServiceCommandBase(
    private val context: Context,
    private val metricListener: ((WrapperMetric) -> Unit)?,
    private val appIdentification: PlugPagAppIdentification
) {

    /** An intent for a component of the service (its payment service by default), with the caller's identification. */
    fun createServiceIntent(serviceClassName: String = PlugPag.SERVICE_CLASS_NAME): Intent =
        ComponentName(PlugPag.SERVICE_PACKAGE_NAME, serviceClassName).createIntent().put(appIdentification)

    /**
     * Returns whatever the connection's await gives back; the finally block runs whether that
     * returns or throws.
     */
    @Throws(PlugPagException::class)
    fun <T> genericSynchronousResultService(
        isAsync: Boolean,
        command: PlugPagCommand,
        intent: Intent,
        factory: (Message) -> PlugPagServiceConnection<T>
    ): T {
        // elapsedRealtime is monotonic, so a clock change during the call cannot skew the metric.
        val start = SystemClock.elapsedRealtime()
        // The connection receives the request message before any bind happens.
        val connection = factory(intent.buildMessage(value(command)))
        // Becomes true only when await returns; a failed bind or a throwing await leaves it false.
        var success = false
        try {
            // A SecurityException is rethrown as PlugPagException with its message and cause, so
            // callers handle one exception type.
            val bound = try {
                context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
            } catch (e: SecurityException) {
                throw PlugPagException(e.message, cause = e)
            }
            // false means the system found no matching service or could not bind to it.
            if (!bound) throw PlugPagException("Serviço de pagamento não encontrado")
            return connection.await().also { success = true }
        } finally {
            // Runs even when bindService returned false or threw; runCatching drops the error from
            // unbinding a connection that was never registered, so that error cannot hide the
            // original exception.
            runCatching { context.unbindService(connection) }
            // Reported after unbinding, once per call: a call begun at 1000 ms and ending at 1350
            // ms reports 350, with success true only if await returned.
            metricListener?.invoke(WrapperMetric(command.name, isAsync, SystemClock.elapsedRealtime() - start, success))
        }
    }

    @Throws(PlugPagException::class)
    fun genericSynchronousService(
        isAsync: Boolean,
        command: PlugPagCommand,
        intent: Intent,
        factory: (Message) -> PlugPagServiceConnection<Any?>
    ) {
        // Same path, with the result discarded.
        genericSynchronousResultService(isAsync, command, intent, factory)
    }

    /** A helper's operation: its arguments in order, its result untyped. */
    @Throws(PlugPagException::class)
    fun call(command: PlugPagCommand, vararg args: Serializable?): Any? =
        genericSynchronousResultService(false, command, createServiceIntent().putArgs(*args), SimpleServiceConnection.Companion::newInstance)
}
