/*
 * Tests ImpressoraBt.imprimir with two ImpressoraSubstituta printers paired under the
 * SombraAparelhoBt shadow. The printer is picked by the name saved in ConfigPinpad, and text
 * reaches only that printer, with accents removed. A name that is no longer paired gives a message
 * instead of output.
 */
package br.com.valratix.pos;

import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.BLUETOOTH_SCAN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import br.com.valratix.substitutos.ImpressoraSubstituta;
import br.com.valratix.substitutos.SombraAparelhoBt;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SombraAparelhoBt.class)
public class ImpressoraBtTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ConfigPinpad cfg = new ConfigPinpad(app);
    private ImpressoraSubstituta balcao;
    private ImpressoraSubstituta cozinha;

    @Before
    public void parear() {
        // Runs before each test, so both printers are bonded, the permissions granted and the
        // adapter on; a test only has to choose one printer.
        balcao = new ImpressoraSubstituta("Balcao", "00:11:22:33:44:05");
        cozinha = new ImpressoraSubstituta("Cozinha", "00:11:22:33:44:06");
        shadowOf(app).grantPermissions(BLUETOOTH_CONNECT, BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter())
                .setBondedDevices(Set.of(balcao.aparelho(), cozinha.aparelho()));
    }

    @Test
    public void imprimeSoNaImpressoraEscolhidaSemAcentos() {
        cfg.impressora("Cozinha");

        // imprimir returns null on success, and each call appends to what the chosen printer has
        // received, which gives the joined text checked below.
        assertNull(ImpressoraBt.imprimir(cfg, "Pão de açúcar\n"));
        assertNull(ImpressoraBt.imprimir(cfg, "2\n"));

        assertEquals("Pao de acucar\n2\n", cozinha.impresso());
        assertEquals("", balcao.impresso());
    }

    @Test
    public void impressoraQueSaiuDosPareadosDaMensagem() {
        cfg.impressora("Caixa 2");

        // The failure comes back as a message that names the configured printer.
        assertEquals("A impressora Caixa 2 não está pareada.", ImpressoraBt.imprimir(cfg, "x"));
    }
}
