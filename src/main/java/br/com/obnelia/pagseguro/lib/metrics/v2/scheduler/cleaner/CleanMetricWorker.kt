/*
 * Background worker that removes already-sent metrics through MetricCleaner on the IO dispatcher.
 * It logs and reports failure if the removal throws.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.scheduler.cleaner

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import br.com.obnelia.pagseguro.lib.log.SmartLog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CleanMetricWorker(
    context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            return@withContext try {
                MetricCleaner.removeAllSent()
                Result.success()
            } catch (ex: Exception) {
                SmartLog.throwable(ex)
                SmartLog.log("Error to remove metrics (v2)")
                Result.failure()
            }
        }
    }
}
