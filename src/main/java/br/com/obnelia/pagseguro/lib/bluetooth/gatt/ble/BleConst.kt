/*
 * Holds the BLE service UUID and small predicates that test a characteristic against one
 * BleCharacteristics constant. The predicates are internal, so only this module uses them.
 */
package br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble

import java.util.UUID

object BleConst {
    /** The PinPad's transparent serial service, which holds every characteristic it uses. */
    val LE_SERVICE_UUID: UUID = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455")
}

/**
 * Each predicate is plain equality, so a new characteristic needs a predicate of its own.
 */
internal fun isMicNotify(c: BleCharacteristics) = c == BleCharacteristics.MIC_NOTIFY

internal fun isSpeakerWrite(c: BleCharacteristics) = c == BleCharacteristics.SPEAKER_WRITE

internal fun isDataNotify(c: BleCharacteristics) = c == BleCharacteristics.DATA_NOTIFY

internal fun isDataWrite(c: BleCharacteristics) = c == BleCharacteristics.DATA_WRITE

internal fun isControl(c: BleCharacteristics) = c == BleCharacteristics.CONTROL
