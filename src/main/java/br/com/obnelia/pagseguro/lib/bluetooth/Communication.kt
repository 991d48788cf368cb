package br.com.obnelia.pagseguro.lib.bluetooth

/**
 * The prefix match ignores case. Any other string, including an empty one, falls back to SOCKET.
 */
fun String.getCommunication(): Communication {
    if (startsWith("pagbank", true) || startsWith("C-ME25", true)) {
        return Communication.GATT
    }
    return Communication.SOCKET
}

/** The transport to the PinPad: classic RFCOMM socket or BLE GATT. */
enum class Communication {
    SOCKET,
    GATT
}
