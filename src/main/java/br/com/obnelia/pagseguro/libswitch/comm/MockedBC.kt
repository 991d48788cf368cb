package br.com.obnelia.pagseguro.libswitch.comm

import br.com.obnelia.pagseguro.plugpag.IPlugPag

/**
 * The PinPad (BC) calls as the mock layer sees them: each call replays a recorded answer, and its
 * Rec twin records the live answer (return code first) under the scenario.
 */
abstract class MockedBC {
    abstract val scenario: String
    /**
     * Lets callers ask an implementation whether it runs in DEFAULT or MOCK mode.
     */
    abstract val mockMode: IPlugPag.MockModes

    abstract fun open(com: String): MockedBCReference?
    abstract fun openRec(ret: Int, com: String)
    abstract fun openFast(com: String): MockedBCReference?
    abstract fun openFastRec(ret: Int, com: String)
    abstract fun close(idleMsg: String): MockedBCReference?
    abstract fun closeRec(ret: Int, idleMsg: String)
    /**
     * abort and its recorder carry no strings, so only the code is replayed.
     */
    abstract fun abort(): Int
    abstract fun abortRec(ret: Int)
    abstract fun getInfo(input: String, output: String): MockedBCReference?
    abstract fun getInfoRec(ret: Int, input: String, output: String)
    abstract fun defineWKPan(input: String, output: String): MockedBCReference?
    abstract fun defineWKPanRec(ret: Int, input: String, output: String)
    abstract fun getTimestamp(input: String, output: String): MockedBCReference?
    abstract fun getTimestampRec(ret: Int, input: String, output: String)
    abstract fun display(msg: String): MockedBCReference?
    abstract fun displayRec(ret: Int, msg: String)
    /**
     * The call is split in two: startGetPin takes input, while getPin takes output and msgNotify,
     * and each half is recorded by itself.
     */
    abstract fun startGetPin(input: String): MockedBCReference?
    abstract fun startGetPinRec(ret: Int, input: String)
    abstract fun getPin(output: String, msgNotify: String): MockedBCReference?
    abstract fun getPinRec(ret: Int, output: String, msgNotify: String)
    abstract fun startCheckEvent(input: String): MockedBCReference?
    abstract fun startCheckEventRec(ret: Int, input: String)
    abstract fun checkEvent(output: String): MockedBCReference?
    abstract fun checkEventRec(ret: Int, output: String)
    abstract fun encryptBuffer(input: String, output: String): MockedBCReference?
    abstract fun encryptBufferRec(ret: Int, input: String, output: String)
    abstract fun getDUKPT(input: String, output: String): MockedBCReference?
    abstract fun getDUKPTRec(ret: Int, input: String, output: String)
    abstract fun startChipDirect(input: String): MockedBCReference?
    abstract fun startChipDirectRec(ret: Int, input: String)
    abstract fun chipDirect(output: String): MockedBCReference?
    abstract fun chipDirectRec(ret: Int, output: String)
    abstract fun startRemoveCard(msg: String): MockedBCReference?
    abstract fun startRemoveCardRec(ret: Int, msg: String)
    abstract fun removeCard(msgNotify: String): MockedBCReference?
    abstract fun removeCardRec(ret: Int, msgNotify: String)
    abstract fun keyLoad(input: String): MockedBCReference?
    abstract fun keyLoadRec(ret: Int, input: String)
    abstract fun startGetCard(input: String): MockedBCReference?
    abstract fun startGetCardRec(ret: Int, input: String)
    abstract fun getCard(output: String, msgNotify: String): MockedBCReference?
    abstract fun getCardRec(ret: Int, output: String, msgNotify: String)
    /**
     * Like abort, resumeGetCard has only a return code.
     */
    abstract fun resumeGetCard(): Int
    abstract fun resumeGetCardRec(ret: Int)
    /**
     * startGoOnChip takes two tag lists besides input, and finishChip takes one, all as strings.
     */
    abstract fun startGoOnChip(input: String, tags: String, tagsOpt: String): MockedBCReference?
    abstract fun startGoOnChipRec(ret: Int, input: String, tags: String, tagsOpt: String)
    abstract fun goOnChip(output: String, msgNotify: String): MockedBCReference?
    abstract fun goOnChipRec(ret: Int, output: String, msgNotify: String)
    abstract fun finishChip(input: String, tags: String, output: String): MockedBCReference?
    abstract fun finishChipRec(ret: Int, input: String, tags: String, output: String)
    abstract fun tableLoadInit(input: String): MockedBCReference?
    abstract fun tableLoadInitRec(ret: Int, input: String)
    /**
     * tableLoadRec is a replay method despite its suffix; its recorder is tableLoadRecRec, on the
     * next line.
     */
    abstract fun tableLoadRec(input: String): MockedBCReference?
    abstract fun tableLoadRecRec(ret: Int, input: String)
    /**
     * tableLoadEnd takes no input and yields a bare code.
     */
    abstract fun tableLoadEnd(): Int
    abstract fun tableLoadEndRec(ret: Int)
    abstract fun resumeOpMenu(input: String): MockedBCReference?
    abstract fun resumeOpMenuRec(ret: Int, input: String)
    /**
     * ownerLock1 and ownerLock3 take input while ownerLock2 takes output; each has its own
     * recorder.
     */
    abstract fun ownerLock1(input: String): MockedBCReference?
    abstract fun ownerLock1Rec(ret: Int, input: String)
    abstract fun ownerLock2(output: String): MockedBCReference?
    abstract fun ownerLock2Rec(ret: Int, output: String)
    abstract fun ownerLock3(input: String): MockedBCReference?
    abstract fun ownerLock3Rec(ret: Int, input: String)
    abstract fun getModelPos(): String?
    abstract fun getModelManufacturer(): String?
    abstract fun getModel(): String?
}

/** The return code of a PinPad call and its output fields. */
class MockedBCReference(val result: Int, val info: Array<String> = emptyArray())
