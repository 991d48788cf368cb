/*
 * Holds the Java-static entry points for the mock host. Here save and the public setMode have
 * empty bodies, getResult returns -1, and get and getHeader return empty arrays. The private
 * setMode and getMode are native methods.
 */
package br.com.obnelia.pagseguro.libswitch.comm.mocks

import android.content.Context
import br.com.obnelia.pagseguro.plugpag.IPlugPag

object MockHostController {

    /**
     * Constantes globais
     */
    private const val NOT_FOUND_INT = 0
    private const val HEADER = 6
    private const val JUMP_CHAR = 1
    private const val ERROR = -1
    private const val NOT_FOUND_STR = ""

    @JvmStatic
    fun save(
        id: String,
        sendedTlv: ByteArray,
        sendedResult: Int,
        receivedHeaderTlv: ByteArray,
        receivedTlv: ByteArray,
        receivedResult: Int
    ){

    }

    @JvmStatic
    fun setMode(
        context: Context,
        mode: IPlugPag.MockModes,
        id: String?
    ) {

    }

    /**
     * Native overload that takes a non-null id. The public setMode shown here does not call it.
     */
    @JvmStatic
    private external fun setMode(mode: IPlugPag.MockModes, id: String)

    /**
     * Backed by native code and returns a MockHostData.Scenario.
     */
    @JvmStatic
    external fun getMode(): MockHostData.Scenario

    /**
     * Returns ERROR (-1) whatever the id or payload.
     */
    @JvmStatic
    fun getResult(id: String, sendedTlv: ByteArray): Int {
        return ERROR
    }

    @JvmStatic
    fun get(id: String, sendedTlv: ByteArray): ByteArray {
        return byteArrayOf()
    }

    @JvmStatic
    fun getHeader(id: String, sendedTlv: ByteArray): ByteArray {
        return byteArrayOf()
    }
}
