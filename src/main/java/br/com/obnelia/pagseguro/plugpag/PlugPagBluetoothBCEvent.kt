/*
 * Turns sale outcomes into PinPad LED colours: green for approval, red for denial, error or
 * cancel, and yellow for waiting. Each is launched as a job that logs the command's answer.
 */
package br.com.obnelia.pagseguro.plugpag

import br.com.obnelia.pagseguro.lib.commandbc.CommandEnum
import br.com.obnelia.pagseguro.lib.log.SmartLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Commands sent to the PinPad beside the payment core: its LED as feedback of each sale step.
 * The feedback runs in the background, one command at a time, in the order asked.
 */
@OptIn(ExperimentalCoroutinesApi::class)
object PlugPagBluetoothBCEvent {

    /**
     * One IO thread at a time. SupervisorJob keeps one failing feedback from cancelling the scope,
     * and with it all later feedback.
     */
    private val scope = CoroutineScope(Dispatchers.IO.limitedParallelism(1) + SupervisorJob())
    /**
     * limitedParallelism alone would let another feedback start while one is suspended; the mutex
     * keeps each LED command whole until it returns.
     */
    private val lock = Mutex()

    suspend fun runDeviceCommand(command: CommandEnum, getCommand: () -> String): String =
        runDeviceCommandBlock(command, getCommand)

    suspend fun isConnectionOpen(): Boolean = isConnectionOpenCheck()

    fun runApprovedTransaction(): Job = feedback { ledGreen() }

    fun runDeniedTransaction(): Job = feedback { ledRed() }

    fun runErrorProcess(): Job = feedback { ledRed() }

    fun runCancelProcess(): Job = feedback { ledRed() }

    fun runWaitProcess(): Job = feedback { ledYellow() }

    private fun feedback(led: suspend () -> String): Job = scope.launch {
        lock.withLock { SmartLog.log("PinPad feedback: ${led()}") }
    }
}
