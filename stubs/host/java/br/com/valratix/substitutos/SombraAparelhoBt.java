package br.com.valratix.substitutos;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Stands in for the Bluetooth stack's RFCOMM link to one paired device (Robolectric shadow of
 * BluetoothDevice). Robolectric's own shadow hands every device the same socket; this one gives
 * each connection a new socket and hands it to the device stand-in registered for that address,
 * which wires the socket's streams to itself. Addresses with no stand-in keep Robolectric's way.
 * Use with {@code @Config(shadows = SombraAparelhoBt.class)}.
 */
@Implements(BluetoothDevice.class)
public class SombraAparelhoBt extends ShadowBluetoothDevice {

    private static final Map<String, Consumer<BluetoothSocket>> aparelhos = new ConcurrentHashMap<>();

    @RealObject private BluetoothDevice real;

    /** The device stand-in at this address: it receives each new socket to the device. */
    public static void atender(String endereco, Consumer<BluetoothSocket> aparelho) {
        aparelhos.put(endereco, aparelho);
    }

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        Consumer<BluetoothSocket> aparelho = aparelhos.get(real.getAddress());
        if (aparelho == null) return super.createRfcommSocketToServiceRecord(uuid);
        BluetoothSocket s = Shadow.newInstanceOf(BluetoothSocket.class);
        aparelho.accept(s);
        return s;
    }
}
