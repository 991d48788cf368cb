/*
 * Holds the settings for a Bluetooth LE session: the mic and speaker audio encodings,
 * auto-reconnect and echo flags, and four event callbacks. Callers get a Builder from
 * newBuilder(), chain its setters, and call build(). build() copies each builder value into a new
 * instance whose properties are read-only from outside, except isAutoReconnect.
 */
package br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble

import br.com.obnelia.pagseguro.lib.bluetooth.enums.AudioCoding
import br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble.listeners.BluetoothDataReceiveCallback
import br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble.listeners.BluetoothMicDataReceiveCallback
import br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble.listeners.BluetoothStatusChangedCallback
import br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble.listeners.BluetoothWakeUpCallback
import kotlin.jvm.JvmStatic

/**
 * The private constructor means instances come only from Builder.build().
 */
class BleParameters private constructor() {
    var micDataEncoding: AudioCoding = AudioCoding.PCM_16K
        private set
    var speakerDataEncoding: AudioCoding = AudioCoding.PCM_16K
        private set
    /**
     * This default is false, but the builder's default is true, so every built instance starts
     * with auto-reconnect on unless autoReconnect(false) was called.
     */
    var isAutoReconnect = false
    var echoOnPhone = false
        private set

    /**
     * Every callback defaults to a no-op lambda and is never null, so it can be invoked without
     * checks.
     */
    var dataReceiveCallback: BluetoothDataReceiveCallback = BluetoothDataReceiveCallback {}
        private set
    var micDataReceiveCallback: BluetoothMicDataReceiveCallback = BluetoothMicDataReceiveCallback {}
        private set
    var statusChangedCallback: BluetoothStatusChangedCallback = BluetoothStatusChangedCallback { _, _ -> }
        private set
    var wakeUpCallback: BluetoothWakeUpCallback = BluetoothWakeUpCallback {}
        private set


    class Builder {
        private var micDataEncoding: AudioCoding = AudioCoding.PCM_16K
        private var speakerDataEncoding: AudioCoding = AudioCoding.PCM_16K
        private var autoReconnect: Boolean = true
        private var echoOnPhone: Boolean = false

        private var dataReceiveCallback: BluetoothDataReceiveCallback = BluetoothDataReceiveCallback {}
        private var micDataReceiveCallback: BluetoothMicDataReceiveCallback = BluetoothMicDataReceiveCallback {}
        private var statusChangedCallback: BluetoothStatusChangedCallback = BluetoothStatusChangedCallback { _, _ -> }
        private var wakeUpCallback: BluetoothWakeUpCallback = BluetoothWakeUpCallback {}

        /**
         * A null argument is ignored and keeps the previous value, so passing null restores
         * nothing; the PCM_16K default survives a null.
         */
        fun micDataEncoding(micDataEncoding: AudioCoding?) =
            apply { if (micDataEncoding != null) this.micDataEncoding = micDataEncoding }

        fun speakerDataEncoding(speakerDataEncoding: AudioCoding?) =
            apply { if (speakerDataEncoding != null) this.speakerDataEncoding = speakerDataEncoding }

        fun autoReconnect(autoReconnect: Boolean) =
            apply { this.autoReconnect = autoReconnect }

        fun echoOnPhone(echoOnPhone: Boolean) =
            apply { this.echoOnPhone = echoOnPhone }

        /**
         * The callback setters follow the same rule: null leaves the current callback in place.
         */
        fun micDataReceiveCallback(callback: BluetoothMicDataReceiveCallback?): Builder =
            apply { if (callback != null) this.micDataReceiveCallback = callback }

        fun dataReceiveCallback(callback: BluetoothDataReceiveCallback?): Builder =
            apply { if (callback != null) this.dataReceiveCallback = callback }

        fun statusChangedCallback(callback: BluetoothStatusChangedCallback?): Builder =
            apply { if (callback != null) this.statusChangedCallback = callback }

        fun wakeUpCallback(callback: BluetoothWakeUpCallback?): Builder {
            if (callback != null) this.wakeUpCallback = callback
            return this
        }

        /**
         * Values are copied field by field, so later setter calls on this builder do not change
         * instances already built, though callback objects are shared by reference.
         */
        fun build(): BleParameters {
            val parameters = BleParameters()
            parameters.micDataEncoding = micDataEncoding
            parameters.speakerDataEncoding = speakerDataEncoding
            parameters.isAutoReconnect = autoReconnect
            parameters.echoOnPhone = echoOnPhone
            parameters.dataReceiveCallback = dataReceiveCallback
            parameters.micDataReceiveCallback = micDataReceiveCallback
            parameters.statusChangedCallback = statusChangedCallback
            parameters.wakeUpCallback = wakeUpCallback
            return parameters
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}
