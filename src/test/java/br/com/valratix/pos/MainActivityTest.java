/*
 * Runs whole app journeys through Tela, which reads and drives the screens, against a Situacao
 * that provides the central service, the printer, the PinPad and the payment service for one kind
 * of device. Each test first sets the saved mode, the chosen devices and the permissions, since
 * the app reads them when Tela opens it. It then waits for screen text with tela.ate, which fails
 * after the given milliseconds. Charges come from the central as tasks, and their ids are later
 * used to read the results. The cfg here reads the app's stored settings, so it both seeds them
 * and checks them.
 */
package br.com.valratix.pos;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_MEDIA_AUDIO;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;

import br.com.obnelia.pagseguro.plugpag.PlugPagNativeStandIn;
import br.com.valratix.inicio.Situacao;
import br.com.valratix.inicio.Tela;
import br.com.valratix.substitutos.SombraAparelhoBt;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import stubs.plugpag.SignInStandIn;

/** Each program job from the app's start, on its screens, against the stand-ins of its hosts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SombraAparelhoBt.class, PlugPagNativeStandIn.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    // The permissions beyond the Bluetooth pair that temPermissoesPagBank requires, as
    // ConfigPinpadTest shows; the PinPad tests grant all of them at start.
    private static final String[] PAGBANK = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, READ_PHONE_STATE, READ_MEDIA_AUDIO};

    private final Application app = RuntimeEnvironment.getApplication();
    private final ConfigPinpad cfg = new ConfigPinpad(app);
    private Situacao s;
    private Tela tela;

    @After
    public void fechar() {
        // tela is null when a test fails before opening the app; s is set because every test calls
        // preparar first.
        if (tela != null) tela.fechar();
        s.parar();
    }

    @Before
    public void esquecerOPinpad() {
        // PinpadBtGateway keeps one shared instance in the static unico. Clearing it, and
        // resetting SignInStandIn and PlugPagNativeStandIn, keeps one test's activation or login
        // from leaking into the next.
        ReflectionHelpers.setStaticField(PinpadBtGateway.class, "unico", null);
        SignInStandIn.reset();
        PlugPagNativeStandIn.reset();
    }

    /**
     * The app starts on this device with this gateway mode saved (null: first run), the PinPad and
     * printer chosen, these permissions granted.
     */
    private void abrir(String situacao, String modo, String... permissoes) throws Exception {
        preparar(situacao, modo, permissoes);
        tela = new Tela();
    }

    private void preparar(String situacao, String modo, String... permissoes) throws Exception {
        // The situation is built before any setting, because the printer and PinPad choices below
        // depend on what it provides.
        s = new Situacao(situacao, 0);
        if (modo != null) cfg.modo(modo);
        // Both choices are saved as device names, which later screens show, e.g. the PinPad mode
        // line ending in (PAX-0001).
        if (s.impressora != null) cfg.impressora("Impressora 58mm");
        if (s.pinpad != null) cfg.pinpad("PAX-0001");
        // The varargs may be empty, which leaves every permission denied, as on a fresh install.
        shadowOf(app).grantPermissions(permissoes);
    }

    /** Linked through the panel with the code on screen and allowed to sell. */
    private void pronta() {
        // vincular gets what ate returned for the pairing screen, where the code is shown. Without
        // the liberar step the app stops at the not-yet-allowed screen, as the no-connection test
        // shows.
        s.vincular(tela.ate(15_000, "Parear com o sistema"), "Padaria");
        s.central.liberar(s.terminal(), true);
        tela.ate(15_000, "Pronta para receber", "Conectada a Padaria");
    }

    private String cobrar(long centavos, String tipo) throws Exception {
        // The order id follows the amount, e.g. 1050 gives PED-1050, so charges of different
        // amounts stay distinct; the returned task id is what resultado reads.
        return s.central.cobrar(s.terminal(), centavos, tipo, "Mesa 4", "PED-" + centavos);
    }

    private JSONObject resultado(String tarefa) throws Exception {
        return s.central.tarefa(tarefa).getJSONObject("resultado");
    }

    @Test
    public void pareiaComOCodigoDaTelaEFicaPronta() throws Exception {
        abrir("celular", "simulador");
        pronta();
        assertEquals("Padaria", s.central.terminais().getJSONObject(0).getString("lojista"));
    }

    @Test
    public void semConexaoTentaDeNovoEDepoisMostraVendasNaoLiberadas() throws Exception {
        preparar("celular", "simulador");
        // Preparing without Tela lets the central address point at a closed port before the app
        // makes its first connection attempt.
        apontar("http://127.0.0.1:" + portaFechada());
        tela = new Tela();
        tela.ate(15_000, "Sem conexão com a ValraTix", "Tentando de novo…", "[Configurar maquininha]");

        // The retry loop reads the address again, so pointing back at the real central lets
        // pairing go on without reopening the app.
        apontar(s.central.endereco());
        s.vincular(tela.ate(15_000, "Parear com o sistema"), "Padaria");
        // The terminal is linked but never allowed by the central, so the app shows the
        // not-allowed screen along with its quick test.
        tela.ate(15_000, "Vendas pelo sistema ainda não liberadas", "teste rápido (R$ 1,00)");
    }

    @Test
    public void pinpadAtivadoCobraAprovadoComComprovanteERecusadoEAvisaACentral() throws Exception {
        abrir("pinpad", "pinpad_bt", PAGBANK);
        tela.ate(15_000, "PinPad Bluetooth não está pronto", "Ative a maquininha");
        tela.digitar("Código de ativação", "123456");
        tela.tocar("Ativar com o código");
        tela.ate(15_000, "Maquininha ativada", "Maquininha ativada na conta PagBank.");
        pronta();
        // Both charges are queued at once; the screens below show them handled one after the
        // other, credit first.
        String aprovada = cobrar(1050, "credito");
        String recusada = cobrar(8000, "voucher");

        tela.ate(30_000, "Pagamento aprovado", "R$ 10,50");
        assertTrue(resultado(aprovada).getBoolean("aprovado"));
        assertTrue(s.impressora.impresso().contains("R$ 10,50"));
        // the voucher holds less: the SDK asks whether to take part of it
        tela.ate(30_000, "Pagamento parcial", "Confirmar o pagamento parcial?");
        tela.tocar("Cancelar");
        tela.ate(30_000, "Pagamento não aprovado", "OPERAÇÃO CANCELADA");
        assertFalse(resultado(recusada).getBoolean("aprovado"));
        // Cancelling the partial payment is reported to the central as a refusal.
        assertEquals("recusado", resultado(recusada).getString("status"));
    }

    @Test
    public void estornaOUltimoPagamentoPelaTarefaQueACentralManda() throws Exception {
        abrir("celular", "simulador");
        pronta();
        String cobranca = cobrar(500, "debito");
        tela.ate(30_000, "Pagamento aprovado");
        // The refund is tapped only once the app is back on the ready screen.
        tela.ate(15_000, "Pronta para receber");

        tela.tocar("Estornar último pagamento");
        tela.tocar("Estornar");
        tela.ate(30_000, "Estorno feito", "R$ 5,00");
        // The charge task records the id of its refund task in estorno, and that task's own result
        // holds the approval.
        assertTrue(resultado(s.central.tarefa(cobranca).getString("estorno")).getBoolean("aprovado"));
    }

    @Test
    public void reimprimeAViaDoClienteNaImpressora() throws Exception {
        abrir("simulado", "pinpad_simulado");
        pronta();
        cobrar(700, "debito");
        tela.ate(30_000, "Pagamento aprovado");
        tela.ate(15_000, "Pronta para receber");

        tela.tocar("Reimprimir via do cliente");
        // Uses the predicate form of ate to poll the printer output rather than the screen.
        tela.ate(5_000, t -> s.impressora.impresso().contains("VIA DO CLIENTE (2a via)"));
    }

    @Test
    public void configuracaoGuardaMaquininhaPinpadImpressoraELoja() throws Exception {
        abrir("simulado", null);
        // Leitor 2 is not named like a PinPad, so the test reaches it through the
        // other-paired-devices option below.
        s.parear(ConfigPinpadTest.aparelho("Leitor 2", "00:11:22:33:44:01"));
        tela.ate(10_000, "Configurar maquininha", "[✓ Simulador (sem maquininha)]");

        tela.tocar("PinPad Bluetooth simulado");
        tela.tocar("Não aparece? Usar outro aparelho pareado");
        tela.escolherItem("Leitor 2");
        tela.tocar("Impressora 58mm");
        tela.digitar("Nome da loja", "Padaria São João");
        tela.tocar("Salvar e voltar");

        // cfg is a separate ConfigPinpad instance, so these checks read what the screen saved to
        // storage.
        tela.ate(15_000, "Parear com o sistema", "PinPad Bluetooth · SIMULADOR");
        assertEquals("pinpad_simulado", cfg.modo());
        assertEquals("Leitor 2", cfg.pinpad());
        assertEquals("Impressora 58mm", cfg.impressora());
        assertEquals("Padaria São João", cfg.loja());
    }

    @Test
    public void testeRapidoDeUmRealEOSeuEstorno() throws Exception {
        preparar("pinpad", "pinpad_bt", PAGBANK);
        // Activating through a gateway of its own before Tela opens leaves the app to find the
        // activation already made, since it survives a new gateway instance.
        assertTrue(new PinpadBtGateway(app, cfg).ativar("123456").aprovado); // activated before
        tela = new Tela();
        pronta();
        tela.tocar("Configurar maquininha");
        tela.tocar("Débito R$ 1,00");
        tela.ate(5_000, "Débito de R$ 1,00?", "Cobrança REAL de R$ 1,00");
        tela.tocar("Cobrar");

        tela.ate(30_000, "Teste aprovado", "NSU ");
        // Debito is 6 wide, so 32 - 5 - 6 = 21 spaces separate it from Forma on the printed
        // receipt.
        assertTrue(s.impressora.impresso().contains("Forma                     Debito"));
        tela.tocar("Estornar este teste");
        tela.ate(15_000, "Teste aprovado", "Estorno feito.", "[Voltar à configuração]");
    }

    @Test
    public void pixNaTelaPagoImprimeORecibo() throws Exception {
        abrir("simulado", "pinpad_simulado");
        pronta();
        tela.tocar("Configurar maquininha");
        tela.tocar("Pix na tela R$ 1,00");
        tela.ate(15_000, "Pix · DEMONSTRAÇÃO (não cobra)", "<imagem");
        tela.tocar("Copiar \"Pix copia e cola\"");
        String copiaECola = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
        // The copy-and-paste code placed on the clipboard is the same text the QR image encodes.
        assertEquals(copiaECola, tela.qr());

        s.pagarPix(tela);
        tela.ate(15_000, "Pix aprovado (demonstração)", "Recibo impresso.");
        assertTrue(s.impressora.impresso().contains("RECIBO DE PAGAMENTO PIX"));
    }

    @Test
    public void imprimeOTesteNaImpressoraEscolhida() throws Exception {
        abrir("simulado", null);
        // With no saved mode, the simulado situation still has its printer ticked, because
        // preparar chose it by name.
        tela.ate(10_000, "[✓ Impressora 58mm]");
        tela.tocar("Imprimir teste");
        tela.ate(10_000, "Impressão enviada");
        assertTrue(s.impressora.impresso().contains("TESTE DE IMPRESSAO"));
    }

    @Test
    public void registroVistoEnviadoLimpoEDiagnosticoNaCentral() throws Exception {
        abrir("celular", "simulador");
        pronta();
        tela.tocar("Configurar maquininha");
        tela.tocar("Ver registro (log)");
        tela.ate(5_000, "Registro do teste", "App aberto v0.4.2-piloto");
        tela.tocar("Enviar registro");
        // Sending the log opens Android's chooser for a plain-text SEND intent, which Tela reports
        // as text; voltar then comes back to the log screen.
        tela.ate(5_000, "Android abriu: escolher app para android.intent.action.SEND text/plain");
        tela.voltar();
        tela.tocar("Limpar registro");
        tela.ate(5_000, "(registro vazio)");
        // The central still holds the app's start line after the local log has been cleared.
        assertTrue(String.join("\n", s.central.diagnostico(s.terminal())).contains("App aberto v0.4.2-piloto"));
    }

    @Test
    public void permissoesDoBluetoothEDoPagBankComAVoltaDosAjustes() throws Exception {
        abrir("celular", null);
        tela.ate(10_000, "Configurar maquininha", "[Permitir Bluetooth]");
        tela.tocar("Permitir Bluetooth");
        tela.ate(5_000, "Android pergunta: permitir BLUETOOTH_CONNECT, BLUETOOTH_SCAN?");
        tela.permitir(true);
        tela.ate(5_000, t -> t.contains("[PinPad Bluetooth PagBank]") && !t.contains("[Permitir Bluetooth]"));

        tela.tocar("PinPad Bluetooth PagBank");
        tela.tocar("Liberar permissões");
        tela.ate(5_000, "Toque em Liberar permissões e depois em Permitir");
        tela.tocar("Liberar permissões");
        tela.ate(5_000, "Android pergunta: permitir ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION");
        // Denying the location group leaves the app asking for the listed permissions to be turned
        // on in the system settings.
        tela.permitir(false);
        tela.ate(5_000, "Permissões ainda não liberadas", "ligue: Localização (precisa), Telefone, Música e áudio.");
        tela.tocar("Abrir permissões do app");
        tela.ate(5_000, "Android abriu: android.settings.APPLICATION_DETAILS_SETTINGS package:br.com.valratix.pos");
        // permitir(true) grants the permissions while the settings screen is up; on the way back
        // the app checks again and ticks that PinPad option.
        tela.permitir(true);
        tela.voltar();
        tela.ate(5_000, t -> t.contains("[✓ PinPad Bluetooth PagBank]") && !t.contains("[Liberar permissões]"));
        assertTrue(cfg.temPermissoesPagBank());
    }

    @Test
    public void pinpadRecusaOCodigoVazioEEntraNaContaPagBank() throws Exception {
        abrir("pinpad", "pinpad_bt", PAGBANK);
        tela.ate(15_000, "PinPad Bluetooth não está pronto", "{Código de ativação PagBank: }");
        tela.tocar("Ativar com o código");
        // An empty code is refused with the app's own text, with no SDK error code in it.
        tela.ate(10_000, "Ativação recusada", "Digite o código de ativação (só números).");

        tela.ate(10_000, "[Entrar na conta PagBank (outro jeito)]");
        tela.tocar("Entrar na conta PagBank (outro jeito)");
        tela.ate(10_000, "{E-mail: }", "{Senha: }");
        tela.digitar("E-mail", "loja@exemplo.com");
        tela.digitar("Senha", "segredo1");
        tela.tocar("Entrar");
        tela.ate(10_000, "Conta PagBank conectada", "Pronto para receber no PinPad PAX-0001.");
        // After login the app goes on to pairing, with the chosen PinPad named in the mode line.
        tela.ate(15_000, "Parear com o sistema", "PinPad Bluetooth PagBank (PAX-0001)");
    }

    @Test
    public void smartPosRecusaOCodigoVazioEAtivaComOCodigo() throws Exception {
        preparar("smart", null);
        s.servico.allowedApps.add(app.getPackageName()); // the app came from the terminal's store
        tela = new Tela();
        tela.ate(15_000, "Maquininha não está pronta", "ainda não está ativada", "{Código de ativação PagBank: }");
        tela.tocar("Ativar");
        // In the smart terminal mode an empty code gets the invalid-code message instead of the
        // digits-only text used in PinPad mode.
        tela.ate(15_000, "Ativação recusada", "Código de ativação inválido");

        tela.ate(15_000, "Maquininha não está pronta"); // the loop asks again
        tela.digitar("Código de ativação", "12345678");
        tela.tocar("Ativar");
        tela.ate(15_000, "Maquininha ativada", "Terminal ativado");
        tela.ate(15_000, "Parear com o sistema", "Moderninha Smart (PagBank)");
    }

    private void apontar(String central) {
        // commit writes synchronously, so the app's next read of the central address already sees
        // the change.
        app.getSharedPreferences("valratix_pos_central", Context.MODE_PRIVATE).edit()
                .putString("endereco", central).commit();
    }

    private static int portaFechada() throws Exception {
        // Binding port 0 gets a free port from the system, and closing it at once leaves an
        // address where nothing listens.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
