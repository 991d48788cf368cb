/*
 * Type of the listener that setEventListener takes and setNativeEventListener passes to the native
 * side.
 */
package br.com.obnelia.pagseguro.plugpag;

/**
 * Receives the events of a running operation.
 */
public interface PlugPagEventListener {
    int onEvent(PlugPagEventData data);
}
