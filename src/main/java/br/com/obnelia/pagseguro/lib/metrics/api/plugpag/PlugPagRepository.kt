/*
 * Stores PlugPag activation metrics through a PlugPagDao fetched by type from the global injection
 * scope. The insertMetricDataAnd… methods store a MetricData row tagged with a MetricType. They
 * then store a link row that pairs a caller-supplied activation id with the id that insert
 * returned, and report overall success as a Boolean. The insert…ByType methods take one event of a
 * metric family and choose the DAO insert overload from its runtime subtype. They throw
 * MetricException for a subtype they do not list. Each instance holds only its lazily resolved
 * DAO, and getInstance builds a fresh instance on every call.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpag

import br.com.obnelia.pagseguro.lib.inject.global.GlobalScope
import br.com.obnelia.pagseguro.lib.metrics.api.common.data.MetricData
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.dao.PlugPagDao
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.manualactivation.ManualActivationMetric
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.manualactivation.ManualActivationMetricData
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.manualactivation.ManualActivationMetricProductInitialization
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.manualactivation.ManualActivationMetricResult
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.manualactivation.ManualActivationMetricRollMeterDate
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.manualactivation.ManualActivationMetricStart
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.manualactivation.ManualActivationMetricStep
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.manualactivation.ManualActivationMetricUserProfile
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.pagbankactivation.PagBankActivationMetric
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.pagbankactivation.PagBankActivationMetricData
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.pagbankactivation.PagBankActivationMetricPoolingCounter
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.pagbankactivation.PagBankActivationMetricResult
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.pagbankactivation.PagBankActivationMetricRollMeterDate
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.pagbankactivation.PagBankActivationMetricStart
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.pagbankactivation.PagBankActivationMetricStep
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.pagbankactivation.PagBankActivationMetricUserProfile
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivation.TechActivationMetric
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivation.TechActivationMetricData
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivation.TechActivationMetricPoolingCounter
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivation.TechActivationMetricResult
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivation.TechActivationMetricRollMeterDate
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivation.TechActivationMetricStart
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivation.TechActivationMetricStep
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivation.TechActivationMetricUserProfile
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivationprint.TechActivationPrintMetric
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivationprint.TechActivationPrintMetricData
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivationprint.TechActivationPrintMetricResult
import br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data.techactivationprint.TechActivationPrintMetricStart
import br.com.obnelia.pagseguro.lib.metrics.exception.MetricException
import br.com.obnelia.pagseguro.lib.metrics.extension.isInserted
import br.com.obnelia.pagseguro.lib.metrics.log.Logger
import br.com.obnelia.pagseguro.lib.metrics.type.MetricType
import kotlin.reflect.typeOf

class PlugPagRepository {

    // Resolved from the global injection scope on first use
    private val dao by lazy {
        // The typeOf token is wrapped in PlugPagDaoInjectType and its type is passed to
        // GlobalScope. The cast throws on first access if the scope returns anything that is not a
        // PlugPagDao. by lazy's default synchronized mode resolves the DAO only once per instance,
        // even under concurrent first calls.
        GlobalScope.getInstance(PlugPagDaoInjectType(typeOf<PlugPagDao>()).type) as PlugPagDao
    }

    // region MetricData
    //---------------------------------------------------------------------------------------------

    fun insertMetricDataAndTechActivationMetricData(idTechActivation: String): Boolean {
        // Logged before either insert, so the message appears even when both inserts fail.
        Logger.log("Inserting relationship between MetricData and TechActivation (PP)")

        // The parent row must go in first because the id it returns is the value the link row is
        // built with. isInserted is the only test of whether that id stands for a stored row.
        val insertId = dao.insert(
            MetricData(type = MetricType.PP_TECH_ACTIVATION)
        )

        // True only when both inserts succeed, because the result is the link insert's own
        // isInserted outcome. For example, if the parent insert succeeds and the link insert does
        // not, the method returns false and logs nothing beyond the opening message.
        return if (insertId.isInserted()) {
            dao
                .insert(TechActivationMetricData(idTechActivation, insertId))
                .isInserted()
        } else {
            Logger.log("Fail to insert MetricData on tech activation metric (PP)")
            // Returning false before building the link row means no link is ever written with an
            // id that failed the isInserted check.
            false
        }
    }

    /**
     * Uses the same parent-first steps as the tech activation method. Here the parent is tagged
     * PP_PAGBANK_ACTIVATION and the link is PagBankActivationMetricData(idActivation, insertId).
     */
    fun insertMetricDataAndPagBankActivationMetricData(idActivation: String): Boolean {
        Logger.log("Inserting relationship between MetricData and PagBankActivation (PP)")

        val insertId = dao.insert(
            MetricData(type = MetricType.PP_PAGBANK_ACTIVATION)
        )

        return if (insertId.isInserted()) {
            dao
                .insert(PagBankActivationMetricData(idActivation, insertId))
                .isInserted()
        } else {
            Logger.log("Fail to insert MetricData on PagBank activation metric (PP)")
            false
        }
    }

    /**
     * Uses the same parent-first steps, with the parent tagged PP_MANUAL_ACTIVATION and the link
     * built as ManualActivationMetricData(idActivation, insertId).
     */
    fun insertMetricDataAndManualActivationMetricData(idActivation: String): Boolean {
        Logger.log("Inserting relationship between MetricData and ManualActivation (PP)")

        val insertId = dao.insert(
            MetricData(type = MetricType.PP_MANUAL_ACTIVATION)
        )

        return if (insertId.isInserted()) {
            dao
                .insert(ManualActivationMetricData(idActivation, insertId))
                .isInserted()
        } else {
            Logger.log("Fail to insert MetricData on manual activation metric (PP)")
            false
        }
    }

    // endregion

    // region TechActivation
    //---------------------------------------------------------------------------------------------

    @Throws(MetricException::class)
    fun insertTechActivationByType(metric: TechActivationMetric) {
        // simpleName is read from the runtime class, so the log names the concrete subtype, or
        // shows null for an anonymous object.
        Logger.log("Inserting tech activation metric by type -> ${metric::class.simpleName}")

        // Each branch smart-casts metric, so it has the concrete subtype and the matching DAO
        // insert overload is chosen at compile time. Branches are tried top to bottom and the
        // first match wins. The value insert returns is discarded, so a caller only learns of a
        // problem through the MetricException. Any TechActivationMetric subtype missing from this
        // list ends in the else branch and is never stored, so a new subtype needs its own branch.
        when (metric) {
            is TechActivationMetricStart -> metric.let {
                dao.insert(it)
            }
            is TechActivationMetricStep -> metric.let {
                dao.insert(it)
            }
            is TechActivationMetricResult -> metric.let {
                dao.insert(it)
            }
            is TechActivationMetricUserProfile -> metric.let {
                dao.insert(it)
            }
            is TechActivationMetricRollMeterDate -> metric.let {
                dao.insert(it)
            }
            is TechActivationMetricPoolingCounter -> metric.let {
                dao.insert(it)
            }
            else -> throw MetricException("Metric unknown")
        }
    }

    // endregion

    // region PagBankActivation
    //---------------------------------------------------------------------------------------------

    @Throws(MetricException::class)
    fun insertPagBankActivationByType(metric: PagBankActivationMetric) {
        // Dispatches over the same six event kinds as the tech activation method. An unlisted
        // subtype throws MetricException with the message Unknown metric.
        Logger.log("Inserting PagBank activation metric by type -> ${metric::class.simpleName}")

        when (metric) {
            is PagBankActivationMetricStart -> metric.let {
                dao.insert(it)
            }
            is PagBankActivationMetricStep -> metric.let {
                dao.insert(it)
            }
            is PagBankActivationMetricResult -> metric.let {
                dao.insert(it)
            }
            is PagBankActivationMetricUserProfile -> metric.let {
                dao.insert(it)
            }
            is PagBankActivationMetricRollMeterDate -> metric.let {
                dao.insert(it)
            }
            is PagBankActivationMetricPoolingCounter -> metric.let {
                dao.insert(it)
            }
            else -> throw MetricException("Unknown metric")
        }
    }

    // endregion

    // region ManualActivation
    //---------------------------------------------------------------------------------------------

    @Throws(MetricException::class)
    fun insertManualActivationByType(metric: ManualActivationMetric) {
        Logger.log("Inserting manual activation metric by type -> ${metric::class.simpleName}")

        // This family handles ProductInitialization where the tech and PagBank families handle
        // PoolingCounter. A PoolingCounter-style or any other unlisted subtype reaches the
        // throwing branch.
        when (metric) {
            is ManualActivationMetricStart -> metric.let {
                dao.insert(it)
            }
            is ManualActivationMetricStep -> metric.let {
                dao.insert(it)
            }
            is ManualActivationMetricResult -> metric.let {
                dao.insert(it)
            }
            is ManualActivationMetricUserProfile -> metric.let {
                dao.insert(it)
            }
            is ManualActivationMetricRollMeterDate -> metric.let {
                dao.insert(it)
            }
            is ManualActivationMetricProductInitialization -> metric.let {
                dao.insert(it)
            }
            else -> throw MetricException("Unknown metric")
        }
    }

    // endregion

    // region TechActivationPrint
    //---------------------------------------------------------------------------------------------

    fun insertMetricDataAndTechActivationPrintMetricData(idTechActivationPrint: String): Boolean {
        // Logged first, as in the other link methods, so it shows even when the MetricData insert
        // fails.
        Logger.log("Inserting relationship between MetricData and TechActivationPrint (PP)")

        // The parent is tagged PP_TECH_ACTIVATION_PRINT, and the link row is
        // TechActivationPrintMetricData. The same parent-first order and false-on-failure handling
        // apply.
        val insertId = dao.insert(
            MetricData(type = MetricType.PP_TECH_ACTIVATION_PRINT)
        )

        return if (insertId.isInserted()) {
            dao
                .insert(TechActivationPrintMetricData(idTechActivationPrint, insertId))
                .isInserted()
        } else {
            Logger.log("Fail to insert MetricData on tech activation print metric (PP)")
            false
        }
    }

    /**
     * The print family handles only Start and Result events. Every other TechActivationPrintMetric
     * subtype throws MetricException with the message Metric unknown. The insert result is
     * discarded, as in the other ByType methods.
     */
    @Throws(MetricException::class)
    fun insertTechActivationPrintByType(metric: TechActivationPrintMetric) {
        Logger.log("Inserting tech activation print metric by type -> ${metric::class.simpleName}")

        when (metric) {
            is TechActivationPrintMetricStart -> metric.let {
                dao.insert(it)
            }
            is TechActivationPrintMetricResult -> metric.let {
                dao.insert(it)
            }
            else -> throw MetricException("Metric unknown")
        }
    }

    // endregion

    companion object {
        /**
         * Returns a new repository on every call rather than a shared one. Each returned instance
         * therefore does its own GlobalScope lookup on its first DAO access.
         */
        fun getInstance(): PlugPagRepository {
            return PlugPagRepository()
        }
    }
}
