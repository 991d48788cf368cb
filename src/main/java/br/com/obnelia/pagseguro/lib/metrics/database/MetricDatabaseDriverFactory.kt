/*
 * Builds an SQLDelight Android driver for the EventMetricDatabase schema on the LibMetrics.db
 * file; each call returns a new driver over that same file. The Context comes from GlobalScope, so
 * it must be registered first, or the lookup throws IllegalStateException.
 */
package br.com.obnelia.pagseguro.lib.metrics.database

import android.content.Context
import br.com.obnelia.pagseguro.lib.inject.global.GlobalScope
import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.metrics.database.internal.EventMetricDatabase
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.squareup.sqldelight.db.SqlDriver
import kotlin.reflect.typeOf

/** Opens the metrics database file of the application Context registered in GlobalScope. */
internal class MetricDatabaseDriverFactory {
    /**
     * AndroidSqliteDriver runs Schema.create when the file is first made.
     */
    fun createDriver(): SqlDriver = AndroidSqliteDriver(
        EventMetricDatabase.Schema,
        GlobalScope.getInstance<Context>(object : FullInjectType<Context>(typeOf<Context>()) {}.type),
        DATABASE_NAME
    )

    private companion object {
        const val DATABASE_NAME = "LibMetrics.db"
    }
}
