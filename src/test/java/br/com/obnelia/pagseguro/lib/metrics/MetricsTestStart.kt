/*
 * Shared test setup for the first metrics version. start brings up the library and a test
 * WorkManager, and the other helpers read and change the library's SQLite file directly. start has
 * to run before any other helper, because databasePath and the GlobalScope registrations come from
 * it. Each query opens its own connection to the file and closes it afterwards.
 */
package br.com.obnelia.pagseguro.lib.metrics

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import androidx.work.Configuration
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import br.com.obnelia.pagseguro.lib.inject.global.GlobalScope
import br.com.obnelia.pagseguro.lib.inject.initializer.InternalInitializer
import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.metrics.api.common.dao.MetricDataDao
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.OnboardingRepository
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.dao.OnboardingDao
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.PlugPagRepository
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.dao.PlugPagDao
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.PlugPagServiceRepository
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.dao.PlugPagServiceDao
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.TerminalServiceRepository
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.dao.TerminalServiceDao
import br.com.obnelia.pagseguro.lib.metrics.database.dao.MetricAuditDao
import br.com.obnelia.pagseguro.lib.metrics.database.dao.ResolvingIncompleteMetricsDao
import br.com.obnelia.pagseguro.lib.metrics.database.internal.EventMetricDatabase
import br.com.obnelia.pagseguro.lib.metrics.inject.MetricsInitializer
import br.com.obnelia.pagseguro.lib.metrics.v2.tool.newrelic.NewRelicCollectorStandIn
import br.com.obnelia.pagseguro.lib.metrics.tool.newrelic.environment.NewRelicEnvironment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.reflect.KType
import kotlin.reflect.typeOf

/**
 * Starts LibMetrics once per test JVM, as the manifest's initializers do at an app's start, with
 * the New Relic collector stand-in as its collector. The library's objects keep what they first
 * looked up, so later tests get the same database back in GlobalScope.
 */
internal object MetricsTestStart {

    /**
     * The token the collector accepts; it is written to the meta-data on every start.
     */
    private const val TOKEN = "test-account-token"

    /**
     * A single collector serves the whole JVM, so tests pick out their own event by a field unique
     * to them.
     */
    val collector = NewRelicCollectorStandIn(TOKEN)

    /**
     * The container types captured after the first start and registered again by each later start.
     */
    private val types: List<KType> = listOf(
        typeOf<EventMetricDatabase>(), typeOf<MetricAuditDao>(), typeOf<MetricDataDao>(),
        typeOf<ResolvingIncompleteMetricsDao>(), typeOf<PlugPagServiceDao>(), typeOf<PlugPagServiceRepository>(),
        typeOf<TerminalServiceDao>(), typeOf<TerminalServiceRepository>(), typeOf<PlugPagDao>(),
        typeOf<PlugPagRepository>(), typeOf<OnboardingDao>(), typeOf<OnboardingRepository>()
    )
    /**
     * null until the first start; after it, holds each type paired with the instance GlobalScope
     * returned for it.
     */
    private var started: List<Pair<KType, Any>>? = null
    private lateinit var databasePath: String

    fun start(): Context {
        val app = RuntimeEnvironment.getApplication()
        // Every start installs a new test WorkManager whose SynchronousExecutor runs its work on
        // the calling thread.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        val instances = started
        if (instances == null) {
            // Calls the two initializers directly, inject before metrics, as the provider would at
            // app start.
            InternalInitializer().create(app)
            MetricsInitializer().create(app)
            // Looking each type up here builds every singleton from the first application.
            started = types.map { it to GlobalScope.getInstance<Any>(it) }
            databasePath = app.getDatabasePath("LibMetrics.db").path
        } else {
            // Registers each first instance again as a singleton under its full type, so
            // GlobalScope gives tests the same database the library objects already hold.
            instances.forEach { (type, instance) -> GlobalScope.singleton(object : FullInjectType<Any>(type) {}, instance) }
        }
        // Sets the token back in case a test changed it, as the New Relic refusal test does.
        newRelicToken(TOKEN)
        return app
    }

    /** Sets the app's New Relic account token, and the stand-in as its collector, in the manifest's meta-data. */
    fun newRelicToken(token: String) {
        val context = GlobalScope.get<Context>()
        // Robolectric's shadow lets the test replace the package's application meta-data, from
        // which the library takes the token and the collector URL.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo.metaData =
            Bundle().apply {
                putString("${NewRelicEnvironment.META_DATA_PREFIX}.NEW_RELIC_TOKEN_PRODUCTION", token)
                putString("${NewRelicEnvironment.META_DATA_PREFIX}.NEW_RELIC_COLLECTOR", collector.url)
            }
    }

    fun <T : CoroutineWorker> runWorker(worker: Class<T>): ListenableWorker.Result = runBlocking {
        // Builds the worker outside WorkManager and calls doWork on it, so no constraint or delay
        // applies.
        TestListenableWorkerBuilder.from(RuntimeEnvironment.getApplication(), worker).build().doWork()
    }

    private fun <R> database(block: (SQLiteDatabase) -> R): R =
        SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE).use(block)

    fun text(sql: String, vararg args: String): String? = database { db ->
        db.rawQuery(sql, args).use { if (it.moveToFirst()) it.getString(0) else null }
    }

    /**
     * Throws on null, so sql must always return a row, as a count(*) query does.
     */
    fun count(sql: String, vararg args: String): Long = text(sql, *args)!!.toLong()

    /** Waits for the API's collector to store what was recorded. */
    fun awaitCount(expected: Long, sql: String, vararg args: String) {
        // Tries up to 200 times, 25 ms apart (about 5 seconds), before the final assertion reports
        // the last count.
        repeat(200) {
            if (count(sql, *args) == expected) return
            Thread.sleep(25)
        }
        assertEquals(expected, count(sql, *args))
    }

    /**
     * args are passed to execSQL as bind arguments.
     */
    fun exec(sql: String, vararg args: Any) = database { it.execSQL(sql, args) }

    /** Makes every stored metric older than the five minutes the senders wait for. */
    fun age() = exec("UPDATE TableMetricData SET metricTime = metricTime - 600000")

    fun flags(idMetric: String): String? =
        text("SELECT sendToNewRelic || sendToFirebase FROM TableMetricData WHERE idMetric = ?", idMetric)
}
