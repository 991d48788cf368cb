package br.com.obnelia.pagseguro.plugpag.network.tlv;

/**
 * Request context of the tlv host communication.
 */
public class TlvContext {
}
