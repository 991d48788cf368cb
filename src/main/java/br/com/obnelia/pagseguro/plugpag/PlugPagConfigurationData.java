package br.com.obnelia.pagseguro.plugpag;

/**
 * Configuration handed to the native library by configure.
 */
public class PlugPagConfigurationData {
}
