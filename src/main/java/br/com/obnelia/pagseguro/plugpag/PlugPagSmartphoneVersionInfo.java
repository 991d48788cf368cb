/*
 * Returns fixed constants and keeps no state, so every instance reports the same library version
 * and the SMARTPHONE application code.
 */
package br.com.obnelia.pagseguro.plugpag;

/**
 * Version of this SDK flavour and the application code it registers with the native library.
 */
public class PlugPagSmartphoneVersionInfo {

    private static final String LIB_VERSION = "4.15.1.2";
    private static final String APPLICATION_CODE = "SMARTPHONE";

    public String getLibVersion() {
        return LIB_VERSION;
    }

    public String getApplicationCode() {
        return APPLICATION_CODE;
    }
}
