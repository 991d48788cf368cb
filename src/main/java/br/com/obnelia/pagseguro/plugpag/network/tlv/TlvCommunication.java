/*
 * Implements the network communication contract for TLV contexts and responses, where send returns
 * null for any context and injectMockResponse ignores its argument.
 */
package br.com.obnelia.pagseguro.plugpag.network.tlv;

import br.com.obnelia.pagseguro.plugpag.network.NetworkCommunication;

/**
 * Comunicação para o padrão TLV
 */
public class TlvCommunication implements NetworkCommunication<TlvContext,  TlvResponse> {

    public static final String LOG_TAG = "PlugPag-Network-TLV";

    @Override
    public TlvResponse send(TlvContext context) {
        return null;
    }

    @Override
    public void injectMockResponse(TlvResponse mockResponse) {
// indempotente
    }

}
