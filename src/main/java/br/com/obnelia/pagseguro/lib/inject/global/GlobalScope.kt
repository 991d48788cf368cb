package br.com.obnelia.pagseguro.lib.inject.global

import br.com.obnelia.pagseguro.lib.inject.scope.InjectScope

/** The process-wide scope; InternalInitializer registers the application Context here at start. */
object GlobalScope : InjectScope()
