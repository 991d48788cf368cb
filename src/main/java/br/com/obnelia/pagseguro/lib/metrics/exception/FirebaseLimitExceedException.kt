package br.com.obnelia.pagseguro.lib.metrics.exception

/** An event with more attributes than Firebase takes. */
class FirebaseLimitExceedException : MetricException("Firebase event attributes limit exceeded")
