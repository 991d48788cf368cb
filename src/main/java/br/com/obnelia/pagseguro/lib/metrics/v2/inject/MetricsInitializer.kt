/*
 * Registers the metrics library's dependencies in an inject scope. It adds a singleton IRealmDao
 * backed by a Realm database that stores Metric objects. It also adds a singleton
 * MetricRepository, which gets that DAO through get(). The DAO's provider sets the schema version
 * and keeps the database file in the app's files directory. It logs any migration from an older
 * schema version.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.inject

import br.com.obnelia.pagseguro.lib.inject.initializer.InjectInitializer
import br.com.obnelia.pagseguro.lib.inject.scope.InjectScope
import br.com.obnelia.pagseguro.lib.inject.scope.`import`
import br.com.obnelia.pagseguro.lib.metrics.v2.IRealmDao
import br.com.obnelia.pagseguro.lib.metrics.v2.MetricRepository
import br.com.obnelia.pagseguro.lib.metrics.v2.RealmDao
import br.com.obnelia.pagseguro.lib.metrics.v2.application.ContextInjector
import br.com.obnelia.pagseguro.lib.metrics.v2.log.Logger
import br.com.obnelia.pagseguro.lib.metrics.v2.model.Metric

import io.realm.kotlin.Realm
import io.realm.kotlin.RealmConfiguration
import io.realm.kotlin.schema.RealmSchema

internal class MetricsInitializer : InjectInitializer() {

    companion object {
        /**
         * Realm compares this value with the version stored in the file, and a file at a lower
         * version goes through the migration block below.
         */
        private const val SCHEMA_VERSION = 2L
    }

    override fun initializeDependencies(scope: InjectScope) {
        Logger.log("Injecting dependencies of LibMetrics (v2)")

        scope.`import` {

            // The repository singleton below gets its dao through get(), and this binding is what
            // supplies it.
            singleton<IRealmDao> {
                provideRealmDao()
            }

            singleton {
                MetricRepository.getInstance(
                    dao = get()
                )
            }
        }

    }

    private fun provideRealmDao(): IRealmDao {
        val configuration: RealmConfiguration = RealmConfiguration.Builder(
            schema = setOf(Metric::class)
        )
            .schemaVersion(SCHEMA_VERSION)
            // Realm's JVM package defaults to the working directory: keep the file with the app's files
            .directory(ContextInjector().filesDir.path)
            .migration({ automaticSchemaMigrationContext ->
                val oldRealmVersion: Long = automaticSchemaMigrationContext.oldRealm.schemaVersion()
                val newRealmSchema: RealmSchema = automaticSchemaMigrationContext.newRealm.schema()
                val newRealmVersion: Long = automaticSchemaMigrationContext.newRealm.schemaVersion()

                // The migration only logs, because the automatic migration context lets Realm
                // carry the data over. For example, a file at version 1 opened with version 2 logs
                // "from version 1 to 2".
                if (oldRealmVersion < SCHEMA_VERSION) {
                    Logger.log(
                        message = "Migrating Realm schema from version $oldRealmVersion to $newRealmVersion. \n" +
                                " newSchema = $newRealmSchema"
                    )
                }
            })
            .build()

        // Realm.open opens the file at this point, so the singleton DAO holds an already open
        // realm.
        return RealmDao(
            realm = Realm.open(configuration = configuration)
        )
    }
}
