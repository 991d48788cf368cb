/*
 * Holds the outcome of a card-terminal transaction as an immutable, serializable value whose
 * properties are mostly strings that default to empty. Callers either pass values to the
 * constructor or fill the nested Builder through chained setters and call build(), which hands the
 * values to the constructor by position. Each construction immediately writes every property to
 * SmartLog. toBundle flattens the same values into an Android Bundle under fixed keys, and equals
 * and hashCode compare the full set of properties. The companion initializer loads native
 * libraries when the class is first initialized, before any instance exists.
 */
package br.com.obnelia.pagseguro.plugpag

import android.os.Bundle
import br.com.obnelia.pagseguro.lib.log.SmartLog
import java.io.Serializable
import java.util.Objects

/**
 * Defaults are empty strings, zero ints, false, UNAVAILABLE nationality, char code 0 for
 * installments, and 2 for minorUnitsForeign. Parameter order matters because Builder.build passes
 * arguments by position. Most neighbours are Strings, so swapping two of them in this list still
 * compiles but silently moves values between fields. Adding a property means updating the
 * constructor, log, toBundle, equals, hashCode, the Builder fields, a setter and build together.
 * Otherwise, for example, two results that differ only in the new field would compare equal.
 */
open class PlugPagTransactionResult(
  val message: String = "",
  val errorCode: String = "",
  val transactionCode: String = "",
  val transactionId: String = "",
  val date: String = "",
  val time: String = "",
  val hostNsu: String = "",
  val cardBrand: String = "",
  val bin: String = "",
  val holder: String = "",
  val userReference: String = "",
  val terminalSerialNumber: String = "",
  val amount: String = "",
  val partialPayPartiallyAuthorizedAmount: String = "",
  val partialPayRemainingAmount: String = "",
  val availableBalance: String = "",
  val cardApplication: String = "",
  val label: String = "",
  val holderName: String = "",
  val extendedHolderName: String = "",
  val cardIssuerNationality: CardIssuerNationality = CardIssuerNationality.UNAVAILABLE,
  val networkPreference: Int = 0,
  val readerModel: String = "",
  val nsu: String = "",
  val autoCode: String = "",
  val buyerName: String = "",
  val typeTransaction: String = "",
  val appIdentification: String = "",
  val installments: Char = 0.toChar(),
  val originalAmount: Int = 0,
  val paymentType: Int = 0,
  val cardHash: String = "",
  val preAutoDueDate: String = "",
  val preAutoOriginalAmount: String = "",
  val userRegistered: Int = 0,
  val accumulatedValue: String = "",
  val consumerIdentification: String = "",
  val currentBalance: String = "",
  val consumerPhoneNumber: String = "",
  val dynamicMsgListData: String = "",
  val pixTxIdCode: String = "",
  val isDcc: Boolean = false,
  val foreignAmount: String = "",
  val currencyDestinyLabel: String = "",
  val currencyOriginLabel: String = "",
  val minorUnitsForeign: Int = 2,
  val result: Int = 0
) : Serializable {

  // Runs after the constructor properties are assigned, so log sees final values. Every instance
  // gets logged exactly once at creation, including instances made through Builder.build. Calling
  // log() again later repeats the entry.
  init {
    log()
  }

  // Builds one multi-line string, opening with "PlugPagTransactionResult {", with one tab-indented
  // "Name: value" line per property, and passes it to SmartLog in a single call. Result comes
  // first, and TransactionId is printed after TerminalSerialNumber rather than in constructor
  // order. Empty string properties still produce a line with nothing after the colon.
  fun log() {
    SmartLog.log(
      "\nPlugPagTransactionResult {" +
        "\n\tResult: $result" +
        "\n\tMessage: $message" +
        "\n\tErrorCode: $errorCode" +
        "\n\tTransactionCode: $transactionCode" +
        "\n\tDate: $date" +
        "\n\tTime: $time" +
        "\n\tHostNsu: $hostNsu" +
        "\n\tCardBrand: $cardBrand" +
        "\n\tBin: $bin" +
        "\n\tHolder: $holder" +
        "\n\tUserReference: $userReference" +
        "\n\tTerminalSerialNumber: $terminalSerialNumber" +
        "\n\tTransactionId: $transactionId" +
        "\n\tAmount: $amount" +
        "\n\tAmount Partially Authorized: $partialPayPartiallyAuthorizedAmount" +
        "\n\tAmount Remaining Authorization: $partialPayRemainingAmount" +
        "\n\tAvailableBalance: $availableBalance" +
        "\n\tCardApplication: $cardApplication" +
        "\n\tLabel: $label" +
        "\n\tHolderName: $holderName" +
        "\n\tExtendedHolderName: $extendedHolderName" +
        "\n\tCardIssuerNationality: ${cardIssuerNationality.name}" +
        "\n\tNetworkPreference: $networkPreference" +
        "\n\tReaderModel: $readerModel" +
        "\n\tNsu: $nsu" +
        "\n\tAutoCode: $autoCode" +
        "\n\tBuyerName: $buyerName" +
        "\n\tTypeTransaction: $typeTransaction" +
        "\n\tAppIdentification: $appIdentification" +
        "\n\tInstallments: ${installments.code}" +
        "\n\tOriginalAmount: $originalAmount" +
        "\n\tPaymentType: $paymentType" +
        "\n\tCardHash: $cardHash" +
        "\n\tPreAutoDueDate: $preAutoDueDate" +
        "\n\tPreAutoTotalAmount: $preAutoOriginalAmount" +
        "\n\tUserRegistered: $userRegistered" +
        "\n\tAccumulatedValue: $accumulatedValue" +
        "\n\tConsumerIdentification: $consumerIdentification" +
        "\n\tCurrentBalance: $currentBalance" +
        "\n\tConsumerPhoneNumber: $consumerPhoneNumber" +
        "\n\tDynamicMsgListData: $dynamicMsgListData" +
        "\n\tPixTxIdCode: $pixTxIdCode" +
        "\n\tIsDcc: $isDcc" +
        "\n\tForeignAmount: $foreignAmount" +
        "\n\tCurrencyDestinyLabel: $currencyDestinyLabel" +
        "\n\tCurrencyOriginLabel: $currencyOriginLabel" +
        "\n\tMinorUnitsForeign: $minorUnitsForeign" +
        "\n}"
    )
  }

  // Creates a fresh Bundle on each call and copies every property into it, using typed put methods
  // that match the Kotlin type. A reader must use the matching getter (getString, getInt, getChar,
  // getBoolean) and the exact key string, or it gets the getter's default. String properties are
  // always non-null here, so string keys always hold a value, possibly empty.
  fun toBundle(): Bundle {
    val bundle = Bundle()
    bundle.putString("PP_MESSAGE", message)
    bundle.putString("PP_ERROR_CODE", errorCode)
    bundle.putString("PP_TRANSACTION_CODE", transactionCode)
    bundle.putString("PP_TRANSACTION_ID", transactionId)
    bundle.putString("PP_DATE", date)
    bundle.putString("PP_TIME", time)
    bundle.putString("PP_HOST_NSU", hostNsu)
    bundle.putString("PP_CARD_BRAND", cardBrand)
    bundle.putString("PP_CARD_BIN", bin)
    bundle.putString("PP_CARD_HOLDER", holder)
    bundle.putString("PP_USER_REFERENCE", userReference)
    bundle.putString("PP_TERMINAL_SN", terminalSerialNumber)
    bundle.putString("PP_AMOUNT", amount)
    bundle.putString("PP_PARTIAL_PAY_AUTHORIZED_AMOUNT", partialPayPartiallyAuthorizedAmount)
    bundle.putString("PP_PARTIAL_PAY_REMAINING_AMOUNT", partialPayRemainingAmount)
    bundle.putString("PP_ACCOUNT_BALANCE", availableBalance)
    bundle.putString("PP_CARD_APPLICATION", cardApplication)
    bundle.putString("PP_LABEL", label)
    bundle.putString("PP_CARD_HOLDER_NAME", holderName)
    bundle.putString("PP_CARD_HOLDER_NAME_EXT", extendedHolderName)
    // The enum is stored as its ordinal, not its name. A reader turns the int back into a constant
    // by index, so reordering or inserting CardIssuerNationality constants changes what previously
    // written bundles decode to.
    bundle.putInt("PP_CARD_ISSUER_NATIONALITY", cardIssuerNationality.ordinal)
    bundle.putInt("PP_PREFERED_NETWORK", networkPreference)
    // The result code is stored alongside the other ints, although it is the last constructor
    // parameter.
    bundle.putInt("PP_RESULT", result)
    bundle.putString("PP_READER_MODEL", readerModel)
    bundle.putString("PP_NSU", nsu)
    bundle.putString("PP_AUTO_CODE", autoCode)
    bundle.putString("PP_BUYER_NAME", buyerName)
    bundle.putString("PP_TYPE_TRANSACTION", typeTransaction)
    bundle.putString("PP_APP_IDENTIFICATION", appIdentification)
    // Stored with putChar, so a reader needs getChar. With the default, getChar returns the
    // character with code 0.
    bundle.putChar("PP_INSTALLMENTS", installments)
    bundle.putInt("PP_ORIGINAL_AMOUNT", originalAmount)
    bundle.putInt("PP_PAYMENT_TYPE", paymentType)
    bundle.putString("PP_CARD_HASH", cardHash)
    // This key has no "PP_" prefix, unlike the keys around it, so a reader must use
    // "PRE_AUTO_DUE_DATE" exactly.
    bundle.putString("PRE_AUTO_DUE_DATE", preAutoDueDate)
    bundle.putString("PP_PRE_AUTO_ORIGINAL_AMOUNT", preAutoOriginalAmount)
    bundle.putInt("PP_USER_REGISTERED", userRegistered)
    bundle.putString("PP_ACCUMULATED_VALUE", accumulatedValue)
    bundle.putString("PP_CONSUMER_IDENTIFICATION", consumerIdentification)
    bundle.putString("PP_CURRENT_BALANCE", currentBalance)
    bundle.putString("PP_CONSUMER_PHONE_NUMBER", consumerPhoneNumber)
    bundle.putString("PP_DYNAMIC_MSG_LIST_DATA", dynamicMsgListData)
    bundle.putString("PP_PIX_TX_ID_CODE", pixTxIdCode)
    bundle.putBoolean("PP_IS_DCC", isDcc)
    bundle.putString("PP_FOREIGN_AMOUNT", foreignAmount)
    bundle.putString("PP_CURRENCY_DESTINY_LABEL", currencyDestinyLabel)
    bundle.putString("PP_CURRENCY_ORIGIN_LABEL", currencyOriginLabel)
    // The stored value is the instance's value, which is 2 when neither the constructor argument
    // nor the Builder setter supplied one.
    bundle.putInt("PP_MINOR_UNITS_FOREIGN", minorUnitsForeign)
    return bundle
  }

  // Hashes the same properties that equals compares, so equal instances always get equal hashes.
  // Objects.hash boxes each value into a varargs array, with installments boxed as a Character and
  // isDcc as a Boolean. Leaving a property out here would still be consistent with equals, but
  // including one that equals ignores would break hash-based collections.
  override fun hashCode(): Int {
    return Objects.hash(
      message, errorCode, transactionCode, transactionId, date, time, hostNsu, cardBrand, bin, holder, userReference,
      terminalSerialNumber, amount, partialPayPartiallyAuthorizedAmount, partialPayRemainingAmount, availableBalance,
      cardApplication, label, holderName, extendedHolderName, cardIssuerNationality, networkPreference, readerModel, nsu,
      autoCode, buyerName, typeTransaction, appIdentification, installments, originalAmount, paymentType, cardHash,
      preAutoDueDate, preAutoOriginalAmount, userRegistered, accumulatedValue, consumerIdentification, currentBalance,
      consumerPhoneNumber, dynamicMsgListData, pixTxIdCode, isDcc, foreignAmount, currencyDestinyLabel,
      currencyOriginLabel, minorUnitsForeign, result
    )
  }

  // Identity short-circuits first. The `is` check accepts subclasses of this open class, so a
  // subclass instance equals a base instance whenever all these properties match, regardless of
  // any extra subclass state. Strings compare by content, and the enum compares by constant. Every
  // property must match, so two results that differ only in, say, time are different keys in a
  // HashSet.
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PlugPagTransactionResult) return false

    return (other.message == message &&
      other.errorCode == errorCode &&
      other.transactionCode == transactionCode &&
      other.transactionId == transactionId &&
      other.date == date &&
      other.time == time &&
      other.hostNsu == hostNsu &&
      other.cardBrand == cardBrand &&
      other.bin == bin &&
      other.holder == holder &&
      other.userReference == userReference &&
      other.terminalSerialNumber == terminalSerialNumber &&
      other.amount == amount &&
      other.partialPayPartiallyAuthorizedAmount == partialPayPartiallyAuthorizedAmount &&
      other.partialPayRemainingAmount == partialPayRemainingAmount &&
      other.availableBalance == availableBalance &&
      other.cardApplication == cardApplication &&
      other.label == label &&
      other.holderName == holderName &&
      other.extendedHolderName == extendedHolderName &&
      other.cardIssuerNationality == cardIssuerNationality &&
      other.networkPreference == networkPreference &&
      other.readerModel == readerModel &&
      other.nsu == nsu &&
      other.autoCode == autoCode &&
      other.buyerName == buyerName &&
      other.typeTransaction == typeTransaction &&
      other.appIdentification == appIdentification &&
      other.installments == installments &&
      other.originalAmount == originalAmount &&
      other.paymentType == paymentType &&
      other.cardHash == cardHash &&
      other.preAutoDueDate == preAutoDueDate &&
      other.preAutoOriginalAmount == preAutoOriginalAmount &&
      other.userRegistered == userRegistered &&
      other.accumulatedValue == accumulatedValue &&
      other.consumerIdentification == consumerIdentification &&
      other.currentBalance == currentBalance &&
      other.consumerPhoneNumber == consumerPhoneNumber &&
      other.dynamicMsgListData == dynamicMsgListData &&
      other.pixTxIdCode == pixTxIdCode &&
      other.isDcc == isDcc &&
      other.foreignAmount == foreignAmount &&
      other.currencyDestinyLabel == currencyDestinyLabel &&
      other.currencyOriginLabel == currencyOriginLabel &&
      other.minorUnitsForeign == minorUnitsForeign &&
      other.result == result)
  }

  // Mutable accumulator for a result. Each field starts at the same default as the matching
  // constructor parameter, so unset fields behave as if the constructor default were used. These
  // defaults are duplicated, not shared, so changing one side alone makes Builder-built and
  // directly constructed results differ. A builder can be reused: each build() creates a new,
  // independently logged instance from the current field values.
  class Builder {
    private var message: String = ""
    private var errorCode: String = ""
    private var transactionCode: String = ""
    private var date: String = ""
    private var time: String = ""
    private var hostNsu: String = ""
    private var cardBrand: String = ""
    private var bin: String = ""
    private var holder: String = ""
    private var userReference: String = ""
    private var terminalSerialNumber: String = ""
    private var amount: String = ""
    private var partialPayPartiallyAuthorizedAmount: String = ""
    private var partialPayRemainingAmount: String = ""
    private var availableBalance: String = ""
    /**
     * transactionId is declared here, after availableBalance, but build() still passes it as the
     * fourth argument to match the constructor.
     */
    private var transactionId: String = ""
    private var cardApplication: String = ""
    private var label: String = ""
    private var holderName: String = ""
    private var extendedHolderName: String = ""
    private var cardIssuerNationality: CardIssuerNationality = CardIssuerNationality.UNAVAILABLE
    private var networkPreference: Int = 0
    private var readerModel: String = ""
    private var result: Int = 0
    private var nsu: String = ""
    private var autoCode: String = ""
    /**
     * 0.toChar() is the character with code 0, matching the constructor default and logged as 0.
     */
    private var installments: Char = 0.toChar()
    private var originalAmount: Int = 0
    private var buyerName: String = ""
    private var paymentType: Int = 0
    private var typeTransaction: String = ""
    private var appIdentification: String = ""
    private var cardHash: String = ""
    private var preAutoDueDate: String = ""
    private var preAutoOriginalAmount: String = ""
    private var userRegistered: Int = 0
    private var accumulatedValue: String = ""
    private var consumerIdentification: String = ""
    private var currentBalance: String = ""
    private var consumerPhoneNumber: String = ""
    private var dynamicMsgListData: String = ""
    private var pixTxIdCode: String = ""
    private var isDcc: Boolean = false
    private var foreignAmount: String = ""
    private var currencyDestinyLabel: String = ""
    private var currencyOriginLabel: String = ""
    /**
     * Kept at 2 to match the constructor default, so a result built without calling
     * setMinorUnitsForeign still reports 2.
     */
    private var minorUnitsForeign: Int = 2

    /**
     * Each setter assigns one field and returns this same builder through apply, which allows
     * chains such as Builder().setResult(0).setMessage("ok").build(). Setters accept values
     * without validation, and calling one twice keeps the last value.
     */
    fun setMessage(message: String) = apply { this.message = message }
    fun setErrorCode(errorCode: String) = apply { this.errorCode = errorCode }
    fun setTransactionCode(transactionCode: String) = apply { this.transactionCode = transactionCode }
    fun setDate(date: String) = apply { this.date = date }
    fun setTime(time: String) = apply { this.time = time }
    fun setHostNsu(hostNsu: String) = apply { this.hostNsu = hostNsu }
    fun setCardBrand(cardBrand: String) = apply { this.cardBrand = cardBrand }
    fun setBin(bin: String) = apply { this.bin = bin }
    fun setHolder(holder: String) = apply { this.holder = holder }
    fun setUserReference(userReference: String) = apply { this.userReference = userReference }
    fun setTerminalSerialNumber(terminalSerialNumber: String) = apply { this.terminalSerialNumber = terminalSerialNumber }
    fun setAmount(amount: String) = apply { this.amount = amount }
    fun setPartialPayPartiallyAuthorizedAmount(partialPayPartiallyAuthorizedAmount: String) = apply { this.partialPayPartiallyAuthorizedAmount = partialPayPartiallyAuthorizedAmount }
    fun setPartialPayRemainingAmount(partialPayRemainingAmount: String) = apply { this.partialPayRemainingAmount = partialPayRemainingAmount }
    fun setAvailableBalance(availableBalance: String) = apply { this.availableBalance = availableBalance }
    fun setTransactionId(transactionId: String) = apply { this.transactionId = transactionId }
    fun setCardApplication(cardApplication: String) = apply { this.cardApplication = cardApplication }
    fun setLabel(label: String) = apply { this.label = label }
    fun setHolderName(holderName: String) = apply { this.holderName = holderName }
    fun setExtendedHolderName(extendedHolderName: String) = apply { this.extendedHolderName = extendedHolderName }
    /**
     * Stores the enum constant. toBundle later writes its ordinal, and log writes its name.
     */
    fun setCardIssuerNationality(cardIssuerNationality: CardIssuerNationality) = apply { this.cardIssuerNationality = cardIssuerNationality }
    fun setNetworkPreference(networkPreference: Int) = apply { this.networkPreference = networkPreference }
    fun setResult(result: Int) = apply { this.result = result }
    fun setReaderModel(readerModel: String) = apply { this.readerModel = readerModel }
    fun setNsu(nsu: String) = apply { this.nsu = nsu }
    fun setAutoCode(autoCode: String) = apply { this.autoCode = autoCode }
    /**
     * Takes a Char, not an Int. A count of 3 must be passed as 3.toChar() to be logged as 3, while
     * passing '3' would log its character code instead.
     */
    fun setInstallments(installments: Char) = apply { this.installments = installments }
    fun setOriginalAmount(originalAmount: Int) = apply { this.originalAmount = originalAmount }
    fun setBuyerName(buyerName: String) = apply { this.buyerName = buyerName }
    fun setPaymentType(paymentType: Int) = apply { this.paymentType = paymentType }
    fun setTypeTransaction(typeTransaction: String) = apply { this.typeTransaction = typeTransaction }
    fun setAppIdentification(appIdentification: String) = apply { this.appIdentification = appIdentification }
    fun setCardHash(cardHash: String) = apply { this.cardHash = cardHash }
    fun setPreAutoDueDate(preAutoDueDate: String) = apply { this.preAutoDueDate = preAutoDueDate }
    fun setPreAutoOriginalAmount(preAutoOriginalAmount: String) = apply { this.preAutoOriginalAmount = preAutoOriginalAmount }
    fun setUserRegistered(userRegistered: Int) = apply { this.userRegistered = userRegistered }
    fun setAccumulatedValue(accumulatedValue: String) = apply { this.accumulatedValue = accumulatedValue }
    fun setConsumerIdentification(consumerIdentification: String) = apply { this.consumerIdentification = consumerIdentification }
    fun setCurrentBalance(currentBalance: String) = apply { this.currentBalance = currentBalance }
    fun setConsumerPhoneNumber(consumerPhoneNumber: String) = apply { this.consumerPhoneNumber = consumerPhoneNumber }
    fun setDynamicMsgListData(dynamicMsgListData: String) = apply { this.dynamicMsgListData = dynamicMsgListData }
    fun setPixTxIdCode(pixTxIdCode: String) = apply { this.pixTxIdCode = pixTxIdCode }
    fun setIsDcc(isDcc: Boolean) = apply { this.isDcc = isDcc }
    fun setForeignAmount(foreignAmount: String) = apply { this.foreignAmount = foreignAmount }
    fun setCurrencyDestinyLabel(currencyDestinyLabel: String) = apply { this.currencyDestinyLabel = currencyDestinyLabel }
    fun setCurrencyOriginLabel(currencyOriginLabel: String) = apply { this.currencyOriginLabel = currencyOriginLabel }
    fun setMinorUnitsForeign(minorUnitsForeign: Int) = apply { this.minorUnitsForeign = minorUnitsForeign }

    /**
     * Arguments are listed in constructor order, not in the order the builder declares its fields.
     * Because most parameters are Strings, the compiler cannot catch a misplaced one. Each call
     * runs the constructor and therefore the init log.
     */
    fun build() = PlugPagTransactionResult(
      message, errorCode, transactionCode, transactionId, date, time, hostNsu, cardBrand, bin, holder, userReference,
      terminalSerialNumber, amount, partialPayPartiallyAuthorizedAmount, partialPayRemainingAmount, availableBalance,
      cardApplication, label, holderName, extendedHolderName, cardIssuerNationality, networkPreference, readerModel,
      nsu, autoCode, buyerName, typeTransaction, appIdentification, installments, originalAmount, paymentType, cardHash,
      preAutoDueDate, preAutoOriginalAmount, userRegistered, accumulatedValue, consumerIdentification, currentBalance,
      consumerPhoneNumber, dynamicMsgListData, pixTxIdCode, isDcc, foreignAmount, currencyDestinyLabel,
      currencyOriginLabel, minorUnitsForeign, result
    )
  }

  // The companion object is created while the outer class is initialized, so this init block runs
  // once per class loader, on first use of PlugPagTransactionResult. That includes the first
  // constructor call made from Builder.build.
  companion object {
    init {
      // Runs before any instance can be created or logged. If this call throws, the JVM fails
      // initialization of the class, and later uses of the class fail as well.
      PlugPagLibraryLoader.loadNativeLibraries()
    }
  }
}
