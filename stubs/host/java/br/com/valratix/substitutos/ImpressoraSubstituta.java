/*
 * Whatever is written is kept but nothing is ever fed back to the socket's input, so a status
 * request such as ESC/POS DLE EOT gets no answer, unlike a real printer.
 */
package br.com.valratix.substitutos;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;

import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Stands in for a 58 mm Bluetooth thermal printer (serial port profile) under Robolectric: a
 * device with a name and address that keeps every byte sent to it over its sockets. Pair it by
 * putting {@link #aparelho()} in the adapter's bonded devices; needs {@link SombraAparelhoBt}.
 */
public final class ImpressoraSubstituta {

    private final BluetoothDevice aparelho;
    private final ByteArrayOutputStream papel = new ByteArrayOutputStream();

    public ImpressoraSubstituta(String nome, String endereco) {
        aparelho = ShadowBluetoothDevice.newInstance(endereco);
        shadowOf(aparelho).setName(nome);
        SombraAparelhoBt.atender(endereco, this::conectar);
    }

    public BluetoothDevice aparelho() {
        return aparelho;
    }

    /** All text received so far. */
    public String impresso() {
        synchronized (papel) {
            // Bytes above 0x7F come back as replacement characters here, while a printer would
            // render them from its code page.
            return new String(papel.toByteArray(), StandardCharsets.US_ASCII);
        }
    }

    /** What the app writes to the socket lands on the paper. */
    private void conectar(BluetoothSocket s) {
        shadowOf(s).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) {
                synchronized (papel) {
                    papel.write(b);
                }
            }

            @Override
            public void write(byte[] b, int off, int len) {
                synchronized (papel) {
                    papel.write(b, off, len);
                }
            }
        });
    }
}
