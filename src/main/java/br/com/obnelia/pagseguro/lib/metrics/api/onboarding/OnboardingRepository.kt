/*
 * Records onboarding metrics through one DAO resolved from the global inject scope. Each of the
 * four link methods writes a MetricData row tagged with its metric type and then, only when that
 * write counts as inserted, writes a row pairing the caller's metric id with the new MetricData
 * id, returning whether both writes succeeded. Each of the four ByType methods checks the metric's
 * concrete subtype, passes it to the DAO's insert for that subtype, and throws MetricException for
 * any other subtype. The lazily resolved dao is the only shared state, and since instance builds a
 * new repository on every access, each repository resolves its own dao on first use.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.onboarding

import br.com.obnelia.pagseguro.lib.inject.factory.InjectFactory
import br.com.obnelia.pagseguro.lib.inject.global.GlobalScope
import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.metrics.api.common.data.MetricData
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.dao.OnboardingDao
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.activation.OnboardingActivationMetric
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.activation.OnboardingActivationMetricData
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.activation.OnboardingActivationResultMetric
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.activation.OnboardingActivationStartMetric
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.buttons.OnboardingButtonsMetric
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.buttons.OnboardingButtonsMetricData
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.buttons.OnboardingButtonsMetricEvent
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.steps.OnboardingStepsMetric
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.steps.OnboardingStepsMetricData
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.steps.OnboardingStepsMetricEvent
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.tutorial.OnboardingTutorialMetric
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.tutorial.OnboardingTutorialMetricData
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.tutorial.OnboardingTutorialMetricPermissions
import br.com.obnelia.pagseguro.lib.metrics.exception.MetricException
import br.com.obnelia.pagseguro.lib.metrics.extension.isInserted
import br.com.obnelia.pagseguro.lib.metrics.log.Logger
import br.com.obnelia.pagseguro.lib.metrics.type.MetricType
import kotlin.reflect.typeOf

class OnboardingRepository {

    // START - DAO
    // Resolved lazily through the global inject scope
    private val dao: OnboardingDao by lazy {
        // Resolution runs on the first use of dao, not at construction.
        val factory: InjectFactory = GlobalScope
        val type = typeOf<OnboardingDao>()
        // The anonymous FullInjectType subclass wraps the reflected type, and its type property is
        // the key passed to getInstance; the cast throws if the object returned is not an
        // OnboardingDao.
        factory.getInstance(object : FullInjectType<OnboardingDao>(type) {}.type) as OnboardingDao
    }
    // END - DAO

    fun insertMetricDataAndActivationMetricData(idMetric: String): Boolean {
        Logger.log("Inserting relationship between MetricData and ActivationMetric")
        // The value insert returns serves both as the success signal checked through isInserted
        // and as the id the link row stores.
        val idMetricData = dao.insert(MetricData(type = MetricType.OB_ACTIVATION))
        if (idMetricData.isInserted()) {
            val retMetricData = dao.insert(OnboardingActivationMetricData(
                idMetricActivationMetric = idMetric,
                idMetricData = idMetricData
            ))
            // A false result here means the MetricData row above was already written while its
            // link row was not.
            return retMetricData.isInserted()
        } else {
            Logger.log("Fail to insert MetricData on activation metric (onboarding)")
            // When the MetricData insert fails, the link insert is skipped and no row references
            // the caller's id.
            return false
        }
    }

    fun insertMetricDataAndButtonsMetricData(idMetric: String): Boolean {
        Logger.log("Inserting relationship between MetricData and ButtonsMetric")
        // Follows the same two-step order as the activation method, with OB_BUTTONS as the type
        // and OnboardingButtonsMetricData as the link row.
        val idMetricData = dao.insert(MetricData(type = MetricType.OB_BUTTONS))
        if (idMetricData.isInserted()) {
            val retMetricData = dao.insert(OnboardingButtonsMetricData(
                idMetricButtonsMetric = idMetric,
                idMetricData = idMetricData
            ))
            return retMetricData.isInserted()
        } else {
            Logger.log("Fail to insert MetricData on buttons metric (onboarding)")
            return false
        }
    }

    fun insertMetricDataAndStepsMetricData(idMetric: String): Boolean {
        Logger.log("Inserting relationship between MetricData and StepsMetric")
        // Follows the same two-step order, with OB_STEPS as the type and OnboardingStepsMetricData
        // as the link row.
        val idMetricData = dao.insert(MetricData(type = MetricType.OB_STEPS))
        if (idMetricData.isInserted()) {
            val retMetricData = dao.insert(OnboardingStepsMetricData(
                idMetricStepsMetric = idMetric,
                idMetricData = idMetricData
            ))
            return retMetricData.isInserted()
        } else {
            Logger.log("Fail to insert MetricData on steps metric (onboarding)")
            return false
        }
    }

    fun insertMetricDataAndTutorialMetricData(idMetric: String): Boolean {
        Logger.log("Inserting relationship between MetricData and TutorialMetric")
        // Follows the same two-step order, with OB_TUTORIAL as the type and
        // OnboardingTutorialMetricData as the link row.
        val idMetricData = dao.insert(MetricData(type = MetricType.OB_TUTORIAL))
        if (idMetricData.isInserted()) {
            val retMetricData = dao.insert(OnboardingTutorialMetricData(
                idMetricTutorialMetric = idMetric,
                idMetricData = idMetricData
            ))
            return retMetricData.isInserted()
        } else {
            Logger.log("Fail to insert MetricData on tutorial metric (onboarding)")
            return false
        }
    }

    @Throws(MetricException::class)
    fun insertActivationMetricsByType(metric: OnboardingActivationMetric) {
        // simpleName is null for anonymous classes, so such a metric is logged as null before the
        // when below rejects it.
        Logger.log("Inserting activation metric by type -> ${metric::class.simpleName}")
        // Both branches look alike, but the smart cast in each one makes the call resolve to the
        // DAO insert for that exact subtype.
        when (metric) {
            is OnboardingActivationStartMetric -> dao.insert(metric)
            is OnboardingActivationResultMetric -> dao.insert(metric)
            else -> throw MetricException("Metric unknown")
        }
    }

    @Throws(MetricException::class)
    fun insertButtonsMetricsByType(metric: OnboardingButtonsMetric) {
        Logger.log("Inserting buttons metric by type -> ${metric::class.simpleName}")
        // Only OnboardingButtonsMetricEvent is accepted, so any other OnboardingButtonsMetric
        // implementation ends in MetricException.
        when (metric) {
            is OnboardingButtonsMetricEvent -> dao.insert(metric)
            else -> throw MetricException("Metric unknown")
        }
    }

    @Throws(MetricException::class)
    fun insertStepsMetricsByType(metric: OnboardingStepsMetric) {
        Logger.log("Inserting steps metric by type -> ${metric::class.simpleName}")
        // Only OnboardingStepsMetricEvent is accepted, so any other OnboardingStepsMetric
        // implementation ends in MetricException.
        when (metric) {
            is OnboardingStepsMetricEvent -> dao.insert(metric)
            else -> throw MetricException("Metric unknown")
        }
    }

    @Throws(MetricException::class)
    fun insertTutorialMetricsByType(metric: OnboardingTutorialMetric) {
        Logger.log("Inserting tutorial metric by type -> ${metric::class.simpleName}")
        // Only OnboardingTutorialMetricPermissions is accepted, so any other
        // OnboardingTutorialMetric implementation ends in MetricException.
        when (metric) {
            is OnboardingTutorialMetricPermissions -> dao.insert(metric)
            else -> throw MetricException("Metric unknown")
        }
    }

    companion object {
        /**
         * The getter runs on every read, so two reads of instance give two separate repositories,
         * each resolving its own dao on first use.
         */
        val instance: OnboardingRepository
            get() = OnboardingRepository()
    }
}
