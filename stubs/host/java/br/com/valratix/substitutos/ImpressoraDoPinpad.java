package br.com.valratix.substitutos;

/**
 * Stands in for the printer of the Bluetooth PinPad (see {@link PinpadSubstituto}).
 */
public final class ImpressoraDoPinpad {

    byte[] responder(byte[] mensagem) {
        return null;
    }
}
