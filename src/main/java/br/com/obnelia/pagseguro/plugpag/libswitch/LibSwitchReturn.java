/*
 * Immutable holder of one LibSwitchValue, fixed at construction; PSC_OK is the enum's only
 * constant.
 */
package br.com.obnelia.pagseguro.plugpag.libswitch;

/**
 * Answer of a Java up-call to the native payment core.
 */
public class LibSwitchReturn {

    public enum LibSwitchValue {
        PSC_OK
    }

    private final LibSwitchValue mValue;

    public LibSwitchReturn(LibSwitchValue value) {
        this.mValue = value;
    }

    public LibSwitchValue getValue() {
        return mValue;
    }
}
