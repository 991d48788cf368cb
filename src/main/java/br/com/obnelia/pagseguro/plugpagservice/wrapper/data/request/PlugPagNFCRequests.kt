package br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request

import java.io.Serializable

/** frequency in Hz, duration in ms. */
data class PlugPagBeepData(val frequency: Int, val duration: Int) : Serializable

/** led: bit mask of the contactless reader's four lights (0 turns them off). */
data class PlugPagLedData(val led: Int) : Serializable

/** Authenticates a card sector (the one holding slot) with a key, after detecting the card. */
data class PlugPagNFCAuth(val cardType: Int, val slot: Int, val key: ByteArray) : Serializable

/** Authenticates a sector of the card already detected. */
data class PlugPagNFCAuthDirectly(val slot: Int, val key: ByteArray) : Serializable

/** One block of an authenticated sector, and the 16 bytes to write to it. */
data class PlugPagSimpleNFCData(val cardType: Int, val slot: Int, val value: ByteArray? = null) : Serializable
