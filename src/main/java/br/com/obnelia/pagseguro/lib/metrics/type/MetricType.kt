/*
 * Rows keep the constant's name, so a renamed constant no longer matches rows stored under its old
 * name.
 */
package br.com.obnelia.pagseguro.lib.metrics.type

/** Kind of a TableMetricData row, stored by name; the two INFOSIS kinds are read by the SQL. */
enum class MetricType {
    OB_ACTIVATION,
    OB_BUTTONS,
    OB_STEPS,
    OB_TUTORIAL,
    PP_TECH_ACTIVATION,
    PP_TECH_ACTIVATION_PRINT,
    PP_PAGBANK_ACTIVATION,
    PP_MANUAL_ACTIVATION,
    PPS_PAYMENT,
    TS_MIFARE,
    TS_LED,
    TS_BEEP,
    TS_PRINTER,
    INFOSIS_ANALYSIS_RESULT,
    INFOSIS_GENERIC_METRIC
}
