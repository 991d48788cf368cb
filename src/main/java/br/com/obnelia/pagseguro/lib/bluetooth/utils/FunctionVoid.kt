/*
 * No-argument and one-argument callbacks that return nothing, usable as lambdas.
 */
package br.com.obnelia.pagseguro.lib.bluetooth.utils

fun interface FunctionVoid {
    fun invoke()
}

fun interface FunctionVoid1<T> {
    fun invoke(value: T)
}
