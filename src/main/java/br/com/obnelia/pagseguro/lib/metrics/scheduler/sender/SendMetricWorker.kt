/*
 * Runs MetricSender.send on the IO dispatcher as a WorkManager job, reporting success when it
 * returns and failure when it throws.
 */
package br.com.obnelia.pagseguro.lib.metrics.scheduler.sender

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import br.com.obnelia.pagseguro.lib.log.SmartLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Worker that sends the saved metrics that were not sent yet.
 */
internal class SendMetricWorker(
    context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
            MetricSender.send()
            Result.success()
        } catch (exception: Exception) {
            SmartLog.throwable(exception)
            SmartLog.log("Error to send metrics")
            Result.failure()
        }

    }
}
