package br.com.obnelia.pagseguro.lib.metrics.api.onboarding

import br.com.obnelia.pagseguro.lib.inject.global.GlobalScope
import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.metrics.api.common.BaseWithUniqueIdMetricAPI
import br.com.obnelia.pagseguro.lib.metrics.api.common.IMetricAPI
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.IOnboardingMetric
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.activation.OnboardingActivationMetric
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.buttons.OnboardingButtonsMetric
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.steps.OnboardingStepsMetric
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.tutorial.OnboardingTutorialMetric
import br.com.obnelia.pagseguro.lib.metrics.exception.MetricException
import br.com.obnelia.pagseguro.lib.metrics.log.Logger

import kotlin.reflect.typeOf

import kotlinx.coroutines.CoroutineScope

/**
 * Metric API that stores onboarding metrics on the device.
 *
 * Basically there is a function that treats the metric received by its type and insert
 * the data in the database.
 */

class OnboardingMetricAPI : BaseWithUniqueIdMetricAPI<IOnboardingMetric> {
    /**
     * Dependency injection for the repository of the [OnboardingMetricAPI] API
     */
    private val repository: OnboardingRepository by lazy {
        // Resolved on first use, so the repository must be registered in GlobalScope before the
        // first metric arrives.
        GlobalScope.getInstance(
            object : FullInjectType<OnboardingRepository>(typeOf<OnboardingRepository>()) {}.type
        )
    }

    /**
     * Default constructor for the API
     */
    constructor() : super()

    /**
     * Secondary constructor to inject a specific scope
     */
    constructor(scope: CoroutineScope) : super(scope)

    /**
     * Function that handles the specific metrics received on the channel
     */
    override suspend fun onMetricReceived(metric: IOnboardingMetric) {
        Logger.log("Metric received -> ${metric::class.simpleName}")
        // Each subtype has its own id slot. Any other subtype throws MetricException.
        when (metric) {
            is OnboardingActivationMetric -> insertActivationMetric(metric)
            is OnboardingButtonsMetric -> insertButtonsMetric(metric)
            is OnboardingStepsMetric -> insertStepsMetric(metric)
            is OnboardingTutorialMetric -> insertTutorialMetric(metric)
            else -> throw MetricException("Invalid OnboardingMetric")
        }
    }

    /**
     * Method that executes a set of actions to insert a [OnboardingActivationMetric]
     */
    internal fun insertActivationMetric(metric: OnboardingActivationMetric) = metric.run {
        // Clearing first forces a new id, so this metric starts a new group instead of joining the
        // previous one.
        if (shouldClearUniqueIdBefore()) {
            Logger.log("Clearing unique id before handle metric.")
            clearUniqueID(OnboardingActivationMetric::class)
        }
        // The parent metric data row is inserted through the callback only when a new id is
        // generated. Metrics that reuse the id skip that insert. The id is set on the metric
        // before the type-specific insert below.
        idActivationCommand = createOrGetUniqueID(
            OnboardingActivationMetric::class,
            repository::insertMetricDataAndActivationMetricData
        )

        repository.insertActivationMetricsByType(metric)

        // Clearing afterwards gives the next metric of this class a new id, even if that metric
        // does not ask to clear before.
        if (shouldClearUniqueIdAfter()) {
            Logger.log("Clearing unique id after handle metric.")
            clearUniqueID(OnboardingActivationMetric::class)
        }
    }

    /**
     * Method that executes a set of actions to insert a [OnboardingButtonsMetric]
     */
    internal fun insertButtonsMetric(metric: OnboardingButtonsMetric) = metric.run {
        // Same sequence as the activation metric, keyed by the buttons class.
        if (shouldClearUniqueIdBefore()) {
            Logger.log("Clearing unique id before handle metric.")
            clearUniqueID(OnboardingButtonsMetric::class)
        }
        idButtonsCommand = createOrGetUniqueID(
            OnboardingButtonsMetric::class,
            repository::insertMetricDataAndButtonsMetricData
        )

        repository.insertButtonsMetricsByType(metric)

        if (shouldClearUniqueIdAfter()) {
            Logger.log("Clearing unique id after handle metric.")
            clearUniqueID(OnboardingButtonsMetric::class)
        }
    }

    /**
     * Method that executes a set of actions to insert a [OnboardingStepsMetric]
     */
    internal fun insertStepsMetric(metric: OnboardingStepsMetric) = metric.run {
        if (shouldClearUniqueIdBefore()) {
            Logger.log("Clearing unique id before handle metric.")
            clearUniqueID(OnboardingStepsMetric::class)
        }
        // Ids are tracked per class, so steps metrics never reuse an activation or buttons id.
        idStepsCommand = createOrGetUniqueID(
            OnboardingStepsMetric::class,
            repository::insertMetricDataAndStepsMetricData
        )

        repository.insertStepsMetricsByType(metric)

        if (shouldClearUniqueIdAfter()) {
            Logger.log("Clearing unique id after handle metric.")
            clearUniqueID(OnboardingStepsMetric::class)
        }
    }

    /**
     * Method that executes a set of actions to insert a [OnboardingTutorialMetric]
     */
    internal fun insertTutorialMetric(metric: OnboardingTutorialMetric) = metric.run {
        if (shouldClearUniqueIdBefore()) {
            Logger.log("Clearing unique id before handle metric.")
            clearUniqueID(OnboardingTutorialMetric::class)
        }
        idTutorialCommand = createOrGetUniqueID(
            OnboardingTutorialMetric::class,
            repository::insertMetricDataAndTutorialMetricData
        )

        repository.insertTutorialMetricsByType(metric)

        if (shouldClearUniqueIdAfter()) {
            Logger.log("Clearing unique id after handle metric.")
            clearUniqueID(OnboardingTutorialMetric::class)
        }
    }

    companion object {
        /**
         * Method that returns the Onboarding Metric API implementation for the SDK level to
         * handle the [IOnboardingMetric].
         */
        fun getInstance(): IMetricAPI<IOnboardingMetric> {
            // Each call returns a new instance with an empty id map, so ids are not shared between
            // instances.
            return OnboardingMetricAPI()
        }
    }
}
