package br.com.obnelia.pagseguro.lib.metrics.api.common.data

/** A metric any of the metric APIs records. */
interface IMetric
