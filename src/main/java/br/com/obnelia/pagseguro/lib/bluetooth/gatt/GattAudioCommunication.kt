/*
 * Implements audio over BLE. Microphone start and stop go as control commands through
 * bleControlWriter, and the calling thread blocks on a latch until the writer's callback reports;
 * true maps to 0 and false to -1. sendAudio passes a block to the speaker writer, Opus-encoding it
 * first when requested. One shared instance is created on the first getInstance call.
 */
package br.com.obnelia.pagseguro.lib.bluetooth.gatt

import br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble.BleControlWriter
import br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble.BleSpeakerWriter
import br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble.control.data.BleSendStartOpus
import br.com.obnelia.pagseguro.lib.bluetooth.gatt.ble.control.data.BleSendStopOpus
import br.com.obnelia.pagseguro.lib.log.SmartLog
import java.util.concurrent.CountDownLatch

class GattAudioCommunication(
  private val opusManager: OpusManager,
  private val bleSpeakerWriter: BleSpeakerWriter,
  private val bleControlWriter: BleControlWriter
) : IAudioCommunication {

  @Throws(InterruptedException::class)
  override fun turnOnMicrophone(): Int {
    SmartLog.log("turnOnMicrophone")

    var result: Int? = null
    // The caller waits until the writer's callback counts this down; if that callback never runs,
    // await does not return.
    val latch = CountDownLatch(1)

    bleControlWriter.sendControlData(BleSendStartOpus()) { value ->
      SmartLog.log("START MIC RESULT $value")
      // The result is set before countDown, so it is visible once await returns.
      result = if (value) {
        0
      } else {
        -1
      }
      latch.countDown()
    }

    latch.await()

    return result ?: -1
  }

  @Throws(InterruptedException::class)
  override fun turnOffMicrophone(): Int {
    SmartLog.log("turnOffMicrophone")

    var result: Int? = null
    val latch = CountDownLatch(1)

    bleControlWriter.sendControlData(BleSendStopOpus()) { value ->
      SmartLog.log("STOP MIC RESULT $value")
      result = if (value) {
        0
      } else {
        -1
      }
      latch.countDown()
    }

    latch.await()

    return result ?: 0
  }

  /**
   * Returns 0 when the speaker writer reports success and -1 otherwise, for both branches.
   */
  override suspend fun sendAudio(block: ByteArray, neededEncode: Boolean): Int {
    return if (neededEncode.not()) {
      SmartLog.log("sendAudio default")
      val result = bleSpeakerWriter.playAudio(block)
      return if (result) {
        0
      } else {
        -1
      }
    } else {
      SmartLog.log("sendAudio encode opus")
      // The encoded output, not the raw block, is what reaches the speaker.
      val result = bleSpeakerWriter.playAudio(opusManager.encodeOpusData(block))
      return if (result) {
        0
      } else {
        -1
      }
    }
  }

  companion object {
    private var instance: GattAudioCommunication? = null

    fun getInstance(
      opusManager: OpusManager,
      bleSpeakerWriter: BleSpeakerWriter,
      bleControlWriter: BleControlWriter
    ): IAudioCommunication {
      // Locks the companion object so concurrent first calls construct only one instance.
      synchronized(this) {
        var current = instance
        if (current == null) {
          // The arguments are used only here; once an instance exists, later calls return it and
          // ignore the writers and encoder they pass.
          current = GattAudioCommunication(
            opusManager,
            bleSpeakerWriter,
            bleControlWriter
          )
          this.instance = current
        }

        return current
      }
    }
  }
}
