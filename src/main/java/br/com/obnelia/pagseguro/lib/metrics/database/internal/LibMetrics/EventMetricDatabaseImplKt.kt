/*
 * Adds extension members to the EventMetricDatabase class object. One hands back
 * EventMetricDatabaseImpl.Schema, and the other builds an EventMetricDatabaseImpl from a SqlDriver
 * and the TableMetricData adapter, so callers never name the implementation class.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal.LibMetrics

import br.com.obnelia.pagseguro.lib.metrics.database.internal.EventMetricDatabase
import br.com.obnelia.pagseguro.lib.metrics.database.internal.TableMetricData

import com.squareup.sqldelight.db.SqlDriver

import kotlin.reflect.KClass

internal val KClass<EventMetricDatabase>.schema: SqlDriver.Schema
  get() = EventMetricDatabaseImpl.Schema

internal fun KClass<EventMetricDatabase>.newInstance(driver: SqlDriver, TableMetricDataAdapter:
    TableMetricData.Adapter): EventMetricDatabase = EventMetricDatabaseImpl(driver, TableMetricDataAdapter)
