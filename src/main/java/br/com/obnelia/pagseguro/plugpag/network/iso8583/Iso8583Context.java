package br.com.obnelia.pagseguro.plugpag.network.iso8583;

/**
 * Request context of the iso8583 host communication.
 */
public class Iso8583Context {
}
