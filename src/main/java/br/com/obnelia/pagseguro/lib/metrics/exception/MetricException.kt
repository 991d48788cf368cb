package br.com.obnelia.pagseguro.lib.metrics.exception

/** A metric the library cannot store or send. */
open class MetricException(message: String) : Exception(message)
