/*
 * Has a single constant, PCM_16K, the only coding it offers.
 */
package br.com.obnelia.pagseguro.lib.bluetooth.enums

/** Format of the BLE microphone and speaker audio. */
enum class AudioCoding {
    PCM_16K
}
