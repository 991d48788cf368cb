// Stand-in for the Smart POS terminal's NFC library (a device library that can't be had here).
package br.com.obnelia.pagseguro.plugpag.libterminal.nfc;

/** The card families the reader polls for. */
public enum NFCCardType {
    ISO14443_AB
}
