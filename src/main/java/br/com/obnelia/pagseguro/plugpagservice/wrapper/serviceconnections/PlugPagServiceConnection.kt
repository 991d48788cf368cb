/*
 * Runs one request to the payment service over a bound Messenger and lets a caller block for its
 * outcome. Binding calls onServiceConnected, which sends the message. Replies arrive on a shared
 * background thread, where handle passes events and print results to the listeners and treats any
 * other reply as final. finish records the first final outcome, success or failure, and releases
 * the latch that await waits on. Disconnection, a refused binding and send errors also end through
 * finish, so await returns on those paths too.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.serviceconnections

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPag
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagEventData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagEventListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPrintResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPrinterListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.exception.PlugPagException
import br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions.PP_ERROR_CODE
import br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions.PP_ERROR_MESSAGE
import br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions.PP_EVENT
import br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions.PP_PRINT_RESULT
import br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions.PP_RESULT
import java.util.concurrent.CountDownLatch

/**
 * One operation with the payment service: once bound it sends [message] with a reply address,
 * hands the service's events to [listener] and its print outcomes to [printerListener], and
 * [await] returns the final result (the reply's PP_RESULT, as T).
 */
open class PlugPagServiceConnection<T>(
    private val message: Message,
    private val listener: PlugPagEventListener? = null,
    private val printerListener: PlugPagPrinterListener? = null
) : ServiceConnection {

    /**
     * Counts down only once; a zero count is what marks the operation as finished.
     */
    private val done = CountDownLatch(1)
    private var service: Messenger? = null
    private var reply: Bundle? = null
    private var failure: PlugPagException? = null

    override fun onServiceConnected(name: ComponentName, binder: IBinder) {
        service = Messenger(binder)
        send(message)
    }

    override fun onServiceDisconnected(name: ComponentName) = fail("Serviço de pagamento desconectado")

    override fun onNullBinding(name: ComponentName) = fail("Serviço de pagamento não aceitou a conexão")

    /** Sends a message to the bound service; its answers come back to this connection. */
    fun send(message: Message) {
        // Each send gets a new reply Messenger on the shared looper, so replies run on that
        // background thread and never on the caller's thread.
        message.replyTo = Messenger(Handler(replyThread.looper) { handle(it.data); true })
        try {
            // With no bound service, the ?: branch fails the operation instead of dropping the
            // request.
            service?.send(message) ?: fail("Serviço de pagamento não conectado")
        } catch (e: RemoteException) {
            fail(e.message)
        }
    }

    @Suppress("DEPRECATION")
    private fun handle(data: Bundle) {
        val event = data.getSerializable(PP_EVENT) as PlugPagEventData?
        val print = data.getSerializable(PP_PRINT_RESULT) as PlugPagPrintResult?
        when {
            // Events and print results are intermediate and leave the latch open; only an error
            // reply or a result reply finishes the operation.
            event != null -> listener?.onEvent(event)
            print != null -> if (print.result == PlugPag.RET_OK) printerListener?.onSuccess(print) else printerListener?.onError(print)
            // A reply counts as an error just because the PP_ERROR_MESSAGE key is present, even
            // when its value is null, which fail then replaces with the unknown message.
            data.containsKey(PP_ERROR_MESSAGE) -> fail(data.getString(PP_ERROR_MESSAGE), data.getString(PP_ERROR_CODE))
            else -> finish(data, null)
        }
    }

    private fun fail(message: String?, code: String? = null) =
        finish(null, PlugPagException(message ?: PlugPag.UNKNOWN_ERROR_MESSAGE, code ?: PlugPag.PLUGPAG_UNKNOWN_ERROR_CODE))

    @Synchronized
    private fun finish(data: Bundle?, error: PlugPagException?) {
        // Only the first outcome counts; a disconnect arriving after the result, for example,
        // cannot overwrite it.
        if (done.count == 0L) return
        reply = data
        failure = error
        done.countDown()
    }

    /** Blocks until the service's final answer. */
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    fun await(): T {
        done.await()
        // These fields are written in the synchronized finish before countDown, so the latch makes
        // them visible here.
        failure?.let { throw it }
        return reply?.getSerializable(PP_RESULT) as T
    }

    companion object {
        /** The thread on which every connection receives the service's answers. */
        private val replyThread by lazy { HandlerThread("PlugPagServiceReplies").apply { start() } }
    }
}
