package br.com.obnelia.pagseguro.lib.model.extension

import br.com.obnelia.pagseguro.lib.model.DeviceInformation
import br.com.obnelia.pagseguro.lib.model.SmartModel
import br.com.obnelia.pagseguro.lib.model.getSmartModel
import br.com.obnelia.pagseguro.lib.model.commercial.CommercialData
import br.com.obnelia.pagseguro.lib.model.commercial.SmartAssets
import br.com.obnelia.pagseguro.lib.model.firmware.FirmwareInformation

/**
 * Display size limit in inches. It is inclusive, so a 4.5-inch screen counts as small.
 */
private const val SMALL_INCHES = 4.5

/**
 * The model is looked up again on every call; nothing here caches it.
 */
private fun getCurrentSmartModel(): SmartModel {
    return getSmartModel(DeviceInformation.model)
}

/**
 * Check if the current device model is SK800
 *
 * @return true for SK800 device
 * @return false for another device model
 */
fun isSK800() = checkModel(SmartModel.SK800.deviceModel)

/**
 * Check if the current device model is P2_B or P2_A11
 *
 * @return true for P2 device
 * @return false for others
 */
fun isP2() = checkModel(SmartModel.P2_B.deviceModel) || checkModel(SmartModel.P2_A11.deviceModel)

/**
 * Check if the current device model is P2_B
 *
 * @return true for P2_B device
 * @return false for others
 */
fun isP2B() = checkModel(SmartModel.P2_B.deviceModel)

/**
 * Check if the current device model is P2_A11
 *
 * @return true for P2_A11 device
 * @return false for others
 */
fun isP2A11() = checkModel(SmartModel.P2_A11.deviceModel)

/**
 * Check if the current device model is A930
 *
 * @return true for A930 device
 * @return false for others
 */
fun isA930() = checkModel(SmartModel.A930.deviceModel)

/**
 * Check if the current device model is A50
 *
 * @return true for A50 device
 * @return false for others
 */
fun isA50() = checkModel(SmartModel.A50.deviceModel)

/**
 * Check if the current device model is T4
 *
 * @return true for T4 device
 * @return false for others
 */
fun isT4() = checkModel(SmartModel.T4.deviceModel)

/**
 * Check if the current device model is GPOS760
 *
 * @return true for GPOS760 device
 * @return false for others
 */
fun isGPOS760() = checkModel(SmartModel.GPOS760.deviceModel)

/**
 * Check if the current device model is GPOS780
 *
 * @return true for GPOS780 device
 * @return false for others
 */
fun isGPOS780() = checkModel(SmartModel.GPOS780.deviceModel)

/**
 * Check if the current device model is GPOS780S
 *
 * @return true for GPOS780S device
 * @return false for others
 */
@Suppress("KDocUnresolvedReference")
fun isGPOS780S() = checkModel(SmartModel.GPOS780S.deviceModel)

/**
 * Check if the current device model is P3
 *
 * @return true for P3 Device
 * @return false for others
 */
fun isP3(): Boolean = checkModel(SmartModel.P3.deviceModel)

/**
 * Check if the current device model is P3K
 *
 * @return true for P3K Device
 * @return false for others
 */
fun isP3K(): Boolean = checkModel(SmartModel.P3K.deviceModel)

/**
 * Check if the current device model is Newland N950
 *
 * @return true for N950 device
 * @return false for others
 */
fun isN950() = checkModel(SmartModel.N950.deviceModel)

/**
 * Check if the current device model is Newland N950S
 *
 * @return true for N950S device
 * @return false for others
 */
fun isN950S() = checkModel(SmartModel.N950S.deviceModel)

/**
 * Check if the current device model is Newland N950K
 *
 * @return true for N950K device
 * @return false for others
 */
@Suppress("KDocUnresolvedReference")
fun isN950K() = checkModel(SmartModel.N950K.deviceModel)

/**
 * Check if the current device model is T19
 *
 * @return true for T19 Device
 * @return false for others
 */
fun isT19(): Boolean = checkModel(SmartModel.T19.deviceModel)

/**
 * Check if the current device model is T9
 *
 * @return true for T9 Device
 * @return false for others
 */
fun isT9(): Boolean = checkModel(SmartModel.T9.deviceModel)

/**
 * Check if the current device model is M30
 *
 * @return true for M30 Device
 * @return false for others
 */
fun isM30() = checkModel(SmartModel.M30.deviceModel)

/**
 * Method to check if the current device is SmartPOS
 *
 * @return true for SmartPOS device
 * @return false for smartphone device
 */
fun isSmartpos(): Boolean {
    // isSmartphone is the exact negation of this flag, so every model is either SmartPOS or
    // smartphone, never both.
    return getSmartModel(DeviceInformation.model).isSmartpos
}

/**
 * Method to check if the current device is Smartphone
 *
 * @return true for Smartphone device
 * @return false for SmartPOS device
 */
fun isSmartphone() = !isSmartpos()

/**
 * Method to check if the current device is BC Pax SK800
 *
 * @return true for BC Pax SK800 device
 * @return false for smartphone device
 */
fun isBCPaxSK800() = isSK800()

/**
 * Method to check if the current device is BC Pax
 *
 * @return true when the current device is BC Pax
 * @return false when the current device is NOT BC Pax
 */
fun isBCPax() = isA930() || isA50()

/**
 * Method to check if the current device is BC Sunmi
 *
 * @return true when the current device is BC Sunmi
 * @return false when the current device is NOT BC Sunmi
 */
fun isBCSunmi() = isP2()

/**
 * Method to check if the current device is BC Newland
 *
 * @return true when the current device is BC Newland
 * @return false when the current device is NOT BC Newland
 */
fun isBCNewland() = isN950() || isN950S() || isN950K()

/**
 * Method to check if it is smartphone or iOS
 *
 * @return true when the device is smartphone or iOs
 * @return false when the current device is SmartPOS along with Android
 */
fun isBCPinPads() = isSmartphone() || DeviceInformation.isIos()

/**
 * @return true if the device manufacturer is equal
 * to the sunmi manufacturer
 */
fun isSunmiDevice() = DeviceInformation.manufacturer.equals("SUNMI", true)

/**
 * @return true if the device manufacturer is equal
 * to the tectoy manufacturer
 */
fun isTectoyDevice() = DeviceInformation.manufacturer.equals("TECTOY", true)

/**
 * Method to check if the device manufacturer is equal to the gertec manufacturer
 * @return true when the manufacturer is Gertec
 */
fun isGertecDevice() = DeviceInformation.manufacturer.equals("GERTEC", true)

/**
 * Method to check if the device manufacturer is equal to the newland manufacturer
 * @return true when the manufacturer is Newland
 */
fun isNewlandDevice() = DeviceInformation.manufacturer.equals("NEWLAND", true)

/**
 * Method to check if the device manufacturer is equal to the pax or lephone manufacturer
 * @return true when the manufacturer is Pax or Lephone
 */
@Suppress("KDocUnresolvedReference")
fun isPaxDevice() = DeviceInformation.manufacturer.equals("PAX", true) ||
        DeviceInformation.manufacturer.equals("LEPHONE", true)

/**
 *  Method to check if device has a virtual led
 *
 * @return true for devices with virtual led
 * @return false for others
 */
fun hasVirtualLed(): Boolean {
    // Like the other has* checks, this reads a flag from the current model's SmartModel entry; it
    // does not depend on the manufacturer checks.
    return getSmartModel(DeviceInformation.model).hasVirtualLed
}

/**
 * Method to check if device has a side stripe (tarja lateral)
 *
 * @return true for devices with side stripe
 * @return false for others
 */
fun hasTarja(): Boolean {
    return getSmartModel(DeviceInformation.model).hasTarja
}

/**
 *  Method to check if the device has a contactless reader
 *
 *  @return true for devices with contactless reader
 *  @return false for others
 */
fun hasContactless(): Boolean {
    return getSmartModel(DeviceInformation.model).hasContactless
}

/**
 *  Method to check if the device has a ICC reader
 *
 *  @return true for devices with ICC reader
 *  @return false for others
 */
fun hasICC(): Boolean {
    return getSmartModel(DeviceInformation.model).hasICC
}

/**
 *  Method to check if the devices has change connection
 *
 *  @return true for devices with change connection
 *  @return false for others
 */
fun hasChangeConnection(): Boolean {
    return getSmartModel(DeviceInformation.model).hasChangeConnection
}

/**
 * Method to check if the current device has a printer
 *
 * @return true for devices with printer
 * @return false for others
 */
fun hasPrinter(): Boolean {
    return getSmartModel(DeviceInformation.model).hasPrinter
}

/**
 * Method to check if the current device has a battery
 *
 * @return true for devices with battery
 * @return false for others
 */
fun hasBattery(): Boolean {
    return getSmartModel(DeviceInformation.model).hasBattery
}

/**
 * Method to check if the current device has a physical keyboard
 *
 * @return true for devices with physical keyboard
 * @return false for others
 */
fun hasPhysicalKeyboard(): Boolean {
    return getSmartModel(DeviceInformation.model).hasPhysicalKeyboard
}

/**
 * Method to check if the device has preferred network settings
 *
 * @return true for when preferred network page can be displayed,
 * @return false for when it can not be displayed
 */
fun hasPreferredNetwork(): Boolean {
    return getSmartModel(DeviceInformation.model).hasPreferredNetwork
}

/**
 * Method to check if the device has dedicated beep to be used
 *
 * @return true if the device has dedicated beep,
 * @return false if the device hasn't dedicated beep
 */
fun hasDedicatedBeep(): Boolean {
    // Falls back to false when the lookup yields no model entry.
    return getSmartModel(DeviceInformation.model)?.hasDedicatedBeep ?: false
}

/**
 * Method that returns app code prefix of the current SmartModel based in the device model
 *
 * @return string with prefix app code
 */
fun getAppCodePrefix(): String {
    // The prefix belongs to the matched SmartModel entry, not to the manufacturer.
    return getSmartModel(DeviceInformation.model).appCodePrefix
}

/**
 * Method that returns BC Name (business case name) of the current device model
 *
 * @return business case name
 */
fun getBCName(): String {
    return getCurrentSmartModel().bcName
}

/**
 * Method that returns commercial data based in the current device model
 *
 * @return commercial data object that belong ot the current device
 */
fun getSmartModelCommercialData(): CommercialData {
    return getCurrentSmartModel().commercialData
}

/**
 * Method that returns assets of the current device model
 *
 * @return assets that belong ot the current device
 */
fun getSmartModelAssets(): SmartAssets {
    // The resource Uri helpers take their image names from here, so changing a model's assets
    // changes which drawables they point to.
    return getCurrentSmartModel().commercialData.assets
}

/**
 * Method that returns PagSeguro model based in the device model
 *
 * @return string with pagseguro model name
 */
fun getPagSeguroModel(): String {
    // Smartphones report their own model name unchanged. Only SmartPOS devices map to a fixed name
    // from their SmartModel entry.
    return if (isSmartphone()) {
        DeviceInformation.model
    } else {
        getSmartModel(DeviceInformation.model).pagSeguroModel
    }
}

/**
 * Method that check if the device is equal to the model provided
 *
 * @return true for the device equal to the model provided
 * @return false for different models
 */
private fun checkModel(model: String) = DeviceInformation.model.equals(model, true)

/**
 * Method that returns the support change connection based in the current device
 * model and its firmware version
 *
 * @return "1" for support change connection
 * @return "0" for the opposite
 */
@Suppress("KDocUnresolvedReference")
fun getSupportChangeConnection(): String {
    // The result is a string flag. The A50 always reports "1". The A930 reports "1" only with
    // firmware dated after the cutoff. Every other model, smartphones included, reports "0".
    return when {
        isA50() -> "1"
        // An A930 whose build display string cannot be parsed reports "0", because the firmware
        // check turns any exception into false.
        isA930() && FirmwareInformation.isValidFirmwareVersion() -> "1"
        else -> "0"
    }
}

/**
 * Method that validate if the device size is a small layout
 *
 * @return true if the device display inches is equal or less than 4.5.
 */
fun isSmallLayout(): Boolean {
    // This uses less-than-or-equal, so a display of exactly SMALL_INCHES counts as small.
    return getCurrentSmartModel().displayInches <= SMALL_INCHES
}

/**
 * Method that returns if the current device model needs to display
 * a native abort button or the system one
 *
 * @return true if device model has to display a native abort button
 * @return false if device model doesn't have to display a native abort button
 */
fun isNativeAbort(): Boolean {
    return getCurrentSmartModel().nativeAbort
}
