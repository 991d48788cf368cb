/*
 * Runs as a WorkManager coroutine job that calls MetricCleaner.removeAllSent on the IO dispatcher.
 * Any exception is logged and turned into Result.failure, so WorkManager does not retry that run.
 */
package br.com.obnelia.pagseguro.lib.metrics.scheduler.cleaner

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import br.com.obnelia.pagseguro.lib.log.SmartLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CleanMetricWorker(
    context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result =
        withContext(Dispatchers.IO) {
            try {
                // Success is reported only when removeAllSent returns without throwing.
                MetricCleaner.removeAllSent()
                Result.success()
            } catch (e: Exception) {
                SmartLog.throwable(e)
                SmartLog.log("Error to remove metrics")
                Result.failure()
            }
        }
}
