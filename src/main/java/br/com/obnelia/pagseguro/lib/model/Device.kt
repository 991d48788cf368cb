/*
 * model is abstract and mutable, so each subclass supplies its own storage for it.
 */
package br.com.obnelia.pagseguro.lib.model

/** A device the SDK runs on: its model name and its hardware facts. */
abstract class Device {
    abstract fun hasCamera(): Boolean

    abstract var model: String
}
