/*
 * Checks how the library starts up. The manifest's InitializationProvider must list the inject,
 * WorkManager and metrics initializers in its meta-data. Recording one onboarding metric must then
 * enqueue the four unique metric workers.
 */
package br.com.obnelia.pagseguro.lib.metrics

import android.content.ComponentName
import android.content.pm.PackageManager
import androidx.startup.InitializationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.OnboardingMetricAPI
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.AppInformationOnboarding
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.steps.OnboardingStepsMetricEvent
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MetricsStartTest {

    @Test
    fun theManifestStartsLibMetricsAndARecordedMetricSchedulesItsFourWorkers() {
        // start runs the initializers itself, because Robolectric does not start the provider; the
        // keys below are read from the provider's manifest meta-data.
        val context = MetricsTestStart.start()
        val startup = context.packageManager.getProviderInfo(
            ComponentName(context, InitializationProvider::class.java), PackageManager.GET_META_DATA
        ).metaData.keySet()
        assertTrue(startup.containsAll(listOf(
            "br.com.obnelia.pagseguro.lib.inject.initializer.InternalInitializer",
            "androidx.work.WorkManagerInitializer",
            "br.com.obnelia.pagseguro.lib.metrics.inject.MetricsInitializer"
        )))

        runBlocking {
            // A single onboarding step, with every app field null, is enough to schedule the
            // workers.
            OnboardingMetricAPI.getInstance().recordEvent(
                OnboardingStepsMetricEvent("WELCOME", "screen", appInformation = AppInformationOnboarding(null, null, null, null, null))
            )
        }

        val workManager = WorkManager.getInstance(context)
        listOf("SendPSMetricWorker", "CleanPSMetricWorker", "ReportPSMetricWorker", "ResolvingPendingPSMetricWorker").forEach {
            // Each unique name must hold exactly one work request, in state ENQUEUED.
            assertEquals(it, listOf(WorkInfo.State.ENQUEUED), workManager.getWorkInfosForUniqueWork(it).get().map(WorkInfo::state))
        }
    }
}
