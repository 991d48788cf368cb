/*
 * Opens the shared BComp link only when it is not already connected. It probes with a one-byte
 * block and reports success only if the reply byte equals 0x04.
 */
package br.com.obnelia.pagseguro.plugpag

import br.com.obnelia.pagseguro.libswitch.comm.BComp
import kotlinx.coroutines.delay

suspend fun isConnectionOpenCheck(): Boolean {
    if (BComp.communication.isConnected) {
        return true
    }
    BComp.communication.openComm()
    BComp.communication.sendBlock(byteArrayOf(0x18), 1)
    val connectionStatus = BComp.communication.getByte(5000)
    val connected = connectionStatus == 0x04.toByte()
    if (connected) {
        // After a successful probe, waits one second before reporting the link as open.
        delay(1000L)
    }
    return connected
}
