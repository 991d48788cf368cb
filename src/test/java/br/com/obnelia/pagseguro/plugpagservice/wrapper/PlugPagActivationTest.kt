/*
 * Covers the calls made before any sale: the permission check, activation by code, user data,
 * deactivation and the metric callback. Each test builds a fresh WithService, activated or not,
 * and drives PlugPag directly. Refusals come back either as a PlugPagException carrying the
 * service's message and code, or as a non-zero result with an error message.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper

import br.com.obnelia.pagseguro.plugpagservice.wrapper.exception.PlugPagException
import br.com.obnelia.pagseguro.plugpagservice.wrapper.metric.WrapperMetric
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Permission, activation and user data. */
@RunWith(RobolectricTestRunner::class)
class PlugPagActivationTest {

    @Test
    fun onlyAppsTheServiceLetsInMayCallIt() {
        val s = WithService(activated = false)
        // An empty allowed list makes the service refuse this app. checkPermissionPlugPagService
        // reports the refusal as false, while other calls throw.
        s.service.allowedApps.clear()

        assertFalse(s.plugPag.checkPermissionPlugPagService())
        val e = assertThrows(PlugPagException::class.java) { s.plugPag.isAuthenticated() }
        assertEquals("App sem permissão para usar o serviço de pagamento", e.message)
        assertEquals("PP1020", e.errorCode)
    }

    @Test
    fun activateReportsProgressThenUserDataAndDeactivation() {
        val s = WithService(activated = false)
        val events = mutableListOf<String?>()
        s.plugPag.setEventListener(object : PlugPagEventListener {
            override fun onEvent(data: PlugPagEventData) { events.add(data.customMessage) }
        })
        // Activation emits exactly one progress event before returning 0. Afterwards the company
        // name in the user data ends with the activation code, "987654".
        assertEquals(0, s.plugPag.initializeAndActivatePinpad(PlugPagActivationData("987654")).result)
        assertEquals(listOf<String?>("ATIVANDO TERMINAL"), events)
        assertTrue(s.plugPag.isAuthenticated())
        assertEquals("ESTABELECIMENTO 987654", s.plugPag.getUserData().companyName)

        assertEquals(0, s.plugPag.deactivate(PlugPagActivationData("987654")).result)
        assertFalse(s.plugPag.isAuthenticated())
    }

    @Test
    fun invalidateAuthenticationEndsTheActivation() {
        val s = WithService()
        s.plugPag.invalidateAuthentication()
        assertFalse(s.plugPag.isAuthenticated())
    }

    @Test
    fun pagBankActivationNeedsAnAccountSignedIn() {
        // A fresh service has no account signed in, so this activation fails with a non-zero
        // result and a message rather than an exception.
        val r = WithService(activated = false).plugPag.initPagBankActivation()
        assertNotEquals(0, r.result)
        assertEquals("Nenhuma conta conectada no terminal", r.errorMessage)
    }

    @Test
    fun eachCallIsReportedToTheMetricListener() {
        val s = WithService(activated = false)
        val metrics = mutableListOf<WrapperMetric>()
        // This second PlugPag is built on the same app with a metric callback. The callback
        // records each call's operation name and whether it succeeded, including calls that throw.
        val plugPag = PlugPag(s.app) { metrics.add(it) }

        plugPag.checkPermissionPlugPagService()
        // The terminal is not activated here, so getUserData throws and its metric is recorded
        // with success false.
        assertThrows(PlugPagException::class.java) { plugPag.getUserData() }
        assertEquals(listOf("OPERATION_CHECK_PERMISSION" to true, "OPERATION_GET_USER_DATA" to false),
            metrics.map { it.operation to it.success })
    }
}
