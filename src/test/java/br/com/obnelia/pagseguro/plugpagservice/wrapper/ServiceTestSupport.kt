/*
 * Shared setup for the wrapper tests. WithService installs the payment service into the
 * Robolectric application, lets the app's package in, builds the PlugPag the tests drive, and
 * activates it with CODE unless told not to. Outcome hands a single value from a listener's thread
 * to the waiting test.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper

import android.app.Application
import org.robolectric.RuntimeEnvironment
import stubs.plugpagservice.PaymentServiceInstaller
import stubs.plugpagservice.PaymentServiceStandIn
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The stand-in payment service installed and this app let in; a PlugPag on it, activated unless asked. */
internal class WithService(activated: Boolean = true) {
    val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The app's package must be in allowedApps before any call. Tests that clear the list exercise
     * the refused path.
     */
    val service: PaymentServiceStandIn = PaymentServiceInstaller.install(app).apply { allowedApps.add(app.packageName) }
    val plugPag = PlugPag(app)

    init {
        // check turns a failed activation into an IllegalStateException during construction, so no
        // test starts by accident on an unactivated terminal.
        if (activated) check(plugPag.initializeAndActivatePinpad(PlugPagActivationData(CODE)).result == 0)
    }

    /**
     * This is a synchronous sale with a receipt requested. By default it is a debit of 1000, paid
     * at sight in one instalment, with reference REF1.
     */
    fun pay(type: Int = PlugPag.TYPE_DEBITO, amount: Int = 1000): PlugPagTransactionResult =
        plugPag.doPayment(PlugPagPaymentData(type, amount, PlugPag.INSTALLMENT_TYPE_A_VISTA, 1, "REF1", true))

    companion object {
        const val CODE = "123456"
    }
}

/** The value an async callback hands over, awaited by the test. */
internal class Outcome<T> {
    private val latch = CountDownLatch(1)
    @Volatile private var value: Any? = null

    fun set(v: T) {
        value = v
        latch.countDown()
    }

    @Suppress("UNCHECKED_CAST")
    fun get(): T {
        // The first set releases the latch. A later set only overwrites value, and with no set at
        // all, get fails with "no callback" after ten seconds.
        check(latch.await(10, TimeUnit.SECONDS)) { "no callback" }
        return value as T
    }
}
