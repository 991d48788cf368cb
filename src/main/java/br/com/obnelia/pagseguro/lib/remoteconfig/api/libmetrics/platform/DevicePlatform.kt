/*
 * Declaration order fixes the ordinals: IOS 0, SMARTPOS 1, ANDROID 2.
 */
package br.com.obnelia.pagseguro.lib.remoteconfig.api.libmetrics.platform

/** Platform the metrics' remote configuration is asked for. */
enum class DevicePlatform {
    IOS,
    SMARTPOS,
    ANDROID
}
