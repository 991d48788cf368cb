/*
 * Tells initBTConnection what to link to: a named device is opened through BComp, and an mPOS one
 * is not.
 */
package br.com.obnelia.pagseguro.plugpag;

/**
 * The device a payment runs on: a PinPad by its Bluetooth name (or a serial port path), or the
 * phone itself acting as mPOS, with no PinPad.
 */
public class PlugPagDevice {

    private final String mName;
    private final boolean mMpos;

    public PlugPagDevice(String name) {
        this.mName = name;
        this.mMpos = false;
    }

    public PlugPagDevice(boolean mpos) {
        // Never has a name; only mpos true makes initBTConnection skip the link.
        this.mName = null;
        this.mMpos = mpos;
    }

    public String getName() {
        return mName;
    }

    public boolean isMpos() {
        return mMpos;
    }
}
