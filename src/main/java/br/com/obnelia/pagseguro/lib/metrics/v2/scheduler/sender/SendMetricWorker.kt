/*
 * Runs one metric-sending pass as a WorkManager coroutine worker. doWork moves to the IO
 * dispatcher, refuses any run after the first attempt, and calls MetricSender.send. Both a caught
 * exception and a refused retry end as failure.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.scheduler.sender

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import br.com.obnelia.pagseguro.lib.metrics.v2.application.ApplicationIdentification
import br.com.obnelia.pagseguro.lib.metrics.v2.log.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SendMetricWorker(context: Context, private val workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        // The send pass runs on the IO dispatcher, not on the worker's default context.
        return withContext(Dispatchers.IO) {
            try {
                Logger.log("${ApplicationIdentification.appName} - starting SendMetricWorker")

                // Only a single attempt is allowed; retries are reported as failure.
                if (workerParams.runAttemptCount > 0) {
                    Logger.log("SendMetricWorker reached the maximum number of attempts")
                    return@withContext Result.failure()
                }

                MetricSender.send()

                // Success is also returned when send exits early because the workers are disabled.
                return@withContext Result.success()
            } catch (e: Exception) {
                Logger.log("Error to send metrics (v2)", throwable = e)
                return@withContext Result.failure()
            }
        }
    }
}
