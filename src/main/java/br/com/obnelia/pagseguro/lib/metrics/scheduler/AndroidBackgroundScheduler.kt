/*
 * Registers four periodic WorkManager jobs (sender, cleaner, report and resolving pending), each
 * under its own unique name, with intervals read from RemoteConfig except for the daily report
 * job. scheduleAll is the entry point: it skips all enqueuing if the last full run was less than
 * an hour ago, otherwise it enqueues the four jobs and records the time. Request and constraint
 * properties are getters that build fresh objects on each access, so they pick up current
 * RemoteConfig values at enqueue time. Because the KEEP policy is used, a job already enqueued
 * under the same name stays as it is.
 */
package br.com.obnelia.pagseguro.lib.metrics.scheduler

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import br.com.obnelia.pagseguro.lib.device.clock.Clock
import br.com.obnelia.pagseguro.lib.inject.global.GlobalScope
import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.metrics.log.Logger
import br.com.obnelia.pagseguro.lib.metrics.remoteconfig.RemoteConfig
import br.com.obnelia.pagseguro.lib.metrics.scheduler.cleaner.CleanMetricWorker
import br.com.obnelia.pagseguro.lib.metrics.scheduler.report.ReportMetricWorker
import br.com.obnelia.pagseguro.lib.metrics.scheduler.resolvingPending.ResolvingPendingWorker
import br.com.obnelia.pagseguro.lib.metrics.scheduler.sender.SendMetricWorker
import java.util.concurrent.TimeUnit
import kotlin.reflect.typeOf

/**
 * Scheduler used by PSMetrics to send and clean scheudled metrics.
 * We use WorkManager to schedule new works on this class.
 * Also, some constants are defined to identify each worker. */
internal class AndroidBackgroundScheduler : IBackgroundScheduler {

    companion object {
        private const val SENDER_WORKER_UNIQUE_NAME = "SendPSMetricWorker"
        private const val CLEAN_WORKER_UNIQUE_NAME = "CleanPSMetricWorker"
        private const val REPORT_WORKER_UNIQUE_NAME = "ReportPSMetricWorker"
        private const val RESOLVING_PENDING_WORKER_UNIQUE_NAME = "ResolvingPendingPSMetricWorker"
        private const val REPORT_REPEAT_INTERVAL_IN_DAYS = 1L
        /**
         * 1000 * 60 * 60 = 3,600,000 ms, one hour; scheduleAll enqueues again only once this much
         * time has passed since lastConfigurationInMillis.
         */
        private const val MIN_TIME_RECONFIGURE_WORKERS_IN_MILLIS = 1000L * 60 * 60
    }

    /**
     * With KEEP, WorkManager ignores a new request when unique work of that name already exists,
     * so interval changes from RemoteConfig do not replace an enqueued job.
     */
    private val policy = ExistingPeriodicWorkPolicy.KEEP

    /** Context resolved from the global injection scope. */
    private val context by lazy {
        GlobalScope.getInstance<Any>(object : FullInjectType<Context>(typeOf<Context>()) {}.type).let {
            it as Context
        }
    }

    /**
     * Sender and report jobs need a connected network plus a battery that is not low; cleaner and
     * resolving pending need only the battery condition.
     */
    val sharedSendConstraintWorker: Constraints
        get() = Constraints.Builder()
            .setRequiresBatteryNotLow(true)
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

    val sharedCleanConstraintWorker: Constraints
        get() = Constraints.Builder()
            .setRequiresBatteryNotLow(true)
            .build()

    val sharedResolvingPendingConstraintWorker: Constraints
        get() = Constraints.Builder()
            .setRequiresBatteryNotLow(true)
            .build()

    val cleanerPeriodicWorkRequest: PeriodicWorkRequest
        get() = PeriodicWorkRequest
            .Builder(
                CleanMetricWorker::class.java,
                RemoteConfig.repeatIntervalForCleanerInMillis,
                TimeUnit.MILLISECONDS,
                RemoteConfig.flexIntervalForCleanerInMillis,
                TimeUnit.MILLISECONDS
            )
            .setConstraints(sharedCleanConstraintWorker)
            .build()

    val senderPeriodicWorkRequest: PeriodicWorkRequest
        get() = PeriodicWorkRequest
            .Builder(
                SendMetricWorker::class.java,
                RemoteConfig.repeatIntervalForSenderInMillis,
                TimeUnit.MILLISECONDS,
                RemoteConfig.flexIntervalForSenderInMillis,
                TimeUnit.MILLISECONDS
            )
            .setConstraints(sharedSendConstraintWorker)
            .build()

    /**
     * Fixed one-day period with a flex of 5 * 60 * 1000 = 300,000 ms, so each run may happen in
     * the last five minutes of its day-long period.
     */
    val reportPeriodicWorkRequest: PeriodicWorkRequest
        get() = PeriodicWorkRequest
            .Builder(
                ReportMetricWorker::class.java,
                REPORT_REPEAT_INTERVAL_IN_DAYS,
                TimeUnit.DAYS,
                5 * 60 * 1000L,
                TimeUnit.MILLISECONDS
            )
            .setConstraints(sharedSendConstraintWorker)
            .build()

    val resolvingPendingWorkRequest: PeriodicWorkRequest
        get() = PeriodicWorkRequest
            .Builder(
                ResolvingPendingWorker::class.java,
                RemoteConfig.repeatIntervalForResolvingPendingInMillis,
                TimeUnit.MILLISECONDS,
                RemoteConfig.flexIntervalForResolvingPendingInMillis,
                TimeUnit.MILLISECONDS
            )
            .setConstraints(sharedResolvingPendingConstraintWorker)
            .build()

    /**
     * Starts at 0, so on the first scheduleAll the elapsed time equals the current clock value,
     * far above one hour, which forces the first enqueue; it lives only in memory, so each new
     * instance schedules once again.
     */
    var lastConfigurationInMillis = 0L

    /** All work will be scheduled. */
    override fun scheduleAll() {

        if (isConfigurationUpdated()) Logger.log("The configuration is up-to-date.")
        else {
            scheduleSender()
            scheduleCleaner()
            scheduleReport()
            scheduleResolvingPending()
            // Recorded only after all four enqueue calls return, so if one of them throws, the
            // next scheduleAll retries the whole set.
            lastConfigurationInMillis = Clock.currentTimeMillis()
        }

    }

    /**
     * Example: last run at 10,000,000 ms and now 12,000,000 ms gives 2,000,000 < 3,600,000, so
     * true and nothing is enqueued; at 14,000,000 the difference 4,000,000 is not below the limit,
     * so false.
     */
    fun isConfigurationUpdated(): Boolean {
        return (Clock.currentTimeMillis() - lastConfigurationInMillis) < MIN_TIME_RECONFIGURE_WORKERS_IN_MILLIS
    }

    /** Sender worker will be scheduled. */
    fun scheduleSender() {
        Logger.log("Try schedule a sender.")
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(SENDER_WORKER_UNIQUE_NAME, policy, senderPeriodicWorkRequest)
    }

    /** Cleaner worker will be scheduled. */
    fun scheduleCleaner() {
        Logger.log("Try schedule a cleaner.")
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(CLEAN_WORKER_UNIQUE_NAME, policy, cleanerPeriodicWorkRequest)
    }

    /** Report worker will be scheduled. */
    fun scheduleReport() {
        Logger.log("Try schedule a report.")
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(REPORT_WORKER_UNIQUE_NAME, policy, reportPeriodicWorkRequest)
    }

    /** ResolvingPending worker will be scheduled. */
    fun scheduleResolvingPending() {
        Logger.log("Try schedule a resolving pending.")
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(RESOLVING_PENDING_WORKER_UNIQUE_NAME, policy, resolvingPendingWorkRequest)
    }
}
