/*
 * Holds only a nested single-method Java callback, so Kotlin callers can pass a lambda.
 */
package br.com.obnelia.pagseguro.plugpag.listener;

/**
 * Yes/no answer of an SDK confirmation screen.
 */
public interface PlugPagConfirmationListener {

    interface PlugPagConfirmationCallback {
        void confirm(boolean confirmed);
    }
}
