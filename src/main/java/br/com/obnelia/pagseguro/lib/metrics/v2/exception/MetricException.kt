package br.com.obnelia.pagseguro.lib.metrics.v2.exception

/**
 * A metric could not be handled.
 */
class MetricException : Exception()
