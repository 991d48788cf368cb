/*
 * Maps a raw model string to a SmartModel, splitting A930 from A930C by camera presence, with
 * UNKNOWN when nothing matches.
 */
package br.com.obnelia.pagseguro.lib.model

fun getSmartModel(model: String): SmartModel {
    val smartModel = SmartModel.entries.firstOrNull { it.deviceModel == model }

    return smartModel?.let {
        when {
            it == SmartModel.A930 || it == SmartModel.A930C -> if (DeviceInformation.hasCamera()) SmartModel.A930C else SmartModel.A930
            else -> smartModel
        }

    } ?: SmartModel.UNKNOWN
}
