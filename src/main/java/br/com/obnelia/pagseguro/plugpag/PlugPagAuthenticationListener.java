/*
 * Passed to requestAuthentication, which hands it to the subclass's broadcast receiver for the
 * sign-in result.
 */
package br.com.obnelia.pagseguro.plugpag;

/**
 * Answer of the account sign-in started by requestAuthentication.
 */
public interface PlugPagAuthenticationListener {
    void onSuccess();

    void onError();
}
