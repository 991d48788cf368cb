package br.com.obnelia.pagseguro.plugpag.network.iso8583;

/**
 * Response of the iso8583 host communication.
 */
public class Iso8583Response {
}
