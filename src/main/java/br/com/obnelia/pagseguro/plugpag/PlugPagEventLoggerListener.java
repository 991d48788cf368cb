package br.com.obnelia.pagseguro.plugpag;

/**
 * Hook the SDK screens hold for logging their events.
 */
public interface PlugPagEventLoggerListener {
}
