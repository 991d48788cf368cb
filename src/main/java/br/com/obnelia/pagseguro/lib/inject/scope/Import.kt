/*
 * Runs a block with a scope as receiver.
 */
package br.com.obnelia.pagseguro.lib.inject.scope

/** Runs a module's registrations and lookups in this scope. */
fun InjectScope.`import`(block: InjectScope.() -> Unit) = block()

/**
 * Both functions would otherwise share one JVM signature in this file's class.
 */
@JvmName("importInto")
fun `import`(scope: InjectScope, block: InjectScope.() -> Unit) = scope.block()
