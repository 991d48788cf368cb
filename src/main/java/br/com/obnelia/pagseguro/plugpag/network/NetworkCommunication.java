/*
 * A generic request/response contract whose type parameters tie each context type to its response
 * type.
 */
package br.com.obnelia.pagseguro.plugpag.network;

/**
 * Sends a request of context type C to the host and answers its response R.
 */
public interface NetworkCommunication<C, R> {
    R send(C context);

    void injectMockResponse(R mockResponse);
}
