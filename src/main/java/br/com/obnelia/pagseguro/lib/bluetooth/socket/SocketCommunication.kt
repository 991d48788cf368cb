/*
 * Manages a Bluetooth serial link behind ICommunicationChannel, and reports each outcome as an
 * integer status. openComm picks a paired device, by macAddress if one is set and otherwise by
 * name prefix, connects to it and stores the resulting Connection in sConnection. Every later
 * read, write, clear, abort and close call goes through that one shared field. Success returns 1
 * or a byte count, and each known failure returns CommunicationConstants.getErrBase() minus a
 * fixed offset. So openComm must succeed before the other calls do anything useful; without a
 * connection, most of them return the base minus 9 or null.
 */
package br.com.obnelia.pagseguro.lib.bluetooth.socket

import android.os.SystemClock
import br.com.obnelia.pagseguro.lib.bluetooth.CommunicationConstants
import br.com.obnelia.pagseguro.lib.bluetooth.ICommunicationChannel
import br.com.obnelia.pagseguro.lib.bluetooth.core.Adapter
import br.com.obnelia.pagseguro.lib.bluetooth.core.exception.AdapterUnavailableException
import br.com.obnelia.pagseguro.lib.bluetooth.core.exception.CouldNotCloseException
import br.com.obnelia.pagseguro.lib.bluetooth.core.exception.CouldNotCloseInputStreamException
import br.com.obnelia.pagseguro.lib.bluetooth.core.exception.CouldNotCloseOutputStreamException
import br.com.obnelia.pagseguro.lib.bluetooth.core.exception.CouldNotCloseSocketException
import br.com.obnelia.pagseguro.lib.bluetooth.core.exception.CouldNotCreateSocketException
import br.com.obnelia.pagseguro.lib.bluetooth.core.exception.CouldNotEstablishConnection
import br.com.obnelia.pagseguro.lib.bluetooth.core.exception.CouldNotFlushStreamException
import br.com.obnelia.pagseguro.lib.bluetooth.core.exception.CouldNotReadFromInputStreamException
import br.com.obnelia.pagseguro.lib.bluetooth.core.exception.CouldNotWriteToOutputStreamException
import br.com.obnelia.pagseguro.lib.bluetooth.core.exception.InvalidConnectionStateException
import br.com.obnelia.pagseguro.lib.bluetooth.core.exception.NoDeviceFoundException
import br.com.obnelia.pagseguro.lib.bluetooth.core.exception.OutputStreamNotAvailableException
import br.com.obnelia.pagseguro.lib.log.SmartLog
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.delay

class SocketCommunication : ICommunicationChannel {

    /**
     * Holds the single live connection. It is null before openComm succeeds and after dispose;
     * closeComm closes it but keeps the reference.
     */
    private var sConnection: Connection? = null
    /**
     * Must be set before openComm to take effect. A non-empty value is tried first, and a miss
     * falls back to the prefix lookup.
     */
    var macAddress: String? = null

    /**
     * Tears down the connection, drops the reference and resets the fallback adapter. openComm
     * calls this first, so each open starts from a clean state.
     */
    fun dispose() {
        sConnection?.dispose()
        sConnection = null
        BluetoothFallback.resetAdapter()
    }

    /**
     * Returns 1 even when there is no connection, in which case the log shows null counts. It
     * returns 0 only when clear throws. The entry pairs the available byte count (key) with the
     * skipped count (value).
     */
    override fun clearSerial(): Int {
        return try {
            val entry = sConnection?.clear()
            val available = entry?.key
            val skipped = entry?.value

            SmartLog.log("ClearSerial: $available Available -$skipped Skipped")

            1
        } catch (t: Throwable) {
            SmartLog.throwable(t)
            SmartLog.log("ClearSerial: Exception")
            0
        }
    }

    /**
     * Returns the byte that read yields, or a negative-offset code. Read and interrupt failures
     * close the connection, while a timeout leaves it open so the caller can retry.
     */
    override fun getByte(timeout: Int): Int {
        return try {
            // The lambda throws InvalidConnectionStateException itself, so a missing connection
            // lands in the base minus 9 branch instead of raising IllegalArgumentException.
            requireNotNull(sConnection) { throw InvalidConnectionStateException() }
            sConnection!!.read(timeout)
        } catch (e: Exception) {
            when(e) {
                is CouldNotReadFromInputStreamException -> {
                    SmartLog.throwable(e)
                    SmartLog.log("GetByte: Não foi possível ler do stream")
                    sConnection?.close()

                    CommunicationConstants.getErrBase() - 14
                }
                is TimeoutException -> {
                    SmartLog.throwable(e)
                    SmartLog.log("GetByte: Timeout")

                    CommunicationConstants.getErrBase() - 13
                }
                is InterruptedException -> {
                    SmartLog.throwable(e)

                    SmartLog.log("GetByte: Operação interrompida")
                    sConnection?.close()

                    CommunicationConstants.getErrBase() - 15
                }
                is InvalidConnectionStateException -> {
                    SmartLog.throwable(e)

                    SmartLog.log("GetByte: Connection nulo")

                    CommunicationConstants.getErrBase() - 9
                }
                is CouldNotCloseException -> {
                    SmartLog.throwable(e)
                    SmartLog.log("GetByte: Erro ao tentar fechar o socket")

                    CommunicationConstants.getErrBase() - 7
                }
                else -> throw e
            }
        }
    }

    /**
     * The result is whatever size[0] holds after readBlock, so readBlock must leave the received
     * count there. For example, if it stores 12, the call returns 12.
     */
    override fun getBuffer(buffer: ByteArray, size: IntArray, timeout: Int): Int {
        return try {
            SmartLog.log("GetBuffer: Realizando leitura...")
            // With no connection, readBlock is skipped and the no-connection code (-9) is
            // returned.
            val connection = sConnection ?: return CommunicationConstants.getErrBase() - 9
            connection.readBlock(buffer, size, timeout)
            size[0]
        } catch (e: Exception) {
            when(e) {
                is InterruptedException -> {
                    SmartLog.throwable(e)

                    SmartLog.log("GetBuffer: Operação interrompida")
                    sConnection?.close()

                    CommunicationConstants.getErrBase() - 15
                }
                is CouldNotReadFromInputStreamException -> {
                    SmartLog.throwable(e)

                    SmartLog.log("GetBuffer: Não foi possível ler do stream")
                    sConnection?.close()

                    CommunicationConstants.getErrBase() - 14
                }
                is TimeoutException -> {
                    SmartLog.throwable(e)
                    SmartLog.log("GetBuffer: Timeout")

                    CommunicationConstants.getErrBase() - 13
                }
                is CouldNotCloseException -> {
                    SmartLog.throwable(e)

                    SmartLog.log("GetBuffer: Erro ao tentar fechar o socket")

                    CommunicationConstants.getErrBase() - 7
                }
                else -> throw e
            }
        }
    }

    override fun sendBlock(block: ByteArray, size: Int): Int {
        return try {
            SmartLog.log("SendBlock")
            // The whole array goes to send, and size is only echoed back. With no connection,
            // nothing is sent and the no-connection code (-9) is returned.
            val connection = sConnection ?: return CommunicationConstants.getErrBase() - 9
            connection.send(block)
            size
        } catch (e: Exception) {
            // Every write-side failure closes the connection before returning its code: base minus
            // 18 for a missing stream, minus 16 for a write error and minus 17 for a flush error.
            when(e) {
                is OutputStreamNotAvailableException -> {
                    SmartLog.throwable(e)

                    SmartLog.log("SendBlock OutStream null")
                    sConnection?.close()

                    CommunicationConstants.getErrBase() - 18
                }
                is CouldNotWriteToOutputStreamException -> {
                    SmartLog.throwable(e)

                    SmartLog.log("SendBlock write IO exception")
                    sConnection?.close()

                    CommunicationConstants.getErrBase() - 16
                }
                is CouldNotFlushStreamException -> {
                    SmartLog.throwable(e)

                    SmartLog.log("SendBlock flush IO exception")
                    sConnection?.close()

                    CommunicationConstants.getErrBase() - 17
                }
                is CouldNotCloseException -> {
                    SmartLog.throwable(e)

                    SmartLog.log("SendBlock: Erro ao tentar fechar o socket")

                    CommunicationConstants.getErrBase() - 7
                }
                else -> throw e
            }
        }
    }

    /**
     * Unlike the read and write methods, this never rethrows. Any exception without its own branch
     * becomes base minus 8.
     */
    override fun openComm(): Int {
        return try {
            dispose()

            val adapter = Adapter()

            // An unusable adapter surfaces here, and the catch below maps
            // AdapterUnavailableException to base minus 2.
            adapter.checkAvailability()

            val device = selectDevice(adapter)

            // The field is assigned only after connect returns. If connect fails, the field stays
            // null from the earlier dispose.
            sConnection =  device.connect()

            1
        } catch (e: Exception) {
            when(e) {
                is InvalidConnectionStateException -> {
                    SmartLog.throwable(e)

                    SmartLog.log("OpenComm some socket null, others")

                    CommunicationConstants.getErrBase() - 9
                }
                is AdapterUnavailableException -> {
                    SmartLog.throwable(e)

                    SmartLog.log("OpenComm: Adaptador Bluetooth Indisponível")

                    CommunicationConstants.getErrBase() - 2
                }
                is CouldNotEstablishConnection -> {
                    SmartLog.throwable(e)

                    SmartLog.log("OpenComm: Não foi possível estabelecer uma conexão")

                    CommunicationConstants.getErrBase() - 7
                }
                is CouldNotCreateSocketException -> {
                    SmartLog.throwable(e)

                    SmartLog.log("OpenComm: Não foi possível criar o Socket padrão")

                    CommunicationConstants.getErrBase() - 4
                }
                is CouldNotCloseSocketException -> {
                    SmartLog.throwable(e)

                    SmartLog.log("OpenComm: Não foi possível fechar o Socket")

                    CommunicationConstants.getErrBase() - 6
                }
                is NoDeviceFoundException -> {
                    SmartLog.throwable(e)
                    SmartLog.log("OpenComm: Erro ao encontrar o dispositivo")

                    CommunicationConstants.getErrBase() - 3
                }
                else -> {
                    SmartLog.throwable(e)
                    SmartLog.log("OpenComm: Erro ao obter Streams ou falha genérica no processo")
                    sConnection?.dispose()

                    CommunicationConstants.getErrBase() - 8
                }
            }
        }
    }

    /**
     * Returns 1 both after a successful close and when there is no connection at all. Close
     * failures map to base minus 11 for the input stream, minus 10 for the output stream and minus
     * 12 for the socket.
     */
    override fun closeComm(): Int {
        val r = try {
            sConnection?.close()
            1
        } catch (e: Exception) {
            when(e) {
                is CouldNotCloseInputStreamException -> {
                    SmartLog.throwable(e)

                    SmartLog.log("CloseComm exception InputStream")
                    CommunicationConstants.getErrBase() - 11
                }
                is CouldNotCloseOutputStreamException -> {
                    SmartLog.throwable(e)

                    SmartLog.log("CloseComm exception OutputStream")

                    CommunicationConstants.getErrBase() - 10
                }
                is CouldNotCloseException -> {
                    SmartLog.throwable(e)

                    SmartLog.log("CloseComm exception socket")

                    CommunicationConstants.getErrBase() - 12
                }
                else -> throw e
            }
        }

        // Runs after both success and a handled failure. An exception rethrown from the else
        // branch skips this reset.
        BluetoothFallback.resetAdapter()

        return r
    }

    /**
     * Polls the socket's input stream directly instead of going through Connection.read. It
     * returns the bytes from one burst, or null on timeout or on any handled error.
     */
    override suspend fun getReceivedBuffer(timeout: Int): ByteArray? {
        try {
            SmartLog.log("GetReceivedBuffer: iniciando leitura (timeout: $timeout ms)")
            // A missing connection or socket goes to the InvalidConnectionStateException branch,
            // which only logs, so the call returns null.
            val socket = sConnection?.socket ?: throw InvalidConnectionStateException()
            val inputStream = socket.inputStream
            val buffer = inputStream.let {
                it ?: throw CouldNotReadFromInputStreamException()

                val tempBuffer = ByteArrayOutputStream()
                val bytes = ByteArray(1024)

                // elapsedRealtime is monotonic, so changes to the wall clock do not stretch or cut
                // the timeout.
                val startTime = SystemClock.elapsedRealtime()

                // Reads until the stream runs dry after receiving data or the timeout is over
                while (SystemClock.elapsedRealtime() - startTime < timeout) {
                    // Each pass reads at most 1024 bytes and stops as soon as the stream is
                    // drained. For example, with 1500 bytes waiting, the first pass reads 1024 and
                    // leaves 476, and the second pass reads those 476 and breaks. If timeout is 0
                    // or less, the loop never runs and the call returns null.
                    val available = it.available()
                    if (available > 0) {
                        // read can return fewer bytes than available. Only the bytes actually read
                        // are copied, and a non-positive result writes nothing.
                        val bytesRead = it.read(bytes, 0, minOf(available, bytes.size))
                        if (bytesRead > 0) {
                            tempBuffer.write(bytes, 0, bytesRead)

                            if (it.available() == 0) {
                                break
                            }
                        }
                    } else {
                        // When nothing is available, wait briefly and check again until the
                        // timeout is over.
                        delay(1L)
                    }
                }

                tempBuffer.toByteArray()
            }
            // An empty buffer means no data arrived within the timeout, and it is reported as
            // null, the same value the error paths return.
            return if (buffer.isNotEmpty()) {
                SmartLog.log("GetReceivedBuffer: ${buffer.size} bytes recebidos")
                buffer
            } else {
                SmartLog.log("GetReceivedBuffer: Timeout sem dados")
                null
            }
        } catch (e: Exception) {
            when(e) {
                is CouldNotReadFromInputStreamException -> {
                    SmartLog.throwable(e)
                    SmartLog.log("GetReceivedBuffer: Não foi possível ler do stream")
                    sConnection?.close()
                }
                is TimeoutException -> {
                    SmartLog.throwable(e)
                    SmartLog.log("GetReceivedBuffer: Timeout")
                }
                is InterruptedException -> {
                    SmartLog.throwable(e)
                    SmartLog.log("GetReceivedBuffer: Operação interrompida")
                    sConnection?.close()
                }
                is InvalidConnectionStateException -> {
                    SmartLog.throwable(e)
                    SmartLog.log("GetReceivedBuffer: Connection nulo")
                }
                is CouldNotCloseException -> {
                    SmartLog.throwable(e)
                    SmartLog.log("GetReceivedBuffer: Erro ao tentar fechar o socket")
                }
                else -> throw e
            }

            return null
        }
    }


    /**
     * Reflects the socket's own connected flag. It is false when there is no connection or no
     * socket, including after dispose.
     */
    override fun isConnected(): Boolean {
        return sConnection?.socket?.isConnected ?: false
    }

    /**
     * Forwarded as-is, and silently ignored when no connection exists.
     */
    override fun setAbort(abort: Boolean) {
        sConnection?.setAbort(abort)
    }

    /**
     * A missing device becomes NoDeviceFoundException, which openComm turns into base minus 3.
     */
    internal fun selectDevice(adapter: Adapter): Device {
        val device = getDeviceByAdapter(adapter) ?: run {
            SmartLog.log("OpenComm: Dispositivo não encontrado!")
            throw NoDeviceFoundException()
        }

        SmartLog.log("OpenComm: Dispositivo em uso [${device.name()}]")

        return device
    }

    /**
     * Looks up the device in a fixed order: first by macAddress when it is non-empty, then by
     * prefix when that address finds nothing or no address is set. It returns null only when the
     * prefix lookup also fails.
     */
    private fun getDeviceByAdapter(adapter: Adapter): Device? {
        val finalAdapter = if(macAddress.isNullOrEmpty().not()) {
            SmartLog.log("OpenComm: Recuperando dispositivo pelo MacAddress $macAddress")
            adapter.deviceByAddress(macAddress!!) ?: run {
                SmartLog.log("OpenComm: Recuperando dispositivo pelo prefixo...")
                adapter.deviceByPrefix()
            }
        } else {
            SmartLog.log("OpenComm: Recuperando dispositivo pelo prefixo...")
            adapter.deviceByPrefix()
        }

        return finalAdapter
    }
}
