/*
 * Stores onboarding metrics for four flows (activation, buttons, steps and tutorial) through
 * generated query groups, and reads back the rows still to be sent as DTOs. For each flow, a link
 * row pairing a command id with a metric id is written first and its row id is returned. Detail
 * rows that carry the same command id are written through the other insert overloads. The
 * selectAll methods run each flow's "to send" query and map every row to a DTO, field by field.
 * Link inserts and reads turn any failure into -1 or an empty list; detail inserts let exceptions
 * reach the caller.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.onboarding.dao

import br.com.obnelia.pagseguro.lib.metrics.api.common.dao.MetricDataDao
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.activation.OnboardingActivationMetricData
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.activation.OnboardingActivationResultMetric
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.activation.OnboardingActivationStartMetric
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.buttons.OnboardingButtonsMetricData
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.buttons.OnboardingButtonsMetricEvent
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.steps.OnboardingStepsMetricData
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.steps.OnboardingStepsMetricEvent
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.tutorial.OnboardingTutorialMetricData
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.data.tutorial.OnboardingTutorialMetricPermissions
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.dto.activation.OnboardingActivationMetricDto
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.dto.buttons.OnboardingButtonsMetricDto
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.dto.steps.OnboardingStepsMetricDto
import br.com.obnelia.pagseguro.lib.metrics.api.onboarding.dto.tutorial.OnboardingTutorialMetricDto
import br.com.obnelia.pagseguro.lib.metrics.database.internal.EventMetricDatabase
import br.com.obnelia.pagseguro.lib.metrics.database.internal.OnboardingActivationQueries
import br.com.obnelia.pagseguro.lib.metrics.database.internal.OnboardingButtonsQueries
import br.com.obnelia.pagseguro.lib.metrics.database.internal.OnboardingStepsQueries
import br.com.obnelia.pagseguro.lib.metrics.database.internal.OnboardingTutorialQueries
import br.com.obnelia.pagseguro.lib.metrics.database.internal.SelectActivationMetricToSend
import br.com.obnelia.pagseguro.lib.metrics.database.internal.SelectButtonsMetricToSend
import br.com.obnelia.pagseguro.lib.metrics.database.internal.SelectStepsMetricToSend
import br.com.obnelia.pagseguro.lib.metrics.database.internal.SelectTutorialMetricToSend

/**
 * Holds its own references to the four query groups and passes the same database to MetricDataDao.
 */
internal class OnboardingDao(database: EventMetricDatabase) : MetricDataDao(database) {
    /**
     * The query groups are read once at construction, so each DAO instance stays bound to the
     * database it was given.
     */
    private val activationQueries: OnboardingActivationQueries = database.onboardingActivationQueries
    private val buttonsQueries: OnboardingButtonsQueries = database.onboardingButtonsQueries
    private val stepsQueries: OnboardingStepsQueries = database.onboardingStepsQueries
    private val tutorialQueries: OnboardingTutorialQueries = database.onboardingTutorialQueries

    // Returns the new row id, or -1 when the insert fails.
    fun insert(metric: OnboardingActivationMetricData): Long = kotlin.runCatching {
        // The insert and the last-row-id read share one transaction, so the id returned is the one
        // this insert produced. If either statement throws, the transaction is rolled back and
        // runCatching turns the exception into -1.
        activationQueries.transactionWithResult {
            activationQueries.insertActivationMetricData(
                metric.idActivationCommand,
                metric.idMetric
            )
            // executeAsOne expects exactly one row; any other result throws, and the caller then
            // gets -1.
            activationQueries.selectLastRowIdFromActivationMetricData().executeAsOne()
        }
    }.getOrDefault(-1L)

    /**
     * Works like the activation link insert, on the buttons tables: it returns the new row id, or
     * -1 if anything in the transaction throws.
     */
    fun insert(metric: OnboardingButtonsMetricData): Long = kotlin.runCatching {
        buttonsQueries.transactionWithResult {
            buttonsQueries.insertButtonsMetricData(
                metric.idButtonsCommand,
                metric.idMetric
            )
            buttonsQueries.selectLastRowIdFromButtonsMetricData().executeAsOne()
        }
    }.getOrDefault(-1L)

    /**
     * Works like the activation link insert, on the steps tables; -1 means nothing was committed.
     */
    fun insert(metric: OnboardingStepsMetricData): Long = kotlin.runCatching {
        stepsQueries.transactionWithResult {
            stepsQueries.insertStepsMetricData(
                metric.idStepsCommand,
                metric.idMetric
            )
            stepsQueries.selectLastRowIdFromStepsMetricData().executeAsOne()
        }
    }.getOrDefault(-1L)

    /**
     * Works like the activation link insert, on the tutorial tables; -1 means nothing was
     * committed.
     */
    fun insert(metric: OnboardingTutorialMetricData): Long = kotlin.runCatching {
        tutorialQueries.transactionWithResult {
            tutorialQueries.insertTutorialMetricData(
                metric.idTutorialCommand,
                metric.idMetric
            )
            tutorialQueries.selectLastRowIdFromTutorialMetricData().executeAsOne()
        }
    }.getOrDefault(-1L)

    /**
     * Writes the activation start detail, keyed by idActivationCommand, and flattens the
     * appInformation fields into columns. There is no runCatching here, so a failing insert throws
     * to the caller.
     */
    fun insert(metric: OnboardingActivationStartMetric) {
        activationQueries.insertTableActivationStartMetric(
            metric.idActivationCommand,
            metric.code,
            metric.name,
            metric.type,
            metric.appInformation.timeBindedService,
            metric.appInformation.appBindedName,
            metric.appInformation.serialNumberKey,
            metric.appInformation.deviceModelKey,
            metric.appInformation.plugPagServiceVersion
        )
    }

    /**
     * Stores the activation outcome (status, error code and message) under the same
     * idActivationCommand as the start row, so the "to send" query can later see both for one
     * command.
     */
    fun insert(metric: OnboardingActivationResultMetric) {
        activationQueries.insertTableActivationResultMetric(
            metric.idActivationCommand,
            metric.statusResult,
            metric.errorCode,
            metric.errorMessage
        )
    }

    /**
     * Writes one button event, with its time and the device and app fields, under
     * idButtonsCommand. Exceptions propagate.
     */
    fun insert(metric: OnboardingButtonsMetricEvent) {
        buttonsQueries.insertTableButtonsMetricEvent(
            metric.idButtonsCommand,
            metric.name,
            metric.type,
            metric.timeMetric,
            metric.appInformation.timeBindedService,
            metric.appInformation.appBindedName,
            metric.appInformation.serialNumberKey,
            metric.appInformation.deviceModelKey,
            metric.appInformation.plugPagServiceVersion
        )
    }

    /**
     * Same shape as the button event insert, for onboarding steps keyed by idStepsCommand.
     * Exceptions propagate.
     */
    fun insert(metric: OnboardingStepsMetricEvent) {
        stepsQueries.insertTableStepsMetricEvent(
            metric.idStepsCommand,
            metric.name,
            metric.type,
            metric.timeMetric,
            metric.appInformation.timeBindedService,
            metric.appInformation.appBindedName,
            metric.appInformation.serialNumberKey,
            metric.appInformation.deviceModelKey,
            metric.appInformation.plugPagServiceVersion
        )
    }

    /**
     * Stores whether all permissions were granted during the tutorial, together with the device
     * and app fields. Exceptions propagate.
     */
    fun insert(metric: OnboardingTutorialMetricPermissions) {
        tutorialQueries.insertTableTutorialMetricPermissions(
            metric.idTutorialCommand,
            metric.allPermissionGranted,
            metric.appInformation.timeBindedService,
            metric.appInformation.appBindedName,
            metric.appInformation.serialNumberKey,
            metric.appInformation.deviceModelKey,
            metric.appInformation.plugPagServiceVersion
        )
    }

    /**
     * Returns an empty list both when no rows are pending and when the query or the mapping
     * throws, so callers cannot tell those two cases apart.
     */
    fun selectAllActivationMetricsNotSent(): List<OnboardingActivationMetricDto> = kotlin.runCatching {
        activationQueries.selectActivationMetricToSend()
            .executeAsList()
            .map { selectActivationMetricsNotSent ->
                mapActivationDto(selectActivationMetricsNotSent)
            }
    }.getOrDefault(emptyList())

    /**
     * Pending button metrics, mapped with mapButtonsDto. Any failure yields an empty list.
     */
    fun selectAllButtonsMetricsNotSent(): List<OnboardingButtonsMetricDto> = kotlin.runCatching {
        buttonsQueries.selectButtonsMetricToSend()
            .executeAsList()
            .map { selectButtonsMetricsNotSent ->
                mapButtonsDto(selectButtonsMetricsNotSent)
            }
    }.getOrDefault(emptyList())

    /**
     * Pending step metrics, mapped with mapStepsDto. Any failure yields an empty list.
     */
    fun selectAllStepsMetricsNotSent(): List<OnboardingStepsMetricDto> = kotlin.runCatching {
        stepsQueries.selectStepsMetricToSend()
            .executeAsList()
            .map { selectStepsMetricsNotSent ->
                mapStepsDto(selectStepsMetricsNotSent)
            }
    }.getOrDefault(emptyList())

    /**
     * Pending tutorial metrics, mapped with mapTutorialDto. Any failure yields an empty list.
     */
    fun selectAllTutorialMetricsNotSent(): List<OnboardingTutorialMetricDto> = kotlin.runCatching {
        tutorialQueries.selectTutorialMetricToSend()
            .executeAsList()
            .map { selectTutorialMetricsNotSent ->
                mapTutorialDto(selectTutorialMetricsNotSent)
            }
    }.getOrDefault(emptyList())

    /**
     * Copies the query row into the DTO by position inside run, so the argument order must match
     * the DTO constructor. Swapping two fields of the same type, such as errorCode and
     * errorMessage if both are strings, would still compile but put values in the wrong fields.
     */
    internal fun mapActivationDto(selectActivationMetricsNotSent: SelectActivationMetricToSend): OnboardingActivationMetricDto = selectActivationMetricsNotSent.run {
        OnboardingActivationMetricDto(
            idMetric, sendToNewRelic, sendToFirebase,
            idActivationCommand, activationCode, activationName, activationType,
            timeBindedService, appBindedName, serialNumberKey, deviceModelKey, plugPagServiceVersion,
            statusResult, errorCode, errorMessage
        )
    }

    /**
     * Positional copy: the button name, type and time columns fill the DTO's name, type and time
     * slots, in that order, between idButtonsCommand and the app fields.
     */
    internal fun mapButtonsDto(selectButtonsMetricsNotSent: SelectButtonsMetricToSend): OnboardingButtonsMetricDto = selectButtonsMetricsNotSent.run {
        OnboardingButtonsMetricDto(
            idMetric, sendToNewRelic, sendToFirebase, idButtonsCommand,
            buttonName, buttonType, buttonTimeMetric,
            timeBindedService, appBindedName, serialNumberKey, deviceModelKey, plugPagServiceVersion
        )
    }

    /**
     * Positional copy that mirrors mapButtonsDto but uses the step columns. The constructor order
     * must be kept in step with the DTO.
     */
    internal fun mapStepsDto(selectStepsMetricsNotSent: SelectStepsMetricToSend): OnboardingStepsMetricDto = selectStepsMetricsNotSent.run {
        OnboardingStepsMetricDto(
            idMetric, sendToNewRelic, sendToFirebase, idStepsCommand,
            stepName, stepType, stepTimeMetric,
            timeBindedService, appBindedName, serialNumberKey, deviceModelKey, plugPagServiceVersion
        )
    }

    /**
     * Positional copy with a single tutorial-specific field, allPermissionGranted, placed before
     * the shared app and device fields.
     */
    internal fun mapTutorialDto(selectTutorialMetricsNotSent: SelectTutorialMetricToSend): OnboardingTutorialMetricDto = selectTutorialMetricsNotSent.run {
        OnboardingTutorialMetricDto(
            idMetric, sendToNewRelic, sendToFirebase, idTutorialCommand,
            allPermissionGranted,
            timeBindedService, appBindedName, serialNumberKey, deviceModelKey, plugPagServiceVersion
        )
    }

    /**
     * Only the activation flow has this cleanup call. It passes straight to
     * clearIncompleteMetricActivation, with no transaction or error handling, so exceptions reach
     * the caller.
     */
    fun removeActivationIncompleteMetrics() {
        activationQueries.clearIncompleteMetricActivation()
    }
}
