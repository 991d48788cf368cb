/*
 * WorkManager worker that sends the metrics report on the IO dispatcher. Any Exception that
 * ReportSender.send throws is logged and turned into a failure result, so it never escapes doWork.
 */
package br.com.obnelia.pagseguro.lib.metrics.scheduler.report

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import br.com.obnelia.pagseguro.lib.log.SmartLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ReportMetricWorker(context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        return@withContext try {
            ReportSender.send()
            Result.success()
        } catch (e: Exception) {
            SmartLog.throwable(e)
            SmartLog.log("Error to send metrics report")
            Result.failure()
        }
    }

}
