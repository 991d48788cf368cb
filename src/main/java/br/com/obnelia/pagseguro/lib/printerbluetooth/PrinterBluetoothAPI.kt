/*
 * Prints an image file on a Bluetooth terminal and reports the outcome as a
 * PrinterBluetoothResult. print() runs the steps in a fixed order: it checks the file, opens the
 * connection, uploads the gzip-compressed image as a header request followed by data chunks, and
 * then polls the print status until printing ends. Every exchange goes through
 * Perform.interceptor, using TerminalBluetoothMessage to encode and decode the messages. Failures
 * are raised as PlugPagException subclasses, caught in print() and recorded in the shared
 * PlugPagError singleton, whose state is then copied into the returned result.
 */
package br.com.obnelia.pagseguro.lib.printerbluetooth

import br.com.obnelia.pagseguro.lib.plugpagerror.PlugPagError
import br.com.obnelia.pagseguro.lib.plugpagerror.exception.PinPadCommunicationException
import br.com.obnelia.pagseguro.lib.plugpagerror.exception.PlugPagException
import br.com.obnelia.pagseguro.lib.plugpagerror.exception.PrinterBufferSizeException
import br.com.obnelia.pagseguro.lib.plugpagerror.exception.PrinterDecompressException
import br.com.obnelia.pagseguro.lib.plugpagerror.exception.PrinterErrorParamsException
import br.com.obnelia.pagseguro.lib.plugpagerror.exception.PrinterFileNotFoundException
import br.com.obnelia.pagseguro.lib.plugpagerror.exception.PrinterGenericException
import br.com.obnelia.pagseguro.lib.plugpagerror.exception.PrinterLowBatteryException
import br.com.obnelia.pagseguro.lib.plugpagerror.exception.PrinterNoPaperException
import br.com.obnelia.pagseguro.lib.plugpagerror.exception.PrinterNoPrinterException
import br.com.obnelia.pagseguro.lib.plugpagerror.exception.PrinterPrinterBusyException
import br.com.obnelia.pagseguro.lib.plugpagerror.exception.PrinterRetryException
import br.com.obnelia.pagseguro.lib.printerbluetooth.extension.applyError
import br.com.obnelia.pagseguro.lib.printerbluetooth.extension.crc32Hash
import br.com.obnelia.pagseguro.lib.printerbluetooth.extension.isEmptyOrNull
import br.com.obnelia.pagseguro.lib.printerbluetooth.extension.isExists
import br.com.obnelia.pagseguro.lib.printerbluetooth.extension.split
import br.com.obnelia.pagseguro.lib.printerbluetooth.logger.Logger
import br.com.obnelia.pagseguro.lib.tlv.delivery.request.TerminalPrintRequest
import br.com.obnelia.pagseguro.lib.tlv.delivery.request.TerminalPrintStatusRequest
import br.com.obnelia.pagseguro.lib.tlv.delivery.response.TerminalPrintResponse
import br.com.obnelia.pagseguro.lib.tlv.delivery.response.TerminalPrintStatusResponse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.serialization.serializer

class PrinterBluetoothAPI(
        val firmware: String,
        val appName: String,
        val appVersion: String,
        val path: String,
        val bluetooth: IBluetooth) : IPrintImageAPI {

    /**
     * Wraps the same bluetooth instance that print() opens and closes, so every send and receive
     * uses that one connection.
     */
    private val perform = Perform(bluetooth)
    /**
     * Process-wide error state: print() resets it, caught exceptions feed into it, and its result
     * also builds the fallback responses when a request fails.
     */
    private val plugPagError = PlugPagError.getInstance()

    override fun print(): PrinterBluetoothResult {
        Logger.log("Iniciando a impressao...")
        val printResult = PrinterBluetoothResult()

        // Clears any error left by an earlier run, so a successful print returns a result built
        // from cleared state.
        plugPagError.reset()

        try {
            // The file is checked before the connection opens, so a missing file throws straight
            // away, yet the finally block still calls closeConnection.
            verifyFilePath()

            openConn()

            // Blocks the calling thread until the upload and status polling finish; the coroutine
            // is needed because both steps suspend on delay. The response the block produces is
            // discarded.
            runBlocking {
                withContext(Dispatchers.Default) {
                    var response: TerminalPrintResponse = trySendImageToPrint(buildPrintResquest(path))
                    // trySendImageToPrint throws for any response that fails isStatusOk, so
                    // reaching this line means the last chunk was accepted.
                    if (response.isStatusOk()) {
                        tryCheckPrintStatus()
                    }
                    response
                }
            }
        } catch (e: PlugPagException) {
            Logger.log("Erro na impressao: ${e.message}")
            e.applyPlugPagError()
        } finally {
            bluetooth.closeConnection()
        }

        // The outcome comes only from the error state, not from any response object.
        printResult.applyError(plugPagError)

        return printResult
    }


    /**
     * Called by print() after the file check; the exception it throws is caught there and recorded
     * as a communication error.
     */
    fun openConn() {
        Logger.log("Abrindo conexao...")
        // Any result other than 1 means the connection could not be opened
        bluetooth.openConnection().takeUnless { it == 1 }?.let {
            Logger.log("Falha ao abrir conexao...")
            throw PinPadCommunicationException()
        }
    }

    fun verifyFilePath() {
        // The file at path must exist and the path must not be empty; otherwise
        // PrinterFileNotFoundException ends the print before anything is sent.
        if (!path.isExists() || path.isEmptyOrNull()) {
            Logger.log("Arquivo nao encontrado!")
            throw PrinterFileNotFoundException()
        }
    }

    /**
     * Sends a single status query tagged with firmware and decodes the reply. If a
     * PlugPagException occurs inside the block, a response built from the current PlugPagError
     * result is returned instead of an exception, so tryCheckPrintStatus sees the failure as a
     * status value. The finally block only logs; print() is what closes the connection.
     */
    fun makePrintStatusRequest(): TerminalPrintStatusResponse {
        val terminalPrintStatusRequest = TerminalPrintStatusRequest(firmware)

        return perform.interceptor {
            try {
                Logger.dumpRequest(terminalPrintStatusRequest)
                val requestBytes = TerminalBluetoothMessage.encodeToBluetoothMessage(
                        serializer<TerminalPrintStatusRequest>(),
                        terminalPrintStatusRequest
                )
                Logger.dumpBytes(requestBytes)
                perform.sendBytes(requestBytes)
                val responseBytes = perform.receiveMessage()
                Logger.dumpBytes(responseBytes)
                val statusResponse = TerminalBluetoothMessage.decodeFromBluetoothMessage(
                        serializer<TerminalPrintStatusResponse>(),
                        responseBytes
                )
                Logger.dumpResponse(statusResponse)
                Logger.log("Response with success.")
                statusResponse
            } catch (e: PlugPagException) {
                Logger.log("Error on performRequest. Applying PlugPagError.", e)
                TerminalPrintStatusResponse(PlugPagError.getInstance().result)
            } finally {
                Logger.log("Closing socket on finally block.")
            }
        } as TerminalPrintStatusResponse
    }

    /**
     * Polls until printing ends. Status 0 or 4 returns; 1, 2 or 3 waits 2 seconds and asks again;
     * 5 to 10 throw the matching printer exception. Any other value falls through to the
     * isPrintDone check. For example, the replies 2, 2, 0 cause two 2-second waits and then a
     * return.
     */
    suspend fun tryCheckPrintStatus() {

        do {
            Logger.log("Iniciando consulta de status.")
            val response = makePrintStatusRequest()

            Logger.log("Status: ${response.printStatus}")

            response.apply {
                // A blank status is treated as a lost link and raised as a communication error.
                response.takeIf { it.isStatusNullOrBlank() }?.let { throw PinPadCommunicationException() }

                when (response.printStatus) {
                    "0" -> return
                    "1" -> {
                        Logger.log("Aguardando 2000 milisegundos.")
                        delay(2000)
                    }
                    "2" -> {
                        Logger.log("Aguardando 2000 milisegundos.")
                        delay(2000)
                    }
                    "3" -> {
                        Logger.log("Aguardando 2000 milisegundos.")
                        delay(2000)
                    }
                    "4" -> return
                    "5" -> throw PrinterGenericException()
                    "6" -> throw PrinterErrorParamsException()
                    "7" -> throw PrinterBufferSizeException()
                    "8" -> throw PrinterLowBatteryException()
                    "9" -> throw PrinterRetryException()
                    "10" -> throw PrinterNoPaperException()
                }

            }
        } while (!response.isPrintDone())
    }

    /**
     * Builds the upload sequence. The header request carries the CRC32 and byte count of the
     * uncompressed file, sequential 0 and no image data. One request follows for each gzip chunk,
     * with sequential 1 to n and its own CRC32 and size. If split yields chunks of 2048, 2048 and
     * 904 bytes, four requests result, and only the last one has ifMoreDataForReceived set to 0.
     */
    private fun buildPrintResquest(path: String): ArrayList<TerminalPrintRequest> {
        Logger.log("Construindo a requisicao de impressao!")
        val listTeminalPrintRequest: ArrayList<TerminalPrintRequest> = ArrayList()
        val bytes = ProcessImage.getBytes(path) // bytes from image original file
        val gzipImg = ProcessImage.compressWithGZip(path) // bytes compressed gzip from image original file

        Logger.log("Tamanho original: ${bytes.size}")
        Logger.log("Tamanho gzip: ${gzipImg.size}")

        // Each chunk's length becomes the grafData of its request, and each chunk is hashed
        // separately for its crc32 field.
        val gzipChunks = gzipImg.split(2048)

        with(TerminalPrintRequest.Companion) {

            /**
             *  Adiciona a primeira parte de envio do buffer, onde já consta os dados de CRC da imagem original
             * , para conferencia no pinpad.
             */
            listTeminalPrintRequest.add(
                    TerminalPrintRequest(
                            firmware,
                            ProcessImage.getVersionSOTLV(),
                            appName,
                            appVersion,
                            ifMoreDataForReceived = "1",
                            crc32 = bytes.crc32Hash().toString(),
                            sequential = "0",
                            compress = "1",
                            grafData = ProcessImage.getBytes(path).size.toString()
                    )
            )

            // Monta os buffers de impressao compactados.
            for (i in gzipChunks.indices) {
                // The flag is 1 while more chunks follow and 0 on the final chunk, so the terminal
                // knows when the image is complete.
                listTeminalPrintRequest.add(
                        TerminalPrintRequest(
                                firmware,
                                ProcessImage.getVersionSOTLV(),
                                appName,
                                appVersion,
                                ifMoreDataForReceived = if (i < gzipChunks.size - 1) "1" else "0",
                                crc32 = gzipChunks[i].crc32Hash().toString(),
                                sequential = (i + 1).toString(),
                                compress = "1",
                                grafData = gzipChunks[i].size.toString(),
                                dataBytes = gzipChunks[i]
                        )
                )
            }
        }

        return listTeminalPrintRequest
    }

    /**
     * Sends one upload request and decodes the reply. As with the status query, a PlugPagException
     * becomes a response built from PlugPagError's current result rather than being thrown.
     */
    fun makePrintRequest(printRequest: TerminalPrintRequest): TerminalPrintResponse {
        return perform.interceptor {
            try {
                Logger.dumpRequest(printRequest)
                val requestBytes = TerminalBluetoothMessage.encodeToBluetoothMessage(
                        serializer<TerminalPrintRequest>(),
                        printRequest
                )
                Logger.dumpBytes(requestBytes)
                perform.sendBytes(requestBytes)
                val responseBytes = perform.receiveMessage()
                Logger.dumpBytes(responseBytes)
                val printResponse = TerminalBluetoothMessage.decodeFromBluetoothMessage(
                        serializer<TerminalPrintResponse>(),
                        responseBytes
                )
                Logger.dumpResponse(printResponse)
                Logger.log("Response with success.")
                printResponse
            } catch (e: PlugPagException) {
                Logger.log("Error on performRequest. Applying PlugPagError.", e)
                TerminalPrintResponse(PlugPagError.getInstance().result)
            } finally {
                Logger.log("Closing socket on finally block.")
            }
        } as TerminalPrintResponse
    }

    /**
     * Sends the requests strictly in list order, pausing 250 ms after each accepted one. The first
     * empty or non-OK reply stops the loop with an exception. Otherwise the reply to the final
     * chunk is returned.
     */
    suspend fun trySendImageToPrint(printeRequestList: ArrayList<TerminalPrintRequest>): TerminalPrintResponse {

        Logger.log("Iniciando o envio da imagem...")
        var response = TerminalPrintResponse()

        for (i in printeRequestList.indices) {
            // The total is printed as size minus one, which matches the last index, because index
            // 0 is the header.
            Logger.log("Enviado pagina $i de ${printeRequestList.size - 1}")
            response = makePrintRequest(printeRequestList[i])

            // An empty status is checked before isStatusOk, so it is reported as a communication
            // failure rather than a printer error.
            response.takeIf { it.isStatusNullOrEmpty() }?.let { throw PinPadCommunicationException() }

            if (!response.isStatusOk()) {
                println("Erro ao receber o buffer : ${response.printStatus}")
                throwsExceptionResponse(response)
            }

            delay(250)
        }

        return response
    }

    /**
     * Upload replies use their own status codes, which differ from the polling codes in
     * tryCheckPrintStatus. For example, 4 here means buffer size, while 4 in polling means the
     * print ended. Several codes share PrinterErrorParamsException. An unlisted status gives a
     * generic printer error, and an empty one gives a communication error.
     */
    private fun throwsExceptionResponse(response: TerminalPrintResponse) {
        throw when (response.printStatus) {
            "1" -> PrinterGenericException()
            "2" -> PrinterErrorParamsException()
            "3" -> PrinterErrorParamsException()
            "4" -> PrinterBufferSizeException()
            "5" -> PrinterErrorParamsException()
            "6" -> PrinterDecompressException()
            "7" -> PrinterErrorParamsException()
            "8" -> PrinterNoPrinterException()
            "9" -> PrinterPrinterBusyException()
            else ->
                if (response.isStatusNullOrEmpty()) {
                    PinPadCommunicationException()
                } else {
                    PrinterGenericException()
                }
        }
    }
}
