/*
 * Keeps the app's settings in a private preferences file, each as a getter/setter pair whose
 * setter writes asynchronously with apply, and reports what Bluetooth and runtime permissions
 * allow right now. problemaBluetooth acts as the gate: pareados lists nothing unless it returns
 * null, and otherwise sorts the bonded devices into payment terminals and other devices by name
 * prefix. permissoesFaltando works out which runtime permissions are still to be requested, and
 * the list varies with the Android version.
 */
package br.com.valratix.pos;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Ajustes do app (modo, PinPad, impressora, loja, ativação) guardados nas preferências, e o que o
 * Bluetooth e as permissões do aparelho permitem agora.
 */
final class ConfigPinpad {

    private final Context ctx;
    private final SharedPreferences prefs;

    ConfigPinpad(Context ctx) {
        // Keeps the application context, so holding this object does not keep an activity alive.
        this.ctx = ctx.getApplicationContext();
        prefs = this.ctx.getSharedPreferences("valratix_pos_config", Context.MODE_PRIVATE);
    }

    /** "pinpad_bt", "pinpad_simulado", "simulador" ou "moderninha"; null antes da primeira escolha. */
    String modo() {
        return prefs.getString("modo", null);
    }

    void modo(String m) {
        prefs.edit().putString("modo", m).apply();
    }

    /** Nome do PinPad pareado escolhido. */
    String pinpad() {
        return prefs.getString("pinpad", null);
    }

    void pinpad(String nome) {
        prefs.edit().putString("pinpad", nome).apply();
    }

    /** Nome da impressora pareada escolhida. */
    String impressora() {
        return prefs.getString("impressora", null);
    }

    void impressora(String nome) {
        prefs.edit().putString("impressora", nome).apply();
    }

    /** Nome da loja no comprovante. */
    String loja() {
        // Defaults to an empty string instead of null, so a receipt header can always center it.
        return prefs.getString("loja", "");
    }

    void loja(String nome) {
        prefs.edit().putString("loja", nome).apply();
    }

    boolean ativado() {
        return prefs.getBoolean("ativado", false);
    }

    void marcarAtivado(boolean sim) {
        prefs.edit().putBoolean("ativado", sim).apply();
    }

    /** Guarda a forma de pagamento da transação, para o estorno escolher Pix ou cartão. */
    void lembrarTipo(String codigoTransacao, String forma) {
        // One key per transaction code, formed as tipo_ plus the code.
        prefs.edit().putString("tipo_" + codigoTransacao, forma).apply();
    }

    /** A forma guardada por {@link #lembrarTipo}; null se não houver. */
    String tipoDe(String codigoTransacao) {
        return prefs.getString("tipo_" + codigoTransacao, null);
    }

    /** null quando o Bluetooth pode ser usado; senão o motivo. */
    String problemaBluetooth() {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        if (bt == null) return "Este aparelho não tem Bluetooth.";
        // The checks run from missing hardware to missing permission to adapter off, so the user
        // sees the first thing to fix.
        if (!temPermissaoBluetooth())
            return "Permita o Bluetooth (Dispositivos próximos) para o ValraTix POS.";
        if (!bt.isEnabled()) return "Ligue o Bluetooth do aparelho.";
        return null;
    }

    /** As permissões de Bluetooth do Android 12+ (antes dele não são pedidas). */
    boolean temPermissaoBluetooth() {
        // SDK 31 is Android 12, where connect and scan became runtime permissions; below it this
        // check always passes.
        return Build.VERSION.SDK_INT < 31 || (tem(Manifest.permission.BLUETOOTH_CONNECT)
                && tem(Manifest.permission.BLUETOOTH_SCAN));
    }

    boolean temPermissoesPagBank() {
        return permissoesFaltando().length == 0;
    }

    /**
     * As permissões em tempo de execução que a biblioteca do PagBank lê e que ainda faltam:
     * dispositivos próximos, localização precisa (pedida junto com a aproximada), telefone, e
     * áudio (Android 13+) ou arquivos.
     */
    String[] permissoesFaltando() {
        List<String> todas = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= 31) {
            todas.add(Manifest.permission.BLUETOOTH_CONNECT);
            todas.add(Manifest.permission.BLUETOOTH_SCAN);
        }
        todas.add(Manifest.permission.ACCESS_FINE_LOCATION);
        todas.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        todas.add(Manifest.permission.READ_PHONE_STATE);
        // From SDK 33 (Android 13), storage reads are split by media type, so the audio permission
        // replaces the general storage permission.
        todas.add(Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_AUDIO
                : Manifest.permission.READ_EXTERNAL_STORAGE);
        List<String> faltam = new ArrayList<>();
        for (String p : todas) if (!tem(p)) faltam.add(p);
        // An empty array means nothing is missing, which is what temPermissoesPagBank tests.
        return faltam.toArray(new String[0]);
    }

    /**
     * Aparelhos pareados como {nome, endereço}, por nome: com true só os PinPads (PAX-…, Pag-…,
     * PRO-… ou W-…), com false os demais. Vazia sem Bluetooth ou sem permissão.
     */
    List<String[]> pareados(boolean pinpads) {
        List<String[]> out = new ArrayList<>();
        if (problemaBluetooth() != null) return out;
        // Reached only after problemaBluetooth returned null, so the adapter exists and the
        // permission is granted.
        Set<BluetoothDevice> todos = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        if (todos == null) return out;
        for (BluetoothDevice d : todos) {
            // A device without a name is listed and matched by its address instead.
            String nome = d.getName() != null ? d.getName() : d.getAddress();
            String n = nome.toUpperCase(Locale.ROOT);
            // Matching uses the upper-cased name, so names such as "pax-123" and "Pag-9" count as
            // terminals too.
            boolean pinpad = n.startsWith("PAX-") || n.startsWith("PAG-")
                    || n.startsWith("PRO-") || n.startsWith("W-");
            if (pinpad == pinpads) out.add(new String[]{nome, d.getAddress()});
        }
        // Sorted by display name, ignoring case, so the order does not depend on the order the
        // adapter returns.
        out.sort((a, b) -> a[0].compareToIgnoreCase(b[0]));
        return out;
    }

    private boolean tem(String permissao) {
        return ctx.checkSelfPermission(permissao) == PackageManager.PERMISSION_GRANTED;
    }
}
