package br.com.valratix.substitutos;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;

import br.com.obnelia.pagseguro.lib.bluetooth.socket.BluetoothFallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stands in for a Bluetooth PinPad with its printer, under Robolectric. It takes the classic
 * RFCOMM link (with {@link SombraAparelhoBt}) and, for a BLE PinPad (named "PagBank..."),
 * the GATT link of Robolectric's shadows: its serial service, writes on the data characteristic,
 * answers as notifications. It answers what it receives as the device does:
 * <ul>
 * <li>CAN (0x18): EOT (0x04);</li>
 * <li>a BC frame (SYN text ETB CRC16-XMODEM of text and ETB): NAK when the CRC is wrong, else ACK
 * and the reply frame {@code <id><status>[<length><data>]} (3-digit fields). OPN and CLO open and
 * close the session, LED lights the LED ({@code <on 1/0><colour R/G/Y><seconds>}), BEP beeps
 * ({@code <ms 4 digits><Hz 5 digits>}), BAT gives the battery level; a bad parameter gets status
 * 011, an unknown id 010;</li>
 * <li>a print message (0x0001, type, length, TLV tags): see {@link ImpressoraDoPinpad}.</li>
 * </ul>
 * Pair it by putting {@link #aparelho()} in the adapter's bonded devices.
 */
public final class PinpadSubstituto {

    private static final byte EOT = 0x04, ACK = 0x06, NAK = 0x15, SYN = 0x16, ETB = 0x17, CAN = 0x18;

    // The PinPad's BLE serial service and the characteristics the link uses
    private static final UUID SERVICO = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");
    private static final UUID ESCRITA = UUID.fromString("49535343-8841-43f4-a8d4-ecbe34729bb3");
    private static final UUID NOTIFICACAO = UUID.fromString("49535343-1e4d-4bd9-ba61-23c647249616");

    private final BluetoothDevice aparelho;
    private final ImpressoraDoPinpad impressora = new ImpressoraDoPinpad();
    private final List<String> comandos = new ArrayList<>();
    private final List<String> bipes = new ArrayList<>();
    private String corLed;
    private long ledAte;
    /**
     * The battery stays at 85 until bateria(int) sets it, and it never drains as a real battery
     * would.
     */
    private int bateria = 85;
    private boolean sessaoAberta;

    public PinpadSubstituto(String nome, String endereco) {
        // The adapter's own device object: the BLE link looks the PinPad up by its address
        aparelho = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(endereco);
        shadowOf(aparelho).setName(nome);
        SombraAparelhoBt.atender(endereco, this::conectar);
        shadowOf(aparelho).setGattConnectionInterceptor(this::conectarGatt);
        // Robolectric makes a new adapter for each test: the SDK fetches it again
        BluetoothFallback.INSTANCE.resetAdapter();
    }

    public BluetoothDevice aparelho() {
        return aparelho;
    }

    public ImpressoraDoPinpad impressora() {
        return impressora;
    }

    /** The text of every BC command received, in order. */
    public synchronized List<String> comandos() {
        return new ArrayList<>(comandos);
    }

    /** The LED's colour (R, G or Y) while it is lit, else null. */
    public synchronized String led() {
        return System.currentTimeMillis() < ledAte ? corLed : null;
    }

    /** Each beep as "ms Hz". */
    public synchronized List<String> bipes() {
        return new ArrayList<>(bipes);
    }

    public synchronized void bateria(int nivel) {
        bateria = nivel;
    }

    public synchronized boolean sessaoAberta() {
        return sessaoAberta;
    }

    /** Classic link: what the app writes to the socket is answered at once on the socket's input. */
    private void conectar(BluetoothSocket s) {
        PipedOutputStream paraApp = shadowOf(s).getInputStreamFeeder();
        Recepcao recepcao = new Recepcao(resposta -> {
            try {
                paraApp.write(resposta);
                paraApp.flush();
            } catch (IOException e) {
                // the app closed its side
            }
        });
        shadowOf(s).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) {
                recepcao.receber(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                recepcao.receber(b, off, len);
            }
        });
    }

    /**
     * BLE link: the PinPad connects, offers its service, and answers writes on the data
     * characteristic with notifications. Set-up callbacks reach the app a moment later, as over
     * the air.
     */
    private void conectarGatt(BluetoothGatt gatt) {
        ShadowBluetoothGatt sombra = shadowOf(gatt);
        BluetoothGattCallback app = sombra.getGattCallback();
        ScheduledExecutorService ar = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "pinpad-gatt");
            t.setDaemon(true);
            return t;
        });
        BluetoothGattService servico = new BluetoothGattService(SERVICO, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic escrita = new BluetoothGattCharacteristic(ESCRITA,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        // The notify characteristic carries no Client Characteristic Configuration descriptor
        // (0x2902), so an app that looks it up with getDescriptor gets null, unlike the device,
        // which exposes one.
        BluetoothGattCharacteristic notificacao = new BluetoothGattCharacteristic(NOTIFICACAO,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        servico.addCharacteristic(escrita);
        servico.addCharacteristic(notificacao);
        sombra.addDiscoverableService(servico);
        Recepcao recepcao = new Recepcao(resposta -> {
            // Replies are pushed to the app whether or not it enabled notifications, unlike
            // Android, where the peripheral notifies only after the app writes that descriptor.
            // They arrive through the two-argument onCharacteristicChanged, on the thread that
            // made the write, before onCharacteristicWrite reaches the app.
            notificacao.setValue(resposta);
            app.onCharacteristicChanged(gatt, notificacao);
        });
        sombra.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int estado) {
                app.onConnectionStateChange(g, status, estado);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                ar.schedule(() -> app.onServicesDiscovered(g, status), 50, TimeUnit.MILLISECONDS);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                ar.schedule(() -> app.onMtuChanged(g, mtu, status), 50, TimeUnit.MILLISECONDS);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                if (ESCRITA.equals(c.getUuid())) {
                    byte[] v = c.getValue();
                    recepcao.receber(v, 0, v.length);
                }
                app.onCharacteristicWrite(g, c, status);
            }
        });
        ar.schedule(() -> sombra.notifyConnection(aparelho.getAddress()), 50, TimeUnit.MILLISECONDS);
    }

    /** Takes the bytes of one link as they come and answers each whole unit. */
    private final class Recepcao {
        private final Consumer<byte[]> responder;
        private final ByteArrayOutputStream pendente = new ByteArrayOutputStream();

        Recepcao(Consumer<byte[]> responder) {
            this.responder = responder;
        }

        synchronized void receber(byte[] b, int off, int len) {
            pendente.write(b, off, len);
            byte[] p = pendente.toByteArray();
            int i = 0;
            while (i < p.length) {
                int fim = fimDaUnidade(p, i);
                if (fim < 0) break;
                byte[] resposta = responder(p, i, fim);
                if (resposta != null) responder.accept(resposta);
                i = fim;
            }
            pendente.reset();
            pendente.write(p, i, p.length - i);
        }
    }

    /** Where the unit that starts at i ends, or -1 while it is incomplete. */
    private static int fimDaUnidade(byte[] p, int i) {
        if (p[i] == SYN) {
            for (int j = i + 1; j < p.length; j++)
                if (p[j] == ETB) return j + 3 <= p.length ? j + 3 : -1;
            return -1;
        }
        if (p[i] == 0 && p.length >= i + 6) {
            int fim = i + 6 + ((p[i + 4] & 0xFF) << 8 | (p[i + 5] & 0xFF));
            return fim <= p.length ? fim : -1;
        }
        return p[i] == 0 ? -1 : i + 1;
    }

    private byte[] responder(byte[] p, int i, int fim) {
        if (p[i] == CAN) return new byte[] {EOT};
        if (p[i] == 0) return impressora.responder(java.util.Arrays.copyOfRange(p, i, fim));
        if (p[i] != SYN) return null;
        byte[] corpo = java.util.Arrays.copyOfRange(p, i + 1, fim - 2);
        int crc = (p[fim - 2] & 0xFF) << 8 | (p[fim - 1] & 0xFF);
        if (crc != crc(corpo)) return new byte[] {NAK};
        String texto = new String(corpo, 0, corpo.length - 1, StandardCharsets.ISO_8859_1);
        byte[] quadro = quadro(executar(texto));
        byte[] resposta = new byte[quadro.length + 1];
        resposta[0] = ACK;
        System.arraycopy(quadro, 0, resposta, 1, quadro.length);
        return resposta;
    }

    /** Runs one BC command and gives its reply text. */
    private synchronized String executar(String texto) {
        comandos.add(texto);
        String id = texto.length() >= 3 ? texto.substring(0, 3) : texto;
        String param = texto.length() > 6 ? texto.substring(6) : "";
        switch (id) {
            case "OPN":
                sessaoAberta = true;
                return "OPN000";
            case "CLO":
                sessaoAberta = false;
                return "CLO000";
            case "LED":
                if (!param.matches("[01][RGY]\\d{3}")) return "LED011";
                corLed = param.substring(1, 2);
                ledAte = param.charAt(0) == '1'
                        ? System.currentTimeMillis() + 1000L * Integer.parseInt(param.substring(2)) : 0;
                return "LED000";
            case "BEP":
                if (!param.matches("\\d{9}")) return "BEP011";
                bipes.add(Integer.parseInt(param.substring(0, 4)) + " " + Integer.parseInt(param.substring(4)));
                return "BEP000";
            case "BAT":
                return String.format(Locale.ROOT, "BAT000003%03d", bateria);
            default:
                return id + "010";
        }
    }

    static byte[] quadro(String texto) {
        byte[] t = texto.getBytes(StandardCharsets.ISO_8859_1);
        byte[] q = new byte[t.length + 4];
        q[0] = SYN;
        System.arraycopy(t, 0, q, 1, t.length);
        q[t.length + 1] = ETB;
        byte[] corpo = java.util.Arrays.copyOfRange(q, 1, t.length + 2);
        int crc = crc(corpo);
        q[t.length + 2] = (byte) (crc >> 8);
        q[t.length + 3] = (byte) crc;
        return q;
    }

    /** CRC-16/XMODEM. */
    static int crc(byte[] b) {
        int crc = 0;
        for (byte x : b) {
            crc ^= (x & 0xFF) << 8;
            for (int k = 0; k < 8; k++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return crc & 0xFFFF;
    }
}
