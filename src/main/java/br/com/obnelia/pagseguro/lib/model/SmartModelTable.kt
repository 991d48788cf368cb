/*
 * Lists each known terminal with its capability flags; most flags are derived in the constructor
 * from the few given in each entry. Flags not named in an entry take their defaults: printer and
 * battery are on, while dedicated beep, connection change and native abort are off. The virtual
 * LED, hasTarja, contactless, ICC and preferred-network flags follow isSmartpos, and appCodePrefix
 * is the first two characters of bcName.
 */
package br.com.obnelia.pagseguro.lib.model

import br.com.obnelia.pagseguro.lib.model.commercial.CommercialData

/**
 * The devices the SDK knows, found by their Build.MODEL ([deviceModel]); [UNKNOWN] is any other
 * device, taken for a smartphone. A930 and A930C share one model name and differ by the camera.
 */
enum class SmartModel(
    val deviceModel: String,
    val bcName: String,
    val displayInches: Double,
    val hasPhysicalKeyboard: Boolean,
    val hasPrinter: Boolean = true,
    val hasChangeConnection: Boolean = false,
    val hasDedicatedBeep: Boolean = false,
    val nativeAbort: Boolean = false,
    val isSmartpos: Boolean = true,
    val hasVirtualLed: Boolean = isSmartpos,
    val hasTarja: Boolean = isSmartpos,
    val hasContactless: Boolean = isSmartpos,
    val hasICC: Boolean = isSmartpos,
    val hasBattery: Boolean = true,
    val hasPreferredNetwork: Boolean = isSmartpos,
    val pagSeguroModel: String = deviceModel,
    val appCodePrefix: String = bcName.take(2),
    val commercialData: CommercialData = CommercialData()
) {
    /**
     * The only entry with a dedicated beep; its printer is off, but its reader and LED flags still
     * follow isSmartpos = true.
     */
    SK800("SK800", "PAX", 4.0, hasPhysicalKeyboard = true, hasPrinter = false, hasDedicatedBeep = true),
    P2_B("P2_B", "SUNMI", 5.5, hasPhysicalKeyboard = false),
    P2_A11("P2_A11", "SUNMI", 5.5, hasPhysicalKeyboard = false),
    A930("A930", "PAX", 5.5, hasPhysicalKeyboard = false, hasChangeConnection = true),
    /**
     * Has the same deviceModel, bcName and flags as A930, so deviceModel alone cannot select this
     * entry; only its name and ordinal set it apart.
     */
    A930C("A930", "PAX", 5.5, hasPhysicalKeyboard = false, hasChangeConnection = true),
    A50("A50", "PAX", 4.0, hasPhysicalKeyboard = true, hasPrinter = false, hasChangeConnection = true),
    T4("T4", "TECTOY", 5.0, hasPhysicalKeyboard = false),
    /**
     * Every entry with nativeAbort = true also has a physical keyboard.
     */
    GPOS760("GPOS760", "GERTEC", 4.0, hasPhysicalKeyboard = true, nativeAbort = true),
    GPOS780("GPOS780", "GERTEC", 5.0, hasPhysicalKeyboard = false),
    GPOS780S("GPOS780S", "GERTEC", 5.0, hasPhysicalKeyboard = false),
    P3("P3", "SUNMI", 5.5, hasPhysicalKeyboard = false),
    P3K("P3K", "SUNMI", 4.0, hasPhysicalKeyboard = true, nativeAbort = true),
    N950("N950", "NEWLAND", 5.5, hasPhysicalKeyboard = true, nativeAbort = true),
    N950S("N950S", "NEWLAND", 5.5, hasPhysicalKeyboard = true, nativeAbort = true),
    N950K("N950K", "NEWLAND", 4.0, hasPhysicalKeyboard = true, nativeAbort = true),
    T19("T19", "TECTOY", 5.0, hasPhysicalKeyboard = false),
    T9("T9", "TECTOY", 4.5, hasPhysicalKeyboard = true, nativeAbort = true),
    /**
     * The only model without a battery; it also has no printer.
     */
    M30("M30", "PAX", 6.0, hasPhysicalKeyboard = false, hasPrinter = false, hasBattery = false),
    /**
     * Traced through the defaults: appCodePrefix becomes "SM", and with isSmartpos false the
     * virtual LED, hasTarja, contactless, ICC and preferred-network flags are all false, while
     * hasBattery stays true. Each entry builds its own default CommercialData.
     */
    UNKNOWN("", "SMARTPHONE", 6.0, hasPhysicalKeyboard = false, hasPrinter = false, isSmartpos = false)
}
