/*
 * Besides 2G, 3G and 4G, the values mark a missing permission or an unknown technology.
 */
package br.com.obnelia.pagseguro.plugpag

/**
 * Radio technology of the mobile data link.
 */
enum class NetworkPreference {
    MISSING_PERMISSION,
    TEC_2G,
    TEC_3G,
    TEC_4G,
    UNKNOWN_TEC
}
