/*
 * Tests SimuladorPinpadBt under Robolectric, with SombraAparelhoBt shadowing Bluetooth devices and
 * ConfigPinpad holding the printer name and store. An approved simulated sale keeps its receipt
 * text. reimprimirCliente then sends a second customer copy to the bonded printer whose name
 * matches the configuration. An amount ending in 14 fails before any receipt is kept.
 */
package br.com.valratix.pos;

import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.BLUETOOTH_SCAN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import br.com.valratix.substitutos.ImpressoraSubstituta;
import br.com.valratix.substitutos.SombraAparelhoBt;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SombraAparelhoBt.class)
public class SimuladorPinpadBtTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built over the Robolectric application; the gateway reads the printer name and store from
     * it, so settings made in a test reach the sale.
     */
    private final ConfigPinpad cfg = new ConfigPinpad(app);
    private final SimuladorPinpadBt gw = new SimuladorPinpadBt(cfg);

    @Test
    public void vendaAprovadaDaSegundaViaNaImpressora() {
        ImpressoraSubstituta impressora = new ImpressoraSubstituta("Impressora 58mm", "00:11:22:33:44:05");
        // Permissions, adapter and bonding are all in place before the sale, so the gateway can
        // find the printer by the name stored in cfg.
        shadowOf(app).grantPermissions(BLUETOOTH_CONNECT, BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(impressora.aparelho()));
        cfg.impressora("Impressora 58mm");
        cfg.loja("Loja do Teste");
        // With no sale yet, a message comes back instead of null.
        assertEquals("Nenhum pagamento nesta sessão.", gw.reimprimirCliente());

        Gateway.Resultado r = gw.pagar("debito", 2590, "PED-9", m -> { });

        assertTrue(r.aprovado);
        // The NSU label is padded with 17 spaces before the value, one line of the receipt.
        assertTrue(gw.ultimoComprovante().contains("NSU" + " ".repeat(17) + r.nsu + "\n"));
        assertNull(gw.reimprimirCliente());
        String papel = impressora.impresso();
        ComprovanteTest.cabeNaBobina(papel);
        assertTrue(papel.contains("\n         VIA DO CLIENTE (2a via)\n"));
        assertTrue(papel.contains("Loja do Teste"));
        assertTrue(papel.contains("R$ 25,90"));
        assertTrue(papel.contains("SIMULACAO - NAO VALE"));
    }

    @Test
    public void valorTerminadoEm14NaoConectaNemGuardaComprovante() {
        // 1014 cents ends in 14, the amount that fails to connect.
        Gateway.Resultado r = gw.pagar("credito", 1014, "PED-10", m -> { });

        assertFalse(r.aprovado);
        assertTrue(r.motivo.contains("não conectou no PinPad"));
        assertNull(gw.ultimoComprovante());
    }
}
