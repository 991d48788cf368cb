/*
 * Brings the v2 metrics library up once, when context is first read, and resets its surroundings
 * on every start(). start() writes the token and collector URL into the app's manifest metadata
 * before anything reads context, so they are already there when the lazy block runs the startup
 * provider; remoteConfig() is the first read. Tests then inspect dao.metrics, collector.events and
 * the remote-config preferences.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import androidx.startup.InitializationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import br.com.obnelia.pagseguro.lib.inject.global.GlobalScope
import br.com.obnelia.pagseguro.lib.metrics.v2.model.Metric
import br.com.obnelia.pagseguro.lib.metrics.v2.tool.newrelic.NewRelicCollectorStandIn
import br.com.obnelia.pagseguro.lib.model.DeviceInformation
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The metrics (v2) as the app starts them (androidx.startup from the manifest), with the Realm DAO
 * swapped for [dao]: Realm's native library isn't there on every machine. The library keeps the
 * first Context and New Relic environment in its objects, so the start runs once for the whole
 * sandbox (the tests ask for their own sandbox with @Config(instrumentedPackages)); each test gets
 * an empty store, default remote values, a smartphone on Wi-Fi and a fresh test WorkManager.
 */
object MetricsV2TestHost {
    const val PACKAGE = "br.com.obnelia.pagseguro.lib.metrics.v2"
    /**
     * The same token goes to the collector and to the NEW_RELIC_TOKEN_PRODUCTION metadata, so both
     * hold one value.
     */
    private const val TOKEN = "test-account-token"

    val dao = InMemoryRealmDao()
    val collector = NewRelicCollectorStandIn(TOKEN)

    val context: Context by lazy {
        // Creating InitializationProvider runs the androidx.startup initializers; because the
        // property is lazy, this block runs once per sandbox.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "br.com.valratix.pos.androidx-startup")
        // Registered after the initializers ran and before the Context is returned, so every later
        // IRealmDao lookup gets this dao.
        GlobalScope.singleton<IRealmDao> { dao }
        GlobalScope.get<Context>()
    }

    fun start(): Context {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData =
            Bundle().apply {
                putString("$PACKAGE.NEW_RELIC_TOKEN_PRODUCTION", TOKEN)
                putString("$PACKAGE.NEW_RELIC_COLLECTOR", collector.url)
            }
        dao.metrics.clear()
        dao.failingWrites = 0
        collector.events.clear()
        // Empty makes DeviceInformation.model fall back to Build.MODEL, as SmartModelExtensionTest
        // checks.
        DeviceInformation.model = ""
        remoteConfig().edit().clear().commit()
        connectVia(NetworkCapabilities.TRANSPORT_WIFI)
        // SynchronousExecutor runs enqueued work on the calling thread instead of a pool.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context,
            Configuration.Builder().setExecutor(SynchronousExecutor()).setTaskExecutor(SynchronousExecutor()).build()
        )
        return context
    }

    fun connectVia(transport: Int) {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        // Replaces the active network's capabilities with new ones that carry only the given
        // transport.
        shadowOf(connectivity).setNetworkCapabilities(
            connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(transport) }
        )
    }

    fun remoteConfig() = context.getSharedPreferences("lib_metrics_remote_config_v2", Context.MODE_PRIVATE)
}

/** IRealmDao over a list, answering RealmDao's own queries (`field = value and field != value`). */
class InMemoryRealmDao : IRealmDao {
    val metrics = CopyOnWriteArrayList<Metric>()

    /** How many of the next writes fail, as a database error would. */
    @Volatile
    var failingWrites = 0

    /**
     * Keeps a metric only when every condition holds. Each condition must be exactly field,
     * operator and value separated by single spaces; quotes around the value are stripped, and any
     * field but name is compared with sendToNewRelic as text. Example: for sendToNewRelic != true
     * on a metric holding false, stored false differs from true, and with != that keeps it.
     */
    private fun select(query: String) = metrics.filter { metric ->
        query.split(" and ").all { condition ->
            val (field, operator, value) = condition.trim().split(" ")
            val stored = if (field == "name") metric.name else metric.sendToNewRelic.toString()
            (stored == value.trim('\'')) == (operator == "=")
        }
    }

    override suspend fun write(metric: Metric) {
        // Throws before storing, so a failed write leaves metrics unchanged.
        if (failingWrites > 0) {
            failingWrites--
            throw IllegalStateException("write failed")
        }
        metrics += metric
    }

    override fun queryLocalMetricList() = select(RealmDao.QUERY_LOCAL_METRICS)

    override fun queryMetricList() = select(RealmDao.QUERY_METRICS_TO_SEND)

    override fun updateMetricSentResult(id: String, sentToNewRelic: Boolean) {
        // Only a successful send clears sendToNewRelic, on every metric with that id; a false
        // result leaves the flag as it was.
        if (sentToNewRelic) metrics.filter { it.id == id }.forEach { it.sendToNewRelic = false }
    }

    override fun removeAllSent() {
        metrics.removeAll(select(RealmDao.QUERY_ALL_METRICS_SENT).toSet())
    }
}
