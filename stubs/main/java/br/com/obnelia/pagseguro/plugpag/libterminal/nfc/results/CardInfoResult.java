// Stand-in for the Smart POS terminal's NFC library (a device library that can't be had here).
package br.com.obnelia.pagseguro.plugpag.libterminal.nfc.results;

/** The card the reader activated; its cid addresses the APDUs sent to it. */
public class CardInfoResult {
    private final byte cid;

    public CardInfoResult(byte cid) {
        this.cid = cid;
    }

    public byte getCid() {
        return cid;
    }
}
