package br.com.obnelia.pagseguro.libswitch.comm.mocks

/** One recorded PinPad answer: the call's input, its return code, its output, which repeat. */
data class MockedBCResponse(
    val input: String,
    val result: Int,
    val output: String,
    val repeat: Int
)
