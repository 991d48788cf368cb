/*
 * Holds only MockModes, the type of MockedBC.mockMode.
 */
package br.com.obnelia.pagseguro.plugpag

/** The SDK's interface, as far as its mocks use it. */
interface IPlugPag {
    /** DEFAULT talks to the real PinPad and host; MOCK replays the recorded scenario. */
    enum class MockModes {
        DEFAULT,
        MOCK
    }
}
