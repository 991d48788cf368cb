/*
 * Adds a mutable option index to LibSwitchReturn: the value stays fixed from construction, while
 * setOption can change the index afterwards.
 */
package br.com.obnelia.pagseguro.plugpag.libswitch;

/**
 * Answer of a menu up-call: the value and the index of the option chosen.
 */
public class LibSwitchReturnOption extends LibSwitchReturn {

    private int mOption;

    public LibSwitchReturnOption(LibSwitchValue value, int option) {
        super(value);
        this.mOption = option;
    }

    public int getOption() {
        return mOption;
    }

    public void setOption(int option) {
        this.mOption = option;
    }
}
