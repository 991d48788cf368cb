/*
 * Hands one currency choice from the UI to a waiting caller through a channel. onUserClicked sends
 * the option, and waitForUserInteraction receives one within timeout milliseconds and passes it to
 * onResult. If the wait fails or times out, ORIGIN_CURRENCY is reported instead. Both calls launch
 * in viewModelScope on the injected dispatcher, so pending work is cancelled when the view model
 * is cleared.
 */
package br.com.obnelia.pagseguro.lib.commonui.dcc.view

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import br.com.obnelia.pagseguro.lib.commonui.dcc.model.DccCurrencyOption
import br.com.obnelia.pagseguro.lib.log.SmartLog

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.channels.Channel

class DccViewModel(
    private val timeout: Long,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : ViewModel(), IDccViewModel {

    /**
     * This is a rendezvous channel, so a send suspends until a receive takes it. A click made
     * while nobody is waiting stays suspended in its coroutine until the next
     * waitForUserInteraction call.
     */
    internal val userInputChannel = Channel<DccCurrencyOption>()

    override fun onUserClicked(option: DccCurrencyOption) {
        viewModelScope.launch(dispatcher) {
            userInputChannel.send(option)
        }
    }

    override fun waitForUserInteraction(onResult: (DccCurrencyOption) -> Unit) {
        SmartLog.log("Waiting user interaction for DCC: $timeout ms")

        viewModelScope.launch(dispatcher) {
            // runCatching also catches the TimeoutCancellationException thrown by withTimeout, so
            // an expired wait goes to onFailure rather than ending the coroutine.
            val optionResult = runCatching {
                withTimeout(timeout) {
                    userInputChannel.receive()
                }
            }
            optionResult.onSuccess { dccOption ->
                SmartLog.log("User interaction was a success: $dccOption")
                // onResult runs on the injected dispatcher, which is IO by default, not on the
                // main thread.
                onResult(dccOption)
            }

            optionResult.onFailure {
                SmartLog.log("User interaction was not a success, using origin currency")
                onResult(DccCurrencyOption.ORIGIN_CURRENCY)
            }
        }
    }
}
