/*
 * Sends control packets to the device one at a time on its own looper thread and resolves each
 * request's callback. sendControlData, onSendResult and onAckDataReceived only post messages to
 * the handler. handleMessage keeps the queue head as the in-flight request and writes it through
 * BleManager. After each event it either finishes that request or writes it again. init must run
 * first, because the handler exists only after run has started the looper.
 */
package br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble

import android.os.Handler
import android.os.Looper
import android.os.Message
import br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble.base.BleReceiveBean
import br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble.base.BleSendData
import br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble.control.data.BleReceiveAck
import br.com.obnelia.pagseguro.lib.log.SmartLog
import java.util.LinkedList

class BleControlWriter private constructor() : Thread(), Handler.Callback {
    companion object {
        private const val MESSAGE_SEND_DATA = 1

        private const val MESSAGE_SEND_RESULT = 2

        private const val MESSAGE_ACK_RECEIVED = 3

        private const val MESSAGE_WAIT_TIMEOUT = 4

        @Volatile
        private var instance: BleControlWriter? = null
        fun getInstance(): BleControlWriter {
                return synchronized(this) {
                    instance ?: BleControlWriter()
                        .also { instance = it }
                }
            }
    }

    /**
     * The in-flight head stays in the queue until it finishes; the queue is locked because callers
     * add to it from other threads.
     */
    private val sendQueue = LinkedList<ControlSendRequest>()

    /**
     * Null when idle; it is set on the looper thread but read by onAckDataReceived on the caller's
     * thread.
     */
    @Volatile
    private var sendingRequest: ControlSendRequest? = null

    /**
     * Null until run prepares the looper, so posts made before then are only logged, although
     * queued requests stay queued.
     */
    private var handler: Handler? = null

    /**
     * The isAlive check stops repeated starts, and the catch covers a thread that has already run
     * and ended.
     */
    fun init() {
        getInstance().apply {
            if (!isAlive) {
                try {
                    start()
                } catch (e: IllegalThreadStateException) {
                    SmartLog.log("BleControlWriter thread already started or failed to start: ${e.message}")
                }
            }
        }
    }


    override fun run() {
        Looper.prepare()
        handler = Handler(checkNotNull(Looper.myLooper()), this)
        Looper.loop()
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            MESSAGE_SEND_DATA -> {
                SmartLog.log("MESSAGE_SEND_DATA")
                // A request is already in flight, so the new one waits in the queue.
                if (this.sendingRequest != null) {
                    SmartLog.log("TRUE")
                    return true
                } else {
                    SmartLog.log("FALSE")
                }
            }

            MESSAGE_SEND_RESULT -> {
                SmartLog.log("MESSAGE_SEND_RESULT")
                this.handler?.removeMessages(MESSAGE_WAIT_TIMEOUT)

                // After a successful write, a request that needs an ack arms a 2-second timeout
                // and stays in flight; any other request finishes here. A failed write falls
                // through, and the head is written again.
                if (msg.obj as Boolean) {
                    if (this.sendingRequest == null) {
                        SmartLog.log("NOTHING")
                    } else {
                        if (this.sendingRequest!!.data.needAck()) {
                            SmartLog.log("handler else")
                            this.handler?.let {
                                it.sendMessageDelayed(it.obtainMessage(MESSAGE_WAIT_TIMEOUT), 2000L)

                            } ?: SmartLog.log("handler null")

                            return true
                        } else {
                            SmartLog.log("removeFirst")
                            // The request is removed before its callback runs, so the tail below
                            // moves straight on to the next request.
                            synchronized(sendQueue) { sendQueue.removeFirst() }
                            sendingRequest!!.onSendFinish.invoke(true)
                        }
                    }
                } else {
                    SmartLog.log("ELSE")
                }
            }

            MESSAGE_ACK_RECEIVED -> {
                SmartLog.log("MESSAGE_ACK_RECEIVED")
                this.handler?.removeMessages(MESSAGE_WAIT_TIMEOUT)

                synchronized(sendQueue) {
                    if (sendQueue.isNotEmpty()) {
                        sendQueue.removeFirst()
                    }
                }

                this.sendingRequest?.onSendFinish?.invoke(true)
            }

            // This case only logs; control then reaches the tail, which writes the same head
            // again.
            MESSAGE_WAIT_TIMEOUT -> {
                SmartLog.log("MESSAGE_WAIT_TIMEOUT")
            }
        }
        SmartLog.log("sendQueue")
        // Common tail: the writer goes idle on an empty queue, otherwise it sends the head.
        if (synchronized(sendQueue) { sendQueue.isEmpty() }) {
            this.sendingRequest = null
            return true
        }
        SmartLog.log("first")
        this.sendingRequest = synchronized(sendQueue) { sendQueue.first }
        // With no connection, every queued request is dropped and only the head's callback
        // receives false.
        if (BleManager.getInstance().currentGatt == null) {
            SmartLog.log("Gatt null")
            this.sendingRequest?.onSendFinish?.invoke(false)
            this.sendingRequest = null
            synchronized(sendQueue) { sendQueue.clear() }
            return true
        }
        SmartLog.log("sendBytes")
        BleManager.getInstance().writeControlData(this.sendingRequest!!.data.toSendBytes())
        this.handler?.let {
                it.sendMessageDelayed(it.obtainMessage(MESSAGE_WAIT_TIMEOUT), 3000L)
            } ?: SmartLog.log("handleMessage is null")
        return true
    }

    /**
     * onFinish is later called on the looper thread.
     */
    fun sendControlData(data: BleSendData, onFinish: (Boolean) -> Unit) {
        SmartLog.log("sendControlData")
        synchronized(sendQueue) {
            sendQueue.offerLast(ControlSendRequest(data) {
                onFinish(it)
            })
        }

        this.handler?.let {
            it.sendMessage(it.obtainMessage(MESSAGE_SEND_DATA))
        } ?: SmartLog.log("sendControlData is null")
    }

    fun onSendResult(isSuccess: Boolean) {
        this.handler?.let {
            it.sendMessage(it.obtainMessage(MESSAGE_SEND_RESULT, isSuccess))
        } ?: SmartLog.log("onSendResult is null")
    }

    /**
     * An ack is acted on only when its original opcode matches the in-flight request and it
     * reports success; an ack with no dataBean is ignored.
     */
    fun onAckDataReceived(bean: BleReceiveBean<BleReceiveAck>) {
        SmartLog.log("onControlDataReceived")
        if (this.sendingRequest == null) {
            return
        }
        bean.dataBean?.let {
            if (this.sendingRequest!!.data.getOpCode() != it.oriOpCode) {
                SmartLog.log("onControlDataReceived: invalid ack msg!")
                return
            }
            if (it.isSuccess()) {
                this.handler?.sendMessage(this.handler!!.obtainMessage(MESSAGE_ACK_RECEIVED))
            } else {
                SmartLog.log("onControlDataReceived: ack failed!")
            }
        }
    }

    private class ControlSendRequest(
        val data: BleSendData,
        val onSendFinish: (Boolean) -> Unit
    )
}
