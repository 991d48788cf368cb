package br.com.valratix.inicio;

import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.BLUETOOTH_SCAN;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import br.com.obnelia.pagseguro.plugpag.PlugPagBase;
import br.com.obnelia.pagseguro.plugpag.PlugPagNativeStandIn;

import br.com.valratix.substitutos.CentralSubstituta;
import br.com.valratix.substitutos.ImpressoraSubstituta;
import br.com.valratix.substitutos.PinpadSubstituto;

import com.google.zxing.ReaderException;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

import stubs.plugpagservice.PaymentServiceInstaller;
import stubs.plugpagservice.PaymentServiceStandIn;
import stubs.plugpag.SignInStandIn;

/**
 * The device the app starts on, and the hosts around it: the Central stand-in on 127.0.0.1 (the
 * app's Central address points at it), and per situation the paired Bluetooth devices or the
 * payment service installed. "celular": a plain phone (Bluetooth off, nothing paired); "pinpad":
 * a PinPad (-Dpinpad=NAME, PAX-0001 by default) and a 58 mm printer paired (with -Dnfc=sim, NFC on the phone too); "simulado": the
 * printer paired, for the simulated PinPad; "smart": a Smart POS with the payment service installed.
 */
public final class Situacao {

    /**
     * Listed in the error for an unknown situation name.
     */
    public static final String NOMES = "celular, pinpad, simulado, smart";

    private final Application app = RuntimeEnvironment.getApplication();
    public final CentralSubstituta central;
    public ImpressoraSubstituta impressora;
    /**
     * Null unless the situation is "pinpad"; callers check it before using the PinPad.
     */
    public PinpadSubstituto pinpad;
    /**
     * Set only for "smart".
     */
    public PaymentServiceStandIn servico;

    public Situacao(String qual, int porta) throws IOException {
        central = new CentralSubstituta(porta);
        // commit writes synchronously, so the address is stored before the app first reads it.
        app.getSharedPreferences("valratix_pos_central", Context.MODE_PRIVATE).edit()
                .putString("endereco", central.endereco()).commit();
        switch (qual) {
            case "celular":
                break;
            case "pinpad":
                // The name comes from -Dpinpad, PAX-0001 by default, at a fixed Bluetooth address.
                pinpad = new PinpadSubstituto(System.getProperty("pinpad", "PAX-0001"), "00:11:22:33:44:55");
                parear(pinpad.aparelho());
                // the account sign-in app, for the SDK's requestAuthentication
                ComponentName entrar = new ComponentName("stubs.plugpag", SignInStandIn.class.getName());
                shadowOf(app.getPackageManager()).addActivityIfNotPresent(entrar);
                shadowOf(app.getPackageManager()).addIntentFilterForActivity(entrar,
                        new IntentFilter(PlugPagBase.ACTION_AUTHENTICATION));
                // -Dnfc=sim: a phone with NFC (the SDK's Pix screen offers Tap on Pix)
                if ("sim".equals(System.getProperty("nfc"))) {
                    ShadowNfcAdapter.setNfcHardwareExists(true);
                    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
                }
                // fall through: the printer is paired too
            case "simulado":
                impressora = new ImpressoraSubstituta("Impressora 58mm", "00:11:22:33:44:58");
                parear(impressora.aparelho());
                break;
            case "smart":
                // The service lets in no app by default (apps come from its store): only a test lets one in.
                servico = PaymentServiceInstaller.install(app);
                break;
            default:
                throw new IllegalArgumentException("Situação desconhecida: " + qual + " (" + NOMES + ")");
        }
    }

    /** The Central's panel: links the pairing code shown on this screen to the store. */
    public String vincular(String tela, String lojista) {
        // Six digits, optionally split by one space into two groups of three; "482 913" becomes
        // "482913". The word boundaries keep it from matching inside longer digit runs.
        Matcher m = Pattern.compile("\\b(\\d{3}) ?(\\d{3})\\b").matcher(tela);
        if (!m.find()) throw new IllegalStateException("Nenhum código de pareamento na tela.");
        // Returns what the Central's vincular returns, which Inicio prints as the linked terminal.
        return central.vincular(m.group(1) + m.group(2), lojista);
    }

    /** Bluetooth on, its permissions granted, these devices paired. */
    public void parear(BluetoothDevice... aparelhos) {
        shadowOf(app).grantPermissions(BLUETOOTH_CONNECT, BLUETOOTH_SCAN);
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        // Starts from the devices already bonded, so earlier pairings survive; the set keeps one
        // entry per device.
        Set<BluetoothDevice> pareados = new HashSet<>(bt.getBondedDevices());
        pareados.addAll(Set.of(aparelhos));
        shadowOf(bt).setBondedDevices(pareados);
    }

    /** The terminal id the app got from the Central (shown at the foot of its screen). */
    public String terminal() {
        // Null until the app has stored a terminal id.
        return app.getSharedPreferences("valratix_pos_central", Context.MODE_PRIVATE).getString("terminal", null);
    }

    /**
     * The customer's bank pays the Pix QR code on this screen: a Central Pix (its id is in the code),
     * else the one of a sale on the PinPad (the SDK's QR screen, to the native library's host).
     */
    public String pagarPix(Tela tela) throws Exception {
        String id;
        try {
            // A missing QR code or one zxing cannot read both count as "no Central Pix".
            id = txid(tela.qr());
        } catch (IllegalStateException | ReaderException semQr) {
            id = null;
        }
        // Only ids beginning with "PIX" are treated as the Central's; any other code falls to the
        // PinPad path.
        if (id != null && !id.startsWith("PIX")) id = null;
        if (id == null && pinpad == null) throw new IllegalStateException("Nenhum Pix na tela.");
        if (id == null) PlugPagNativeStandIn.pagarPix();
        else central.pagarPix(id);
        return id == null ? "da venda no PinPad" : id;
    }

    /** The Pix id in a Pix "copy and paste" code (field 62, sub-field 05). */
    static String txid(String brCode) {
        // Field 62 is itself a TLV string, so field 05 is looked up inside its value; null if
        // either is absent.
        String s = campo(brCode, "62");
        return s == null ? null : campo(s, "05");
    }

    private static String campo(String tlv, String id) {
        // Walks TLV entries of a two-digit id, a two-digit decimal length and the value, e.g.
        // "0503ABC" is id 05 with value "ABC". Only the top level is searched, and a non-numeric
        // length throws NumberFormatException.
        for (int i = 0; i + 4 <= tlv.length(); ) {
            int n = Integer.parseInt(tlv.substring(i + 2, i + 4));
            if (tlv.startsWith(id, i)) return tlv.substring(i + 4, i + 4 + n);
            i += 4 + n;
        }
        return null;
    }

    public void parar() {
        central.parar();
    }
}
