/*
 * Result types the NFC helper methods cast the service's answers to.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.data.result

import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPag
import java.io.Serializable

/** The card's answer to an APDU (its data and status word). */
data class PlugPagCmdExchangeResult(
    val result: Int = PlugPag.NFC_RET_ERROR,
    val cmd: ByteArray? = null,
    val errorCode: String? = null,
    val errorMessage: String? = null
) : Serializable

/**
 * Same fields as PlugPagNFCInfosResultDirectly; separate types keep the casts in getNFCInfos and
 * detectNfcCardDirectly apart.
 */
data class PlugPagNFCInfosResult(val result: Int, val serialNumber: String?, val cardType: Int) : Serializable

data class PlugPagNFCInfosResultDirectly(val result: Int, val serialNumber: String?, val cardType: Int) : Serializable
