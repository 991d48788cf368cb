/*
 * Implements the network communication contract for ISO8583 contexts and responses, where send
 * returns null for any context and injectMockResponse ignores the response it is given.
 */
package br.com.obnelia.pagseguro.plugpag.network.iso8583;

import br.com.obnelia.pagseguro.plugpag.network.NetworkCommunication;

/**
 * Comunicação para o padrão ISO8583
 */
public class Iso8583Communication implements NetworkCommunication<Iso8583Context,  Iso8583Response> {

    public static final String LOG_TAG = "PlugPag-Network-TLV";

    @Override
    public Iso8583Response send(Iso8583Context context) {
        return null;
    }

    @Override
    public void injectMockResponse(Iso8583Response mockResponse) {
// indempotente
    }

}
