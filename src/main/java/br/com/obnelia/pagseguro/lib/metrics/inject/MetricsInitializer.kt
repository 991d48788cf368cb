/*
 * Registers the metrics library's database, seven DAOs and four repositories in an InjectScope so
 * other code can resolve them by type. Each registration pairs a typed key built from a
 * FullInjectType subclass with a factory lambda. The database comes from provideDatabase. Every
 * DAO factory asks getInstance for the database by the EventMetricDatabase KType carried in a
 * Lookup object, then casts the result, so all DAOs resolve the database under the same type.
 * Repositories are taken from their own static accessors, and nothing registered here is passed to
 * them.
 */
package br.com.obnelia.pagseguro.lib.metrics.inject

import br.com.obnelia.pagseguro.lib.inject.initializer.InjectInitializer
import br.com.obnelia.pagseguro.lib.inject.scope.InjectScope
import br.com.obnelia.pagseguro.lib.inject.scope.import
import br.com.obnelia.pagseguro.lib.metrics.api.common.dao.MetricDataDao
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.OnboardingRepository
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.dao.OnboardingDao
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.PlugPagRepository
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.dao.PlugPagDao
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.PlugPagServiceRepository
import br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.dao.PlugPagServiceDao
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.TerminalServiceRepository
import br.com.obnelia.pagseguro.lib.metrics.api.terminalService.dao.TerminalServiceDao
import br.com.obnelia.pagseguro.lib.metrics.database.MetricDatabaseDriverFactory
import br.com.obnelia.pagseguro.lib.metrics.database.dao.MetricAuditDao
import br.com.obnelia.pagseguro.lib.metrics.database.dao.ResolvingIncompleteMetricsDao
import br.com.obnelia.pagseguro.lib.metrics.database.internal.EventMetricDatabase
import br.com.obnelia.pagseguro.lib.metrics.database.internal.TableMetricData
import br.com.obnelia.pagseguro.lib.metrics.log.Logger
import br.com.obnelia.pagseguro.lib.metrics.type.MetricType

import com.squareup.sqldelight.EnumColumnAdapter

import kotlin.reflect.typeOf

/**
 * Class resposible for Inject Dependencies.
 */
internal class MetricsInitializer : InjectInitializer() {
    /**
     * Adds twelve registrations to the scope inside one import block. The Lookup objects below
     * rely on the database being registered under typeOf<EventMetricDatabase>().
     */
    override fun initializeDependencies(scope: InjectScope) {
        Logger.log("Injecting dependencies of LibMetrics")
        scope.import {
            // This KType must match the typeOf<EventMetricDatabase>() that every Lookup hands to
            // getInstance, because that is the type the DAO factories ask for.
            singleton(EventMetricDatabaseKey(typeOf<EventMetricDatabase>())) {
                provideDatabase()
            }
            singleton(MetricAuditDaoKey(typeOf<MetricAuditDao>())) {
                // The database is fetched by the KType held in the Lookup object and then cast.
                // The cast throws ClassCastException if the scope returns anything other than an
                // EventMetricDatabase.
                MetricAuditDao(
                    database = getInstance(
                        MetricAuditDaoDatabaseLookup(typeOf<EventMetricDatabase>()).type
                    ) as EventMetricDatabase
                )
            }
            singleton(MetricDataDaoKey(typeOf<MetricDataDao>())) {
                // This factory follows the same pattern as the audit DAO. Only the Lookup class
                // differs; the KType it carries is identical.
                MetricDataDao(
                    database = getInstance(
                        MetricDataDaoDatabaseLookup(typeOf<EventMetricDatabase>()).type
                    ) as EventMetricDatabase
                )
            }
            singleton(ResolvingIncompleteMetricsDaoKey(typeOf<ResolvingIncompleteMetricsDao>())) {
                // This factory builds the DAO on the same shared database type lookup as the other
                // DAOs.
                ResolvingIncompleteMetricsDao(
                    database = getInstance(
                        ResolvingIncompleteMetricsDaoDatabaseLookup(
                            typeOf<EventMetricDatabase>()
                        ).type
                    ) as EventMetricDatabase
                )
            }
            singleton(PlugPagServiceDaoKey(typeOf<PlugPagServiceDao>())) {
                // This factory gets the database through its own Lookup class, but with the same
                // EventMetricDatabase KType.
                PlugPagServiceDao(
                    database = getInstance(
                        PlugPagServiceDaoDatabaseLookup(
                            typeOf<EventMetricDatabase>()
                        ).type
                    ) as EventMetricDatabase
                )
            }
            singleton(PlugPagServiceRepositoryKey(typeOf<PlugPagServiceRepository>())) {
                // The repository comes from its own getInstance() and is not built from the
                // PlugPagServiceDao registered just above.
                PlugPagServiceRepository.getInstance()
            }
            singleton(TerminalServiceDaoKey(typeOf<TerminalServiceDao>())) {
                // This factory resolves the database by the same EventMetricDatabase KType as
                // every other DAO.
                TerminalServiceDao(
                    database = getInstance(
                        TerminalServiceDaoDatabaseLookup(
                            typeOf<EventMetricDatabase>()
                        ).type
                    ) as EventMetricDatabase
                )
            }
            singleton(TerminalServiceRepositoryKey(typeOf<TerminalServiceRepository>())) {
                // This entry is taken from the repository's static accessor; no DAO from this
                // scope is passed in.
                TerminalServiceRepository.getInstance()
            }
            singleton(PlugPagDaoKey(typeOf<PlugPagDao>())) {
                // This factory resolves the database by the shared EventMetricDatabase KType, then
                // casts it.
                PlugPagDao(
                    database = getInstance(
                        PlugPagDaoDatabaseLookup(
                            typeOf<EventMetricDatabase>()
                        ).type
                    ) as EventMetricDatabase
                )
            }
            singleton(PlugPagRepositoryKey(typeOf<PlugPagRepository>())) {
                // The repository comes from its own getInstance(), like the PlugPagService and
                // TerminalService repositories.
                PlugPagRepository.getInstance()
            }
            singleton(OnboardingDaoKey(typeOf<OnboardingDao>())) {
                // This factory resolves the database by the shared EventMetricDatabase KType, then
                // casts it.
                OnboardingDao(
                    database = getInstance(
                        OnboardingDaoDatabaseLookup(
                            typeOf<EventMetricDatabase>()
                        ).type
                    ) as EventMetricDatabase
                )
            }
            singleton(OnboardingRepositoryKey(typeOf<OnboardingRepository>())) {
                // OnboardingRepository is read through an instance property, unlike the
                // getInstance() calls used for the other three repositories.
                OnboardingRepository.instance
            }
        }
    }

    /**
     * Builds a new database on each call. A new MetricDatabaseDriverFactory creates the driver,
     * and the TableMetricData adapter maps the MetricType column through SQLDelight's
     * EnumColumnAdapter, which stores enum values by name.
     */
    internal fun provideDatabase(): EventMetricDatabase {
        val adapter = TableMetricData.Adapter(EnumColumnAdapter<MetricType>())
        return EventMetricDatabase(
            driver = MetricDatabaseDriverFactory().createDriver(),
            tableMetricDataAdapter = adapter
        )
    }
}
