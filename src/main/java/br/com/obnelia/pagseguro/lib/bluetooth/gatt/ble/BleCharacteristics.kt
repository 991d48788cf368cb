/*
 * Lists the GATT characteristics the device uses, each tied to a service UUID and its own
 * characteristic UUID, with a lookup from a characteristic UUID back to its entry.
 */
package br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble

import java.util.UUID

enum class BleCharacteristics (@JvmField val serviceUUID: UUID, characteristicsUUID: String) {
    MIC_NOTIFY(BleConst.LE_SERVICE_UUID, "49535343-aca3-481c-91ec-d85e28a60318"),
    SPEAKER_WRITE(BleConst.LE_SERVICE_UUID, "49535343-6daa-4d02-abf6-19569aca69fe"),
    DATA_NOTIFY(BleConst.LE_SERVICE_UUID, "49535343-1e4d-4bd9-ba61-23c647249616"),
    DATA_WRITE(BleConst.LE_SERVICE_UUID, "49535343-8841-43f4-a8d4-ecbe34729bb3"),
    CONTROL(BleConst.LE_SERVICE_UUID, "49535343-55aa-55aa-abf6-19569aac69fe");

    @JvmField
    val uuid: UUID = UUID.fromString(characteristicsUUID)

    companion object {
        // Builds the UUID map anew on every call and returns null for a UUID that no entry uses.
        fun from(uuid: UUID): BleCharacteristics?
            = BleCharacteristics.entries
                .associateBy { it.uuid }
                .get(uuid)
    }
}
