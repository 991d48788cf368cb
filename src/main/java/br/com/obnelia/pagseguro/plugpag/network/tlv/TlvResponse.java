package br.com.obnelia.pagseguro.plugpag.network.tlv;

/**
 * Response of the tlv host communication.
 */
public class TlvResponse {
}
