/*
 * Tests how ConfigPinpad reads the paired Bluetooth devices and the granted permissions on a
 * Robolectric application, whose permissions and adapter state start fresh for each test. The
 * shadow adapter is given bonded devices and an enabled flag. The assertions pin which devices
 * count as PinPads, the order of each list, the message that explains why Bluetooth cannot be
 * used, and which permissions are still missing.
 */
package br.com.valratix.pos;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.BLUETOOTH_SCAN;
import static android.Manifest.permission.READ_MEDIA_AUDIO;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class ConfigPinpadTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ConfigPinpad cfg = new ConfigPinpad(app);

    /**
     * Builds a bonded device with this name and hardware address through Robolectric's shadow;
     * MainActivityTest also uses it to pair devices.
     */
    static BluetoothDevice aparelho(String nome, String endereco) {
        BluetoothDevice d = ShadowBluetoothDevice.newInstance(endereco);
        shadowOf(d).setName(nome);
        return d;
    }

    /**
     * Joins name and address per entry, so one equality check covers both the split into lists and
     * the order.
     */
    private static List<String> nomes(List<String[]> l) {
        List<String> out = new ArrayList<>();
        for (String[] d : l) out.add(d[0] + "|" + d[1]);
        return out;
    }

    @Test
    public void separaOsPinpadsDosOutrosPareados() {
        shadowOf(app).grantPermissions(BLUETOOTH_CONNECT, BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(
                aparelho("PAX-0001", "00:11:22:33:44:01"), aparelho("Pag-Mini", "00:11:22:33:44:02"),
                aparelho("pro-77", "00:11:22:33:44:03"), aparelho("W-3", "00:11:22:33:44:04"),
                aparelho("Impressora 58mm", "00:11:22:33:44:05"), aparelho("Fone", "00:11:22:33:44:06")));

        // Order ignores case: Pag-Mini comes before PAX-0001 because g < x once case is folded,
        // and the lowercase pro-77 still lands among the PinPads.
        assertEquals(List.of("Pag-Mini|00:11:22:33:44:02", "PAX-0001|00:11:22:33:44:01",
                "pro-77|00:11:22:33:44:03", "W-3|00:11:22:33:44:04"), nomes(cfg.pareados(true)));
        assertEquals(List.of("Fone|00:11:22:33:44:06", "Impressora 58mm|00:11:22:33:44:05"),
                nomes(cfg.pareados(false)));
    }

    @Test
    public void bluetoothSoServeComPermissaoELigado() {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setBondedDevices(Set.of(aparelho("Impressora 58mm", "00:11:22:33:44:05")));
        // With no permission granted the permission problem is what gets reported, and no device
        // is listed even though one is bonded.
        assertTrue(cfg.problemaBluetooth().contains("Dispositivos próximos"));
        assertTrue(cfg.pareados(false).isEmpty());

        shadowOf(app).grantPermissions(BLUETOOTH_CONNECT, BLUETOOTH_SCAN);
        shadowOf(bt).setEnabled(false);
        assertEquals("Ligue o Bluetooth do aparelho.", cfg.problemaBluetooth());

        shadowOf(bt).setEnabled(true);
        // null means nothing blocks Bluetooth, and only then does the bonded printer show up.
        assertNull(cfg.problemaBluetooth());
        assertEquals(1, cfg.pareados(false).size());
    }

    @Test
    public void listaAsPermissoesQueAindaFaltam() {
        // The missing list keeps this fixed order and loses entries as they are granted, as the
        // next step shows.
        assertArrayEquals(new String[]{BLUETOOTH_CONNECT, BLUETOOTH_SCAN, ACCESS_FINE_LOCATION,
                ACCESS_COARSE_LOCATION, READ_PHONE_STATE, READ_MEDIA_AUDIO}, cfg.permissoesFaltando());
        assertFalse(cfg.temPermissaoBluetooth());

        shadowOf(app).grantPermissions(BLUETOOTH_CONNECT, BLUETOOTH_SCAN, ACCESS_FINE_LOCATION);
        assertTrue(cfg.temPermissaoBluetooth());
        assertArrayEquals(new String[]{ACCESS_COARSE_LOCATION, READ_PHONE_STATE, READ_MEDIA_AUDIO},
                cfg.permissoesFaltando());
        // Still false while any of the last three permissions is missing.
        assertFalse(cfg.temPermissoesPagBank());

        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, READ_PHONE_STATE, READ_MEDIA_AUDIO);
        assertEquals(0, cfg.permissoesFaltando().length);
        assertTrue(cfg.temPermissoesPagBank());
    }
}
