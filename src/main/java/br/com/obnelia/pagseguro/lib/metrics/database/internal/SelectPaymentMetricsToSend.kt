/*
 * Holds one payment metric flattened together with related payment data in a single immutable
 * record: the metric's own id, type, send flags and time, the payment start settings and app
 * versions, the transaction result, terminal error codes, the print outcome, polling settings and
 * timing intervals. The idPayment property appears six times and idMetric twice, with differing
 * underscore suffixes, so that each copy is a separate constructor parameter with its own name.
 * Nine values are non-null: idMetric, metricType, the two send flags, idMetric_, idPayment and the
 * idPayment copies up to three underscores. Every other value, including idPayment____ and
 * idPayment_____, may be null. Beyond the members a data class generates, the only behavior is a
 * hand-written multi-line toString.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal

import br.com.obnelia.pagseguro.lib.metrics.type.MetricType

/**
 * Being a data class, equals, hashCode, copy and the componentN functions are generated from every
 * constructor parameter in declaration order. Moving a parameter therefore changes which
 * componentN returns it. That breaks any caller that destructures this class or builds it
 * positionally, and it can do so silently when two neighbouring parameters share a type, such as
 * idPayment_ and idPayment__. Two instances are equal only if all parameters match, including
 * every nullable field; a null and a non-null value never compare equal. A caller must supply a
 * value for every parameter, including null for the nullable ones, because none has a default.
 */
data class SelectPaymentMetricsToSend(
    val idMetric: Long,
    val metricType: MetricType,
    val sendToNewRelic: Boolean,
    val sendToFirebase: Boolean,
    val metricTime: Long?,
    val idPayment: String,
    val idMetric_: Long,
    val idPayment_: String,
    val type: Int?,
    val amount: Int?,
    val installmentType: Int?,
    val installments: Int?,
    val userReference: String?,
    val printReceipt: Boolean?,
    val printerDialogMaxTimeShowPopUp: Int?,
    val paymentCarne: Boolean?,
    val timeMetricStart: Long?,
    val appPlugPagServiceVersion: String?,
    val appBindedVersion: String?,
    val appBindedName: String?,
    val runningCommand: Int?,
    val appWrapperVersion: String?,
    val appName: String?,
    val appVersion: String?,
    val idPayment__: String,
    val amountTransactionResult: String?,
    val originalAmount: Int?,
    val cardApplication: String?,
    val cardBrand: String?,
    val date: String?,
    val message: String?,
    val terminalSn: String?,
    val time: String?,
    val transactionCode: String?,
    val transactionId: String?,
    val userReferenceTransactionResult: String?,
    val carrierName: String?,
    val paymentType: String?,
    val installmentsTransactionResult: String?,
    val errorCode: String?,
    val result: Int?,
    val readerModel: String?,
    val cardHolderNameExt: String?,
    val cardHolder: String?,
    val cardBin: String?,
    val accountBalance: String?,
    val cardHolderName: String?,
    val hostNsu: String?,
    val label: String?,
    val nsu: String?,
    val autoCode: String?,
    val buyerName: String?,
    val appIdentification: String?,
    val cardHash: String?,
    val typeTransaction: String?,
    val preAutoDueDate: String?,
    val partialPayPartiallyAuthorizedAmount: String?,
    val partialPayRemainingAmount: String?,
    val timeMetricResult: Long?,
    val idPayment___: String,
    val batteryLevel: Double?,
    val hsmKeyExchanged: Int?,
    val idSimCard: String?,
    val nsuTerminal: String?,
    val operatorName: String?,
    val captureMode: String?,
    val tcpCommState: String?,
    val modemConnState: String?,
    val connChannel: String?,
    val ppError: Int?,
    val aError: Int?,
    val bcError: Int?,
    val bcFunc: String?,
    val linuxError: Int?,
    val libSwitchError: Int?,
    val switchError: Int?,
    val mobileError: Int?,
    val acquirerError: Int?,
    val terminalKeyIndex: String?,
    val terminalKey: String?,
    val timeMetricTerminalError: Long?,
    val idPayment____: String?,
    val printerResult: Int?,
    val printerErrorMessage: String?,
    val printerErrorCode: String?,
    val resultEstablishment: Int?,
    val errorCodeEstablishment: String?,
    val errorMessageEstablishment: String?,
    val ppPhoneNumber: String?,
    val receiptOption: String?,
    val prePrinterFailed: Boolean?,
    val prePrinterEnabled: Boolean?,
    val timeMetricPrint: Long?,
    val idPayment_____: String?,
    val pollingInitialDelay: Int?,
    val pollingInterval: Int?,
    val pollingDisplayTimeout: Int?,
    val pollingLoopTime: Int?,
    val pollingResultMessage: String?,
    val timeMetricPooling: Long?,
    val timeTransaction: Long?,
    val timeStartToWaitCard: Long?,
    val timeWaitCardToVerifiedCard: Long?,
    val timeStartToVerifiedPassword: Long?,
    val timeStartToTransactionFinish: Long?,
    val timeCardRemovedToVerifiedCard: Long?
) {
    // This replaces the generated toString with one labelled line per property inside a bracketed
    // block. The raw string is indented for readability, and trimMargin removes everything up to
    // and including the first pipe on each line. It also drops the first and last lines because
    // they are blank, so the output starts with the class name line and ends with the closing
    // bracket. A null value prints as the word null, and metricType prints through its own
    // toString. For example, idMetric 7 with a null amount gives the lines "  idMetric: 7" and "
    // amount: null". The template is written by hand and does not track the constructor. When a
    // property is added or renamed, its line must be changed here too, or it will be missing from
    // the output or shown under the old label.
    override fun toString(): String = """
  |SelectPaymentMetricsToSend [
  |  idMetric: $idMetric
  |  metricType: $metricType
  |  sendToNewRelic: $sendToNewRelic
  |  sendToFirebase: $sendToFirebase
  |  metricTime: $metricTime
  |  idPayment: $idPayment
  |  idMetric_: $idMetric_
  |  idPayment_: $idPayment_
  |  type: $type
  |  amount: $amount
  |  installmentType: $installmentType
  |  installments: $installments
  |  userReference: $userReference
  |  printReceipt: $printReceipt
  |  printerDialogMaxTimeShowPopUp: $printerDialogMaxTimeShowPopUp
  |  paymentCarne: $paymentCarne
  |  timeMetricStart: $timeMetricStart
  |  appPlugPagServiceVersion: $appPlugPagServiceVersion
  |  appBindedVersion: $appBindedVersion
  |  appBindedName: $appBindedName
  |  runningCommand: $runningCommand
  |  appWrapperVersion: $appWrapperVersion
  |  appName: $appName
  |  appVersion: $appVersion
  |  idPayment__: $idPayment__
  |  amountTransactionResult: $amountTransactionResult
  |  originalAmount: $originalAmount
  |  cardApplication: $cardApplication
  |  cardBrand: $cardBrand
  |  date: $date
  |  message: $message
  |  terminalSn: $terminalSn
  |  time: $time
  |  transactionCode: $transactionCode
  |  transactionId: $transactionId
  |  userReferenceTransactionResult: $userReferenceTransactionResult
  |  carrierName: $carrierName
  |  paymentType: $paymentType
  |  installmentsTransactionResult: $installmentsTransactionResult
  |  errorCode: $errorCode
  |  result: $result
  |  readerModel: $readerModel
  |  cardHolderNameExt: $cardHolderNameExt
  |  cardHolder: $cardHolder
  |  cardBin: $cardBin
  |  accountBalance: $accountBalance
  |  cardHolderName: $cardHolderName
  |  hostNsu: $hostNsu
  |  label: $label
  |  nsu: $nsu
  |  autoCode: $autoCode
  |  buyerName: $buyerName
  |  appIdentification: $appIdentification
  |  cardHash: $cardHash
  |  typeTransaction: $typeTransaction
  |  preAutoDueDate: $preAutoDueDate
  |  partialPayPartiallyAuthorizedAmount: $partialPayPartiallyAuthorizedAmount
  |  partialPayRemainingAmount: $partialPayRemainingAmount
  |  timeMetricResult: $timeMetricResult
  |  idPayment___: $idPayment___
  |  batteryLevel: $batteryLevel
  |  hsmKeyExchanged: $hsmKeyExchanged
  |  idSimCard: $idSimCard
  |  nsuTerminal: $nsuTerminal
  |  operatorName: $operatorName
  |  captureMode: $captureMode
  |  tcpCommState: $tcpCommState
  |  modemConnState: $modemConnState
  |  connChannel: $connChannel
  |  ppError: $ppError
  |  aError: $aError
  |  bcError: $bcError
  |  bcFunc: $bcFunc
  |  linuxError: $linuxError
  |  libSwitchError: $libSwitchError
  |  switchError: $switchError
  |  mobileError: $mobileError
  |  acquirerError: $acquirerError
  |  terminalKeyIndex: $terminalKeyIndex
  |  terminalKey: $terminalKey
  |  timeMetricTerminalError: $timeMetricTerminalError
  |  idPayment____: $idPayment____
  |  printerResult: $printerResult
  |  printerErrorMessage: $printerErrorMessage
  |  printerErrorCode: $printerErrorCode
  |  resultEstablishment: $resultEstablishment
  |  errorCodeEstablishment: $errorCodeEstablishment
  |  errorMessageEstablishment: $errorMessageEstablishment
  |  ppPhoneNumber: $ppPhoneNumber
  |  receiptOption: $receiptOption
  |  prePrinterFailed: $prePrinterFailed
  |  prePrinterEnabled: $prePrinterEnabled
  |  timeMetricPrint: $timeMetricPrint
  |  idPayment_____: $idPayment_____
  |  pollingInitialDelay: $pollingInitialDelay
  |  pollingInterval: $pollingInterval
  |  pollingDisplayTimeout: $pollingDisplayTimeout
  |  pollingLoopTime: $pollingLoopTime
  |  pollingResultMessage: $pollingResultMessage
  |  timeMetricPooling: $timeMetricPooling
  |  timeTransaction: $timeTransaction
  |  timeStartToWaitCard: $timeStartToWaitCard
  |  timeWaitCardToVerifiedCard: $timeWaitCardToVerifiedCard
  |  timeStartToVerifiedPassword: $timeStartToVerifiedPassword
  |  timeStartToTransactionFinish: $timeStartToTransactionFinish
  |  timeCardRemovedToVerifiedCard: $timeCardRemovedToVerifiedCard
  |]
  """.trimMargin()
}
