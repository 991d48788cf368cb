package br.com.obnelia.pagseguro.lib.metrics.api.plugpag.dto

import br.com.obnelia.pagseguro.lib.metrics.api.common.dto.BaseMetricDataDto
import br.com.obnelia.pagseguro.lib.metrics.event.MetricEvent
import br.com.obnelia.pagseguro.lib.metrics.type.MetricType

/**
 * @param applicationCode Nome/código da aplicação que está consumindo a PlugPag
 * @param errorCode Código de erro na ativação
 * @param commType Tipo de comunicação atual
 * @param dateTime Data e hora da ativação.
 * @param errorMessage Mensagem identificada para um erro nessa ativação
 * @param metricType Tipo de métrica coletada
 * @param ppsVersion Versão PPS utilizada na ativação
 * @param operatorName Nome da operadora do chip.
 * @param result Resultado da ativação
 * @param serialNumber Número Serial do terminal.
 * @param serviceOrderNumber Número de ordem de serviço.
 * @param simCard Chip utilizado para comunicação.
 * @param technicianName Nome do técnico.
 * @param timeMetricResult Hora em que é gerada a métrica baseada no evento
 * que monitora o resultado
 * @param timeMetricStart  Hora em que é gerada a métrica baseada no evento
 * que monitora o início do fluxo de ativação
 * @param userProfileSaved Indica se o userProfile foi salvo.
 * @param rollMeterDateSaved Indica se o rollMeterDate foi salvo.
 * @param poolingCounter Número de tentativas até se obter
 * o final do processo de ativação
 * @param idMetric Id interno da métrica.
 * @param sendToNewRelic Envia a métrica para o NewRelic
 * @param sendToFirebase Envia a métrica para o Firebase
 * @param embedStepMetrics Métricas avulsas de cada etapa de uma ativação.
 * Elas estão aglutinadas dentro dessa métrica mas encaminhadas para o
 * Firebase como métricas avulsas.
 * @param metricTime Tempo da métrica.
 * @param idTechActivation id da ativação ao qual a métrica está associada
 * @param techActivationTimeStartToResult Tempo levado desde o início da ativação
 * até a obtenção do resultado.
 */
data class TechActivationMetricDto(
        override val idMetric : Long,
        val metricType : MetricType?,
        override val sendToNewRelic : Boolean,
        override val sendToFirebase : Boolean,
        val metricTime : Long?,
        val idTechActivation : String,
        val applicationCode : String?,
        val serialNumber : String?,
        val timeMetricStart : Long?,
        val simCard : String?,
        val commType : String?,
        val operatorName : String?,
        val technicianName : String?,
        val serviceOrderNumber : String?,
        val dateTime : String?,
        val result : Int?,
        val errorCode : String?,
        val errorMessage : String?,
        val timeMetricResult : Long?,
        val userProfileSaved : Boolean?,
        val rollMeterDateSaved : Boolean?,
        val poolingCounter : Int?,
        val ppsVersion : String?,
        val techActivationTimeStartToResult : Long?,
        val embedStepMetrics : List<EmbedStepMetric>)
    : BaseMetricDataDto() {

    companion object {
        /**
         * Category name of the single merged New Relic event. The constants below name the
         * separate Firebase events.
         */
        const val EVENT_NAME_TECH_ACTIVATION = "TECH_ACTIVATION_METRIC"

        const val EVENT_NAME_TECH_ACTIVATION_START = "TECH_ACTIVATION_START"
        const val EVENT_NAME_TECH_ACTIVATION_STEP = "TECH_ACTIVATION_STEP"
        const val EVENT_NAME_TECH_ACTIVATION_RESULT = "TECH_ACTIVATION_RESULT"
        const val EVENT_NAME_TECH_ACTIVATION_USER_PROFILE = "TECH_ACTIVATION_USER_PROFILE"
        const val EVENT_NAME_TECH_ACTIVATION_ROLL_METER_DATE =
                "TECH_ACTIVATION_ROLL_METER_DATE"
        const val EVENT_NAME_TECH_ACTIVATION_POOLING_COUNTER =
                "TECH_ACTIVATION_POOLING_COUNTER"
        const val EVENT_NAME_TECH_ACTIVATION_TIME = "TECH_ACTIVATION_RESULT_TIME"
    }

    /**
     * Métricas avulsas de cada etapa de uma ativação. Elas estão aglutinadas dentro da
     * TechActivationMetricDto mas encaminhadas para o Firebase como métricas avulsas.
     *
     * @param idStepMetric Id interno da métrica da etapa.
     * @param idTechActivation Id da ativação para qual a etapa está associada.
     * @param techActivationStep Nome da etapa a ser registrada a métrica
     * @param timeMetricStep Momento de ativação da etapa
     */
    class EmbedStepMetric(
            private val idStepMetric : Long,
            private val idTechActivation : String,
            private val techActivationStep : String?,
            private val timeMetricStep : Long?) {

        /**
         * Uses the same ID_TECH_ACTIVATION key as createMap, so step events join with the other
         * events of the activation. Nulls stay as entries.
         */
        fun attributes() : Map<String, Any?> {
            return mapOf(
                    "ID_TECH_ACTIVATION" to idTechActivation,
                    "TECH_ACTIVATION_STEP" to techActivationStep,
                    "Time" to timeMetricStep)
        }
    }

    override fun generateNewRelicMetricEvents() : List<MetricEvent> {
        val categoryEventNewRelic = EVENT_NAME_TECH_ACTIVATION
        // Later maps overwrite earlier keys. Both the start and result maps set "Time", so the
        // merged event keeps timeMetricResult, not timeMetricStart. ID_TECH_ACTIVATION repeats
        // with the same value each time. Reordering these calls changes which "Time" survives.
        val attributes = buildMap<String, Any?> {
            putAll(attributesOfStart())
            putAll(attributesOfMetricResult())
            putAll(attributesOfMetricUserProfile())
            putAll(attributesOfMetricRollMeterDate())
            putAll(attributesOfMetricPoolingCounter())
            putAll(attributesOfTechActivationTime())
        }

        // New Relic gets a single event with every attribute merged. Firebase gets the same data
        // split into separate events.
        return listOf(MetricEvent(categoryEventNewRelic, attributes))
    }

    /**
     * Always emits 6 fixed events plus one per embedded step, so 3 steps give 9 events and an
     * empty list gives 6. Start comes first, then the steps, then result and the monitors.
     */
    override fun generateFirebaseMetricEvents() : List<MetricEvent> {

        val events = mutableListOf<MetricEvent>()

        // Métrica de início da ativação
        val metricStart = MetricEvent(EVENT_NAME_TECH_ACTIVATION_START,
                attributesOfStart())
        events.add(metricStart)

        // Métricas avulsas de cada etapa da ativação contida nessa métrica
        val stepsMetrics = embedStepMetrics.map {
            // Each step keeps its own "Time" and activation id, so steps stay separate events
            // instead of overwriting each other in one map.
            MetricEvent(EVENT_NAME_TECH_ACTIVATION_STEP, it.attributes())
        }
        events.addAll(stepsMetrics)

        // Métricas de resultado da ativação
        val metricResult = MetricEvent(EVENT_NAME_TECH_ACTIVATION_RESULT,
                attributesOfMetricResult())
        events.add(metricResult)

        // Monitor UserProfileSaved
        val metricUserProfile = MetricEvent(
                EVENT_NAME_TECH_ACTIVATION_USER_PROFILE,
                attributesOfMetricUserProfile())
        events.add(metricUserProfile)

        // Monitor rollMeterDateSaved
        val metricRollMeterDate = MetricEvent(
                EVENT_NAME_TECH_ACTIVATION_ROLL_METER_DATE,
                attributesOfMetricRollMeterDate())
        events.add(metricRollMeterDate)

        // Monitor poolingCounter
        val metricPoolingCounter = MetricEvent(
                EVENT_NAME_TECH_ACTIVATION_POOLING_COUNTER,
                attributesOfMetricPoolingCounter())
        events.add(metricPoolingCounter)

        // Métrica relacionada ao tempo do processo de ativação
        val metricTimeResult = MetricEvent(EVENT_NAME_TECH_ACTIVATION_TIME,
                attributesOfTechActivationTime())
        events.add(metricTimeResult)

        // Returns a read-only copy, so callers cannot modify the builder list.
        return events.toList()
    }

    /**
     * "Time" here is the start time. In the merged New Relic map it is overwritten by the result
     * time.
     */
    internal fun attributesOfStart() = createMap(
            "TECH_ACTIVATION_APPLICATION_CODE" to applicationCode,
            "TECH_ACTIVATION_TERMINAL_SERIAL_NUMBER" to serialNumber,
            "Time" to timeMetricStart)

    internal fun attributesOfMetricResult() = createMap(
            "TECH_ACTIVATION_SIM_CARD" to simCard,
            "TECH_ACTIVATION_COMM_TYPE" to commType,
            "TECH_ACTIVATION_OPERATOR_NAME" to operatorName,
            "TECH_ACTIVATION_TECHNICIAN_NAME" to technicianName,
            "TECH_ACTIVATION_SERVICE_ORDER_NUMBER" to serviceOrderNumber,
            "TECH_ACTIVATION_DATE_TIME" to dateTime,
            "TECH_ACTIVATION_RESULT" to result,
            "TECH_ACTIVATION_ERROR_CODE" to errorCode,
            "TECH_ACTIVATION_ERROR_MESSAGE" to errorMessage,
            "TECH_ACTIVATION_PPS_VERSION" to ppsVersion,
            "Time" to timeMetricResult)

    internal fun attributesOfMetricUserProfile() = createMap(
            "TECH_ACTIVATION_USER_PROFILE_SAVED" to userProfileSaved)

    internal fun attributesOfMetricRollMeterDate() = createMap(
            "TECH_ACTIVATION_ROLL_METER_DATE_SAVED" to rollMeterDateSaved)

    internal fun attributesOfMetricPoolingCounter() = createMap(
            "TECH_ACTIVATION_POLLING_COUNTER" to poolingCounter)

    /**
     * Only forwards the stored timestamps and duration. Nothing is computed here, so the three
     * values are reported exactly as the caller supplied them.
     */
    internal fun attributesOfTechActivationTime() = createMap(
            "TECH_ACTIVATION_TIME_METRIC_START" to timeMetricStart,
            "TECH_ACTIVATION_TIME_METRIC_RESULT" to timeMetricResult,
            "TECH_ACTIVATION_TIME_START_TO_RESULT"
            to techActivationTimeStartToResult)

    /**
     * Adiciona um parâmetro de ID ativação para fazer relação das métricas, depois
     * retorna o mapa com os valores passados.
     * @param values campos e valores a serem colocados no Mapa
     * @return Mapa com valores para ser inserido nos eventos de métricas.
     */
    internal fun createMap(vararg values : Pair<String, Any?>)
            : Map<String, Any?> {
        // The activation id goes in first so every event map can be linked to one activation. An
        // entry in values with the same key would replace it. buildMap keeps insertion order, and
        // null values are kept as entries rather than dropped.
        return buildMap {
            put("ID_TECH_ACTIVATION", idTechActivation)
            putAll(values)
        }
    }
}
