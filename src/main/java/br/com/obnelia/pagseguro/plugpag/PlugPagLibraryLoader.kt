/*
 * Called from PlugPagBase's static block; the lock and the flag make repeated or concurrent calls
 * load at most once.
 */
package br.com.obnelia.pagseguro.plugpag

import br.com.obnelia.pagseguro.lib.log.SmartLog

/**
 * Loads the SDK's native payment library once per process. Without it (a host that provides the
 * native methods otherwise) the failure is only logged.
 */
object PlugPagLibraryLoader {
    private const val LIBRARY = "plugpag"
    private var loaded = false

    @JvmStatic
    @Synchronized
    fun loadNativeLibraries() {
        if (loaded) return
        // Set before the attempt, so later calls return at once whether the load worked or not.
        loaded = true
        try {
            System.loadLibrary(LIBRARY)
        } catch (e: UnsatisfiedLinkError) {
            SmartLog.log("Native library $LIBRARY not loaded: ${e.message}")
        }
    }
}
