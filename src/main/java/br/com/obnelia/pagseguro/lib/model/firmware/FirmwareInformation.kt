package br.com.obnelia.pagseguro.lib.model.firmware

import br.com.obnelia.pagseguro.lib.model.DeviceInformation

/**
 * Class that contains the firmware information of the current POS (android os)
 */
object FirmwareInformation {

    /**
     * Constant that keeps the firmware year release date
     */
    const val FIRMWARE_YEAR = "2019"

    /**
     * Constant that keeps the firmware month release date
     */
    const val FIRMWARE_MONTH = "10"

    /**
     * Constant that keeps the firmware day release date
     */
    const val FIRMWARE_DAY = "01"

    /**
     * Method that checks if the current device has a supported firmware version
     *
     * @return true for supported firmware version
     */
    @Suppress("TooGenericExceptionCaught")
    fun isValidFirmwareVersion() = try {
        // The comparison is strictly greater, so firmware dated exactly 20191001 is not supported.
        // Any exception while parsing also counts as not supported.
        getDateFirmwareVersion() > getFirmwareVersionNotSupport()
    } catch (exception: Exception) {
        // This catches every Exception, so index and number-format errors from the parsing end
        // here.
        false
    }

    /**
     * Method that retrieves the current device firmware version release date
     * in a number format YYYYMMDD
     *
     * @return integer with the released YYYYMMDD date (e.g. 20191231)
     */
    fun getDateFirmwareVersion(): Int {
        // Empty trailing segments are dropped, so "X_Y_20191231abc_" still uses "20191231abc". An
        // empty string leaves no segments, and indexing below then throws.
        val arrayFirmware = DeviceInformation.buildDisplay
                .split("_")
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()
        // Only the first 8 characters of the last segment are used, so "20191231abc" gives
        // "20191231". A segment shorter than 8 characters throws.
        val firmwareVersion = arrayFirmware[arrayFirmware.size - 1].substring(0, 4) +
                arrayFirmware[arrayFirmware.size - 1].substring(4,6) +
                arrayFirmware[arrayFirmware.size - 1].substring(6,8)
        // Non-digit characters in those 8 throw NumberFormatException.
        return Integer.parseInt(firmwareVersion)
    }

    /**
     * Method that returns the firmware number with year, month, day
     * that does not support new features like change connection
     *
     * @return firmware number with year, month release date that does not support new features like
     * change connection.
     */
    fun getFirmwareVersionNotSupport(): Int = Integer.parseInt(FIRMWARE_YEAR + FIRMWARE_MONTH + FIRMWARE_DAY)
}
