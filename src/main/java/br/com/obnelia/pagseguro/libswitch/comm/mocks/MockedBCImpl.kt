/*
 * Stands in for the BC card-reader SDK by replaying and recording calls through MockedBCData,
 * keyed by scenario, a three-letter command code, the call's input and a repeat index. Each
 * operation pairs a replay method, which returns a MockedBCReference from getFromDB or a fixed
 * result, with a ...Rec method that stores a call's return code and output through setInDB. Some
 * start... methods keep parts of their input in fields that the matching follow-up call
 * (checkEvent, chipDirect, getCard, goOnChip, finishChip) uses as its lookup key, so the start
 * call must come first. The companion's lastCmd and repeat are shared by every instance, so
 * consecutive identical calls map to successive recorded rows.
 */
package br.com.obnelia.pagseguro.libswitch.comm.mocks

import android.content.Context
import android.database.SQLException

import br.com.obnelia.pagseguro.lib.log.SmartLog
import br.com.obnelia.pagseguro.libswitch.comm.MockedBC
import br.com.obnelia.pagseguro.libswitch.comm.MockedBCReference
import br.com.obnelia.pagseguro.plugpag.IPlugPag

/**
 * A mocked implementation of the BC SDK
 */
internal class MockedBCImpl
/**
 *
 * @param context a [Context] instance
 * @param scenario the scenario being used
 * @param mode the mock mode being used
 */
(private val context: Context, override val scenario: String, private var mode: IPlugPag.MockModes) : MockedBC() {

    // Digits-only copy of the last startCheckEvent input, used as the "cke" key; while it is null
    // checkEvent returns ERROR and checkEventRec records an empty key.
    private var ckeInput: String? = null
    // Alphanumeric-only copy of the last startChipDirect input, used as the "chp" key.
    private var chpInput: String? = null
    // Input of the last startGetPin call; getPinRec records it as the "gpn" key, or an empty key
    // while it is null.
    private var gpnInput: String? = null
    // Tail of the startGoOnChip input from index 62 on; appended to gcrType to form the "goc" key.
    private var gocInput: String? = null
    private var gocCashBack: String? = null
    // First 12 chars of the startGoOnChip input; masked as twelve dots in recorded "goc" and "fnc"
    // output and put back on replay.
    private var gocValue: String? = null
    // Also the whole "gcr" key and the leading part of the "goc" key.
    private var gcrType: String? = null  // GetCard input chars [2,15]
    // Only its first 6 chars are used, to mask and restore the six-dot placeholder in "goc" and
    // "fnc" output.
    private var gcrDate: String? = null  // GetCard input chars [16,27]

    // Calls the context-taking getInstance here; the companion helpers later use the no-argument
    // form.
    init {
        MockedBCData.getInstance(context)
    }

    /**
     * returns the mock mode being used
     */
    override val mockMode: IPlugPag.MockModes
        get() = mode


    // Passes 0 as notFoundResult, so an unrecorded open succeeds instead of returning ERROR like
    // the other lookups.
    override fun open(com: String): MockedBCReference? {
        return getFromDB(scenario, "opn", com, 0)
    }

    override fun openRec(ret: Int, com: String) {
        setInDB(scenario, ret, "opn", com)
    }

    override fun openFast(com: String): MockedBCReference? {
        return open(com)
    }

    override fun openFastRec(ret: Int, com: String) {
        openRec(ret, com)
    }

    // Only logs and returns ERROR; it never reads the DB, even though closeRec records under
    // "clo".
    override fun close(idleMsg: String): MockedBCReference {
        SmartLog.log(idleMsg)
        return MockedBCReference(ERROR)
    }

    override fun closeRec(ret: Int, idleMsg: String) {
        setInDB(scenario, ret, "clo", idleMsg)
    }

    override fun abort(): Int {
        SmartLog.log("abort")
        return 0
    }

    override fun abortRec(ret: Int) {
        setInDB(scenario, ret, "abt", "")
    }

    override fun getInfo(input: String, output: String): MockedBCReference? {
        return getFromDB(scenario, "gin", input)
    }

    override fun getInfoRec(ret: Int, input: String, output: String) {
        setInDB(scenario, ret, "gin", input, output)
    }

    override fun defineWKPan(input: String, output: String): MockedBCReference {
        SmartLog.log(input)
        SmartLog.log(output)
        return MockedBCReference(ERROR)
    }

    override fun defineWKPanRec(ret: Int, input: String, output: String) {
        setInDB(scenario, ret, "dwk", input, output)
    }

    override fun getTimestamp(input: String, output: String): MockedBCReference? {
        return getFromDB(scenario, "gts", input)
    }

    override fun getTimestampRec(ret: Int, input: String, output: String) {
        setInDB(scenario, ret, "gts", input, output)
    }

    override fun display(msg: String): MockedBCReference {
        SmartLog.log(msg)
        return MockedBCReference(0)
    }

    override fun displayRec(ret: Int, msg: String) {
        setInDB(scenario, ret, "dsp", msg)
    }

    // Keeps the input for getPinRec; the reply is always ERROR.
    override fun startGetPin(input: String): MockedBCReference {
        gpnInput = input
        return MockedBCReference(ERROR)
    }

    override fun startGetPinRec(ret: Int, input: String) {
        gpnInput = input
    }

    override fun getPin(output: String, msgNotify: String): MockedBCReference? {
        return MockedBCReference(ERROR)
    }

    override fun getPinRec(ret: Int, output: String, msgNotify: String) {
        setInDB(scenario, ret, "gpn", gpnInput ?: "", output, msgNotify)
    }

    override fun startCheckEvent(input: String): MockedBCReference {
        // Drops every non-digit, e.g. "01,02" becomes "0102", so separators in the input do not
        // change the key.
        ckeInput = input.replace("[^0-9]".toRegex(), "")
        return MockedBCReference(0)
    }

    override fun startCheckEventRec(ret: Int, input: String) {
        ckeInput = input.replace("[^0-9]".toRegex(), "")
    }

    // ERROR when startCheckEvent was never called; otherwise getFromDB's result, which is itself
    // ERROR when no row matches.
    override fun checkEvent(output: String): MockedBCReference? {
        var result = ckeInput?.let { getFromDB(scenario, "cke", it) }
        if (result == null) {
            result = MockedBCReference(ERROR)
        }
        return result
    }

    override fun checkEventRec(ret: Int, output: String) {
        setInDB(scenario, ret, "cke", ckeInput ?: "", output)
    }

    override fun encryptBuffer(input: String, output: String): MockedBCReference? {
        return getFromDB(scenario, "enb", input)
    }

    override fun encryptBufferRec(ret: Int, input: String, output: String) {
        setInDB(scenario, ret, "enb", input, output)
    }

    override fun getDUKPT(input: String, output: String): MockedBCReference? {
        return getFromDB(scenario, "gdu", input)
    }

    override fun getDUKPTRec(ret: Int, input: String, output: String) {
        setInDB(scenario, ret, "gdu", input, output)
    }

    override fun startChipDirect(input: String): MockedBCReference {
        // Drops every character that is not a letter or digit before the value is used as the
        // "chp" key.
        chpInput = input.replace("""[^0-9A-Za-z]""".toRegex(), "")
        return MockedBCReference(0)
    }

    override fun startChipDirectRec(ret: Int, input: String) {
        chpInput = input.replace("""[^0-9A-Za-z]""".toRegex(), "")
    }

    override fun chipDirect(output: String): MockedBCReference? {
        var result = chpInput?.let { getFromDB(scenario, "chp", it) }
        if (result == null) {
            result = MockedBCReference(ERROR)
        }
        return result
    }

    override fun chipDirectRec(ret: Int, output: String) {
        setInDB(scenario, ret, "chp", chpInput ?: "", output)
    }

    override fun startRemoveCard(msg: String): MockedBCReference {
        SmartLog.log(msg)
        return MockedBCReference(0)
    }

    override fun startRemoveCardRec(ret: Int, msg: String) {}

    override fun removeCard(msgNotify: String): MockedBCReference {
        SmartLog.log(msgNotify)
        return MockedBCReference(0)
    }

    override fun removeCardRec(ret: Int, msgNotify: String) {
        setInDB(scenario, ret, "rmc", "", "", msgNotify)
    }

    override fun keyLoad(input: String): MockedBCReference {
        SmartLog.log(input)
        return MockedBCReference(ERROR)
    }

    override fun keyLoadRec(ret: Int, input: String) {
        setInDB(scenario, ret, "kld", input)
    }

    override fun startGetCard(input: String): MockedBCReference {
        // The input must be at least 28 chars or substring throws; gcrType takes indices 2 to 15
        // (14 chars), gcrDate 16 to 27 (12 chars).
        gcrType = input.substring(2, 16)
        gcrDate = input.substring(16, 28)
        return MockedBCReference(0)
    }

    override fun startGetCardRec(ret: Int, input: String) {
        gcrType = input.substring(2, 16)
        gcrDate = input.substring(16, 28)
    }

    override fun getCard(output: String, msgNotify: String): MockedBCReference {
        // Looks up "gcr" by the card type from startGetCard; ERROR when that was never called.
        var result = gcrType?.let { getFromDB(scenario, "gcr", it) }
        if (result == null) {
            result = MockedBCReference(ERROR)
        }
        return result
    }

    override fun getCardRec(ret: Int, output: String, msgNotify: String) {
        setInDB(scenario, ret, "gcr", gcrType ?: "", output, msgNotify)
    }

    override fun resumeGetCard(): Int {
        SmartLog.log("resumeGetCard")
        // Always 1, with no DB access.
        return 1
    }

    override fun resumeGetCardRec(ret: Int) {}

    override fun startGoOnChip(input: String, tags: String, tagsOpt: String): MockedBCReference {
        // Needs an input of at least 62 chars: value is chars 0 to 11, cash back 12 to 23, and
        // gocInput everything from 62; chars 24 to 61 are not kept.
        gocValue = input.substring(0, 12)
        gocCashBack = input.substring(12, 24)
        gocInput = input.substring(62)
        return MockedBCReference(0)
    }

    override fun startGoOnChipRec(ret: Int, input: String, tags: String, tagsOpt: String) {
        gocValue = input.substring(0, 12)
        gocCashBack = input.substring(12, 24)
        gocInput = input.substring(62)
    }

    // Needs both startGetCard and startGoOnChip; the key is gcrType followed by gocInput, and
    // placeholders in the first info entry are filled from the current transaction.
    override fun goOnChip(output: String, msgNotify: String): MockedBCReference? {
        var result: MockedBCReference? = null
        if (gcrType != null && gocInput != null) {
            result = getFromDB(scenario, "goc", gcrType!! + gocInput!!)
            if (result!!.info.size != 0) {
                // The twelve-dot placeholder is replaced first; doing the six-dot pass first would
                // split it into two date fragments. A null field leaves its placeholder unchanged.
                result.info[0] = result.info[0].replace("............", if (gocValue == null) "............" else gocValue!!)
                result.info[0] = result.info[0].replace("......", if (gcrDate == null) "......" else gcrDate!!.substring(0, 6))
            }
        }
        if (result == null) {
            result = MockedBCReference(ERROR)
        }
        return result
    }

    // Masks the current date and amount so recordings replay for other values: with gcrDate
    // "123456789012" and gocValue "000000001000", the first "123456" in output becomes "......"
    // and then the first "000000001000" becomes twelve dots. Only first occurrences are masked.
    override fun goOnChipRec(ret: Int, output: String, msgNotify: String) {
        setInDB(scenario, ret,
                "goc",
                (if (gcrType == null) "" else gcrType!!) + (if (gocInput == null) "" else gocInput!!),
                output.replaceFirst((if (gcrDate == null) "......" else gcrDate!!).substring(0, 6), "......")
                        .replaceFirst(if (gocValue == null) "............" else gocValue!!, "............")
                , msgNotify
        )
    }

    // Runs the lookup only when both gcrDate and gocValue are set; the key is the input without
    // its first char.
    override fun finishChip(input: String, tags: String, output: String): MockedBCReference? {
        var result: MockedBCReference? = null
        if (gcrDate != null && gocValue != null) {
            result = getFromDB(scenario, "fnc", input.substring(1))
            if (result!!.info.size != 0) {
                result.info[0] = result.info[0].replace("............", gocValue!!)
                result.info[0] = result.info[0].replace("......", gcrDate!!.substring(0, 6))
            }
        }
        if (result == null) {
            result = MockedBCReference(ERROR)
        }
        return result
    }

    override fun finishChipRec(ret: Int, input: String, tags: String, output: String) {
        // Uses the same masking as goOnChipRec, and stores tags as extras, so on replay they come
        // back as info[1].
        setInDB(scenario, ret,
                "fnc",
                input.substring(1),
                output.replaceFirst((if (gcrDate == null) "......" else gcrDate!!).substring(0, 6), "......")
                        .replaceFirst(if (gocValue == null) "............" else gocValue!!, "............")
                , tags
        )
    }

    override fun tableLoadInit(input: String): MockedBCReference? {
        return getFromDB(scenario, "tli", input)
    }

    override fun tableLoadInitRec(ret: Int, input: String) {
        setInDB(scenario, ret, "tli", input)
    }

    override fun tableLoadRec(input: String): MockedBCReference? {
        return getFromDB(scenario, "tlr", input)
    }

    override fun tableLoadRecRec(ret: Int, input: String) {
        setInDB(scenario, ret, "tlr", input)
    }

    // Always 0, with no DB access, although tableLoadEndRec records under "tle".
    override fun tableLoadEnd(): Int {
        SmartLog.log("ePPTableLoadEnd")
        return 0
    }

    override fun tableLoadEndRec(ret: Int) {
        setInDB(scenario, ret, "tle", "")
    }

    override fun resumeOpMenu(input: String): MockedBCReference {
        SmartLog.log(input)
        return MockedBCReference(ERROR)
    }

    override fun resumeOpMenuRec(ret: Int, input: String) {
    }

    override fun ownerLock1(input: String): MockedBCReference {
        SmartLog.log(input)
        return MockedBCReference(ERROR)
    }

    override fun ownerLock1Rec(ret: Int, input: String) {
    }

    override fun ownerLock2(output: String): MockedBCReference {
        SmartLog.log(output)
        return MockedBCReference(ERROR)
    }

    override fun ownerLock2Rec(ret: Int, output: String) {
    }

    override fun ownerLock3(input: String): MockedBCReference {
        SmartLog.log(input)
        return MockedBCReference(ERROR)
    }

    override fun ownerLock3Rec(ret: Int, input: String) {
    }

    // This method and the two below return fixed model strings only in MOCK mode; in any other
    // mode they return null.
    override fun getModelPos(): String? {
        if (mode == IPlugPag.MockModes.MOCK) {
            return "PAX_A930_BGWC"
        }
        return null
    }

    override fun getModelManufacturer(): String? {
        if (mode == IPlugPag.MockModes.MOCK) {
            return "PAX"
        }
        return null
    }

    override fun getModel(): String? {
        if (mode == IPlugPag.MockModes.MOCK) {
            return "A930"
        }
        return null
    }

    companion object {
        /**
         * Result code for a failed or unrecorded call, and the default notFoundResult of
         * getFromDB.
         */
        private const val ERROR = 1

        //////////////////////////////////////////////////////////////////////
        //    Testing DB data                                                                   //
        //////////////////////////////////////////////////////////////////////
        private var lastCmd = ""
        /**
         * Counts how many times in a row the same cmd plus input has been seen; lookups and
         * recordings both advance it.
         */
        private var repeat = 0

        /**
         * Builds the key cmd + input and bumps repeat when it matches the previous key: three
         * "gin" calls with the same input in a row get repeat 0, 1 and 2, and any other call in
         * between resets it to 0.
         */
        private fun updateRepeat(cmd: String, input: String): String {
            val qual = cmd + input
            if (lastCmd == qual) {
                repeat++
            } else {
                lastCmd = qual
                repeat = 0
            }
            return qual
        }

        /**
         * Recorded output is split on ";;;" into info. With no recorded row the result carries
         * notFoundResult, which defaults to ERROR.
         */
        fun getFromDB(scenario: String, cmd: String, input: String, notFoundResult: Int = 1): MockedBCReference {
            // Also advances repeat, so the nth identical call in a row replays the nth recorded
            // row.
            val qual = updateRepeat(cmd, input)
            val com = MockedBCData.getInstance()?.getCommunication(scenario, qual, repeat)
            // The recorded output is split on ";;;", so what setInDB stored as output and extras
            // comes back as info[0] and info[1].
            return if (com != null) MockedBCReference(com.result, com.output.split(";;;").toTypedArray()) else MockedBCReference(notFoundResult)
        }

        /**
         * Stores output and extras joined by ";;;" under the same repeat-aware key that getFromDB
         * reads. Returns false on SQLException; when getInstance() returns null nothing is
         * written, yet the result is still true.
         */
        private fun setInDB(scenario: String, ret: Int, cmd: String, input: String, output: String = "", extras: String = ""): Boolean {
            val qual = updateRepeat(cmd, input)
            return try {
                MockedBCData.getInstance()?.addCardComm(scenario, qual, output + ";;;" + extras, repeat, ret)
                true
            } catch (e: SQLException) {
                false
            }

        }

    }
}
