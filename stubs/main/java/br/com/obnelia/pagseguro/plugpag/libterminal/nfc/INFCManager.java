// Stand-in for the Smart POS terminal's NFC library (a device library that can't be had here).
package br.com.obnelia.pagseguro.plugpag.libterminal.nfc;

import br.com.obnelia.pagseguro.plugpag.libterminal.nfc.results.CardInfoResult;

/** The terminal's contactless reader. */
public interface INFCManager {
    /** Turns the RF field on. */
    void start();

    /** Turns the RF field off; the card in it is lost. */
    void close();

    /** Sends a command APDU to the activated card with that cid and returns its answer. */
    byte[] sendAPDUCommand(byte cid, byte[] command);

    /** Waits up to timeout milliseconds for a card of that type in the field and activates it. */
    CardInfoResult detectCardDirectly(NFCCardType type, int timeout);
}
