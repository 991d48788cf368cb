/*
 * WorkManager worker that runs MetricResolver's incomplete-metric resolution on the IO dispatcher,
 * logging any Exception and reporting failure. A disabled config still counts as success, since
 * the resolver just returns.
 */
package br.com.obnelia.pagseguro.lib.metrics.scheduler.resolvingPending

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import br.com.obnelia.pagseguro.lib.log.SmartLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ResolvingPendingWorker(context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        return@withContext try {
            MetricResolver.resolvingAllIncompleteMetrics()
            Result.success()
        } catch (e: Exception) {
            SmartLog.throwable(e)
            SmartLog.log("Error to resolving incomplete metrics metrics")
            Result.failure()
        }
    }

}
