/*
 * Turns a blocking wrapper call into an RxJava Single.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.asyncplugpag

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/** Runs a blocking wrapper call off the caller's thread; the outcome arrives on that worker thread. */
class PlugPagObservables {
    /**
     * Nothing runs until subscription; T : Any because an RxJava 2 Single cannot emit null.
     */
    fun <T : Any> createSimpleObservable(operation: () -> T): Single<T> =
        Single.fromCallable(operation).subscribeOn(Schedulers.io())
}
