/*
 * Registers the v2 metrics library's two recurring jobs with WorkManager and can cancel the
 * sending one. The intervals are read from RemoteConfig when scheduleAll runs. Because both
 * requests use KEEP under fixed unique names, changed intervals take effect only after the
 * existing work has been cancelled, as cancelSenderCurrentWorker does for the sender.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.scheduler

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import br.com.obnelia.pagseguro.lib.metrics.v2.log.Logger
import br.com.obnelia.pagseguro.lib.metrics.v2.remoteconfig.RemoteConfig
import br.com.obnelia.pagseguro.lib.metrics.v2.scheduler.cleaner.CleanMetricWorker
import br.com.obnelia.pagseguro.lib.metrics.v2.scheduler.sender.SendMetricWorker
import java.util.concurrent.TimeUnit

/**
 * Schedules the sender and the cleaner as unique periodic works of WorkManager, with the remote
 * config's intervals. KEEP leaves an already scheduled work as it is.
 */
internal class AndroidBackgroundScheduler : IBackgroundScheduler {

    /**
     * The unique names identify the queued works; a renamed one would leave the work already
     * queued under the old name running beside the new one.
     */
    companion object {
        private const val SENDER_WORKER_UNIQUE_NAME = "SendPSMetricWorkerV2"
        private const val CLEAN_WORKER_UNIQUE_NAME = "CleanPSMetricWorkerV2"
    }

    /**
     * Fetched on every use, using the context that ContextInjectProvider() returns;
     * WorkManager.getInstance gives the process-wide instance.
     */
    private val workManager: WorkManager
        get() = WorkManager.getInstance(ContextInjectProvider())

    override fun scheduleAll() {
        Logger.log("Try schedule a sender and a cleaner (v2).")
        // The sender runs only while the network is connected and the battery is not low. Its flex
        // window lets it run late in each period: with a one-hour repeat and a 15-minute flex, it
        // runs within the last 15 minutes of each hour. WorkManager raises any repeat below 15
        // minutes to that minimum.
        workManager.enqueueUniquePeriodicWork(
            SENDER_WORKER_UNIQUE_NAME,
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequest.Builder(
                SendMetricWorker::class.java,
                RemoteConfig.repeatIntervalForSenderInMillis, TimeUnit.MILLISECONDS,
                RemoteConfig.flexIntervalForSenderInMillis, TimeUnit.MILLISECONDS
            ).setConstraints(
                Constraints.Builder()
                    .setRequiresBatteryNotLow(true)
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            ).build()
        )
        // The cleaner only requires a battery that is not low, so it also runs with no network.
        workManager.enqueueUniquePeriodicWork(
            CLEAN_WORKER_UNIQUE_NAME,
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequest.Builder(
                CleanMetricWorker::class.java,
                RemoteConfig.repeatIntervalForCleanerInMillis, TimeUnit.MILLISECONDS,
                RemoteConfig.flexIntervalForCleanerInMillis, TimeUnit.MILLISECONDS
            ).setConstraints(Constraints.Builder().setRequiresBatteryNotLow(true).build()).build()
        )
    }

    /**
     * Cancels by unique name, so a later scheduleAll enqueues a new sender with whatever intervals
     * RemoteConfig gives at that time.
     */
    override fun cancelSenderCurrentWorker() {
        Logger.log("Cancel the sender (v2).")
        workManager.cancelUniqueWork(SENDER_WORKER_UNIQUE_NAME)
    }
}
