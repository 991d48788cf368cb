/*
 * Receives PlugPag metrics and stores each one through a repository, choosing one of four insert
 * paths by the metric's concrete type. Every path follows the same order: an optional clear of the
 * unique id kept for that metric class, fetching or creating that id through the base class,
 * writing it onto the metric, the type-specific repository insert, and an optional clear
 * afterwards. The repository is resolved from the global injection scope on first use. The unique
 * ids are managed by the base class and keyed by the metric's class, so metrics of one class share
 * an id until it is cleared.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpag

import br.com.obnelia.pagseguro.lib.inject.factory.InjectFactory
import br.com.obnelia.pagseguro.lib.inject.global.GlobalScope
import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.metrics.api.common.BaseWithUniqueIdMetricAPI
import br.com.obnelia.pagseguro.lib.metrics.api.common.IMetricAPI
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.IPlugPagMetric
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.manualactivation.ManualActivationMetric
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.pagbankactivation.PagBankActivationMetric
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivation.TechActivationMetric
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivationprint.TechActivationPrintMetric
import br.com.obnelia.pagseguro.lib.metrics.exception.MetricException
import br.com.obnelia.pagseguro.lib.metrics.log.Logger
import kotlinx.coroutines.CoroutineScope
import kotlin.reflect.KType
import kotlin.reflect.typeOf

/**
 * API Responsável por gravar os dados das métricas de PlugPag.
 * */
@Suppress("unused")
class PlugPagMetricAPI : BaseWithUniqueIdMetricAPI<IPlugPagMetric> {

    // Repositório obtido do escopo global de injeção na primeira utilização.
    private val repository: PlugPagRepository by lazy {
        // The anonymous FullInjectType subclass carries the full KType of PlugPagRepository to the
        // factory; if the returned instance is not a PlugPagRepository, the cast throws
        // ClassCastException on first access.
        val factory: InjectFactory = GlobalScope
        val type: KType = typeOf<PlugPagRepository>()
        factory.getInstance(object : FullInjectType<PlugPagRepository>(type) {}.type) as PlugPagRepository
    }

    constructor() : super()

    constructor(scope: CoroutineScope) : super(scope)

    companion object {
        /**
         * Método necessário para ser utilizada por clientes.
         * */
        fun getInstance(): IMetricAPI<IPlugPagMetric> {
            // Every call builds a new instance through the no-argument constructor, each with its
            // own lazily resolved repository.
            return PlugPagMetricAPI()
        }
    }

    @Throws(MetricException::class)
    internal override suspend fun onMetricReceived(metric: IPlugPagMetric) {
        Logger.log("Metric received -> ${metric::class.simpleName}")
        // The `is` checks smart-cast the metric for each insert call; any IPlugPagMetric outside
        // these four types ends in MetricException.
        when (metric) {
            is TechActivationMetric -> {
                insertTechActivationMetric(metric)
            }
            is TechActivationPrintMetric -> {
                insertTechActivationPrintMetric(metric)
            }
            is PagBankActivationMetric -> {
                insertPagBankActivationMetric(metric)
            }
            is ManualActivationMetric -> {
                insertManualActivationMetric(metric)
            }
            else -> {
                throw MetricException("Invalid PlugPagMetric")
            }
        }
    }

    /**
     * Determina as ações que deve ocorrer com o [metric] da métrica e salva-a no modelo apropriado [TechActivationMetricData].
     * */
    @Throws(MetricException::class)
    internal fun insertTechActivationMetric(metric: TechActivationMetric) {
        // The clear-before check runs ahead of the id lookup, so it affects the id this very
        // metric receives; the clear-after check only affects later metrics of the same class.
        if (metric.shouldClearUniqueIdBefore()) {
            Logger.log("Clearing unique id before handle metric.")
            clearUniqueID(TechActivationMetric::class)
        }

        // The repository function is passed as a reference, not called here; the base class
        // decides whether to invoke it when it has to create the id.
        metric.idTechActivation =
            createOrGetUniqueID(TechActivationMetric::class, repository::insertMetricDataAndTechActivationMetricData)

        // Must follow the id assignment so the stored row carries idTechActivation.
        repository.insertTechActivationByType(metric)

        if (metric.shouldClearUniqueIdAfter()) {
            Logger.log("Clearing unique id after handle metric.")
            clearUniqueID(TechActivationMetric::class)
        }
    }

    /**
     * Determina as ações que deve ocorrer com o [metric] da métrica e salva-a no modelo apropriado [PagBankActivationMetricData].
     * */
    @Throws(MetricException::class)
    internal fun insertPagBankActivationMetric(metric: PagBankActivationMetric) {
        if (metric.shouldClearUniqueIdBefore()) {
            Logger.log("Clearing unique id before handle metric.")
            clearUniqueID(PagBankActivationMetric::class)
        }

        // Same pattern as the tech activation path, but the id goes into idActivation and creation
        // uses the PagBank-specific repository function.
        metric.idActivation =
            createOrGetUniqueID(PagBankActivationMetric::class, repository::insertMetricDataAndPagBankActivationMetricData)

        // Runs after idActivation is set, so the insert sees the shared id.
        repository.insertPagBankActivationByType(metric)

        if (metric.shouldClearUniqueIdAfter()) {
            Logger.log("Clearing unique id after handle metric.")
            clearUniqueID(PagBankActivationMetric::class)
        }
    }

    /**
     * Determina as ações que deve ocorrer com o [metric] da métrica e salva-a no modelo apropriado [ManualActivationMetricData].
     * */
    @Throws(MetricException::class)
    internal fun insertManualActivationMetric(metric: ManualActivationMetric) {
        if (metric.shouldClearUniqueIdBefore()) {
            Logger.log("Clearing unique id before handle metric.")
            clearUniqueID(ManualActivationMetric::class)
        }

        // ManualActivationMetric also uses idActivation, but its id is kept under its own class
        // key, separate from the PagBank one.
        metric.idActivation =
            createOrGetUniqueID(ManualActivationMetric::class, repository::insertMetricDataAndManualActivationMetricData)

        repository.insertManualActivationByType(metric)

        if (metric.shouldClearUniqueIdAfter()) {
            Logger.log("Clearing unique id after handle metric.")
            clearUniqueID(ManualActivationMetric::class)
        }
    }
    /**
     * Determina as ações que deve ocorrer com o [metric] da métrica e salva-a no modelo apropriado [TechActivationPrintMetricData].
     * */
    @Throws(MetricException::class)
    internal fun insertTechActivationPrintMetric(metric: TechActivationPrintMetric) {
        if (metric.shouldClearUniqueIdBefore()) {
            Logger.log("Clearing unique id before handle metric.")
            clearUniqueID(TechActivationPrintMetric::class)
        }

        // The print metric keeps its id under TechActivationPrintMetric, independent of the id
        // held for TechActivationMetric.
        metric.idTechActivationPrint =
            createOrGetUniqueID(TechActivationPrintMetric::class, repository::insertMetricDataAndTechActivationPrintMetricData)

        repository.insertTechActivationPrintByType(metric)

        // Clearing here means the next print metric gets an id created anew rather than this one.
        if (metric.shouldClearUniqueIdAfter()) {
            Logger.log("Clearing unique id after handle metric.")
            clearUniqueID(TechActivationPrintMetric::class)
        }
    }

}
