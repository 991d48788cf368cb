/*
 * Tests PinpadBtGateway on its own: activation, card, Pix, foreign-currency and voucher sales,
 * refunds and account login. PlugPagNativeStandIn sits behind the SDK, and a PinpadSubstituto is
 * paired as the chosen PinPad. Calls that finish at once run on the test thread. Sales that make
 * the SDK start one of its screens run on the caixa executor; the test waits for the started
 * intent, builds that activity with Robolectric and presses its buttons. Results are read from the
 * returned Resultado, from the messages passed to the sale callback, and from the LED, commands
 * and printer output that PinpadSubstituto records.
 */
package br.com.valratix.pos;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.BLUETOOTH_SCAN;
import static android.Manifest.permission.READ_MEDIA_AUDIO;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;

import br.com.obnelia.pagseguro.lib.commonui.dcc.view.DCCActivity;
import br.com.obnelia.pagseguro.lib.commonui.dcc.view.DccVoidPaymentActivity;
import br.com.obnelia.pagseguro.lib.model.DeviceInformation;
import br.com.obnelia.pagseguro.lib.nfc.apdu.ApduCommand;
import br.com.obnelia.pagseguro.plugpag.PlugPagAuthenticationListener;
import br.com.obnelia.pagseguro.plugpag.PlugPagBase;
import br.com.obnelia.pagseguro.plugpag.PlugPagNativeStandIn;
import br.com.obnelia.pagseguro.plugpag.R;
import br.com.obnelia.pagseguro.plugpag.listener.view.PartialPayConfirmationActivity;
import br.com.obnelia.pagseguro.plugpag.qrcode.view.QrCodeActivity;
import br.com.valratix.pos.Gateway.Resultado;
import br.com.valratix.substitutos.PinpadSubstituto;
import br.com.valratix.substitutos.SombraAparelhoBt;
import stubs.plugpag.SignInStandIn;
import stubs.wallet.CustomerWallet;
import stubs.wallet.ShadowWalletIsoDep;

/** PinpadBtGateway through the SDK (PlugPag), the native stand-in and a paired PinPad stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlugPagNativeStandIn.class, SombraAparelhoBt.class, ShadowWalletIsoDep.class})
public class PinpadBtGatewayTest {

    private final Application app = RuntimeEnvironment.getApplication();
    // Filled from the sale's thread while the test thread reads it in esperar, so it has to allow
    // concurrent access.
    private final List<String> mensagens = new CopyOnWriteArrayList<>();
    // One thread, so a blocking sale or refund can wait on an SDK screen while the test thread
    // drives that screen; shutdownNow in fechar interrupts any call left waiting.
    private final ExecutorService caixa = Executors.newSingleThreadExecutor();
    private PinpadSubstituto pinpad;
    private ConfigPinpad cfg;
    private PinpadBtGateway gw;

    @Before
    public void parear() {
        // Clears the static gateway instance and resets SignInStandIn and PlugPagNativeStandIn, so
        // activation and login start unset in every test.
        ReflectionHelpers.setStaticField(PinpadBtGateway.class, "unico", null);
        SignInStandIn.reset();
        PlugPagNativeStandIn.reset();
        shadowOf(app).grantPermissions(BLUETOOTH_CONNECT, BLUETOOTH_SCAN, ACCESS_FINE_LOCATION,
                ACCESS_COARSE_LOCATION, READ_PHONE_STATE, READ_MEDIA_AUDIO);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        pinpad = new PinpadSubstituto("PAX-0001", "00:11:22:33:44:60");
        // Only this PinPad is bonded and cfg names it, so every sale goes to it unless a test
        // pairs another.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(pinpad.aparelho()));
        cfg = new ConfigPinpad(app);
        cfg.pinpad("PAX-0001");
        gw = new PinpadBtGateway(app, cfg);
    }

    @After
    public void fechar() {
        caixa.shutdownNow();
        // Undoes the model that the smart-terminal test sets, so it cannot reach later tests.
        DeviceInformation.INSTANCE.setModel("");
    }

    @Test
    public void ficaProntaSoDepoisDeAtivarComUmCodigoValido() {
        assertTrue(gw.prontidao().startsWith("Ative a maquininha"));
        // Two digits are refused with the app's own text, while four reach the SDK and come back
        // with its PP1005 error.
        assertEquals("Digite o código de ativação (só números).", gw.ativar("12").motivo);
        assertEquals("CÓDIGO DE ATIVAÇÃO INVÁLIDO (PP1005)", gw.ativar("1234").motivo);
        assertNotNull(gw.prontidao());

        // The dash does not stop activation: 123-456 succeeds just as 123456 does in the other
        // tests.
        assertTrue(gw.ativar("123-456").aprovado);
        assertNull(gw.prontidao());

        // the activation is the library's: a new start without the app's own mark still finds it
        cfg.marcarAtivado(false);
        ReflectionHelpers.setStaticField(PinpadBtGateway.class, "unico", null);
        assertNull(new PinpadBtGateway(app, cfg).prontidao());
    }

    @Test
    public void pagaNoCartaoComAsMensagensDaMaquininhaEOLedVerde() {
        assertTrue(gw.ativar("123456").aprovado);
        Resultado r = gw.pagar("credito", 1234, "PED-0001", mensagens::add);

        assertTrue(r.motivo, r.aprovado);
        assertEquals(6, r.nsu.length());
        assertNotNull(r.codigoTransacao);
        // Polled with esperar rather than checked once, which gives the messages and the LED up to
        // 10 s to arrive.
        esperar(() -> mensagens.contains("APROXIME, INSIRA OU PASSE O CARTAO")
                && mensagens.contains("TRANSAÇÃO AUTORIZADA"));
        esperar(() -> "G".equals(pinpad.led()));
        // the wait step lit it yellow before
        assertTrue(pinpad.comandos().stream().anyMatch(c -> c.startsWith("LED") && c.contains("1Y")));
        // a PAX PinPad has no printer of its own
        assertTrue(pinpad.impressora().impressos().isEmpty());
    }

    @Test
    public void pinpadComImpressoraImprimeOsComprovantesDaVendaEDoEstorno() {
        PinpadSubstituto pro = new PinpadSubstituto("PRO-0001", "00:11:22:33:44:61");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(pro.aparelho()));
        // The gateway was built while PAX-0001 was chosen, yet this sale reaches PRO-0001, so the
        // choice is read from cfg at sale time.
        cfg.pinpad("PRO-0001");
        assertTrue(gw.ativar("123456").aprovado);

        Resultado r = gw.pagar("credito", 1234, "PED-12", mensagens::add);
        assertTrue(r.motivo, r.aprovado);
        // One receipt is printed for the sale and a second for the refund.
        assertEquals(1, pro.impressora().impressos().size());
        assertTrue(gw.estornar(r.codigoTransacao, r.idTransacao).aprovado);
        assertEquals(2, pro.impressora().impressos().size());
    }

    @Test
    public void semAtivarOuSemPinpadAVendaERecusada() {
        Resultado r = gw.pagar("debito", 500, "PED-3", mensagens::add);
        assertFalse(r.aprovado);
        // Without activation the refusal carries the SDK's PP1006 code.
        assertEquals("TERMINAL NÃO ATIVADO (PP1006)", r.motivo);

        assertTrue(gw.ativar("123456").aprovado);
        cfg.pinpad("PAX-OUTRA");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        // Activation is done, but the saved PinPad is no longer bonded, so the sale fails with the
        // connection message.
        assertTrue(gw.pagar("debito", 500, "PED-3", mensagens::add).motivo.startsWith("Não conectou na maquininha"));
    }

    @Test
    public void pagaPixPeloQrCodeDaTelaEEstornaOPixEOCartao() throws Exception {
        assertTrue(gw.ativar("123456").aprovado);
        // pagar blocks until the Pix is paid, so it runs on caixa while abrir finds and builds the
        // QR screen the SDK started.
        Future<Resultado> venda = caixa.submit(() -> gw.pagar("pix", 2500, "PED-2", mensagens::add));
        QrCodeActivity tela = abrir(QrCodeActivity.class);
        // 2500 cents shows as R$ 25,00.
        assertEquals("R$ 25,00", texto(tela, R.id.textview_value));
        esperar(() -> mensagens.contains("AGUARDANDO PAGAMENTO"));

        PlugPagNativeStandIn.pagarPix();
        Resultado pix = venda.get(10, TimeUnit.SECONDS);
        assertTrue(pix.motivo, pix.aprovado);
        assertEquals("PIX", pix.bandeira);
        // The approved Pix closes the QR screen it had opened.
        assertTrue(tela.isFinishing());
        esperar(() -> "G".equals(pinpad.led()));

        Resultado cartao = gw.pagar("debito", 990, "PED-4", mensagens::add);
        assertTrue(gw.estornar(cartao.codigoTransacao, cartao.idTransacao).aprovado);
        // A second refund of the same card sale is refused with PP1011.
        assertEquals("TRANSAÇÃO JÁ ESTORNADA (PP1011)", gw.estornar(cartao.codigoTransacao, cartao.idTransacao).motivo);
        assertTrue(gw.estornar(pix.codigoTransacao, pix.idTransacao).aprovado);
        // An id that does not match gives not-found rather than already-refunded, so the lookup
        // uses both values.
        assertEquals("TRANSAÇÃO NÃO ENCONTRADA (PP1010)", gw.estornar(pix.codigoTransacao, "outro").motivo);
    }

    @Test
    public void cancelarOQrCodePedeConfirmacaoEAbortaAVenda() throws Exception {
        assertTrue(gw.ativar("123456").aprovado);
        Future<Resultado> venda = caixa.submit(() -> gw.pagar("pix", 700, "PED-5", mensagens::add));
        QrCodeActivity tela = abrir(QrCodeActivity.class);

        tela.findViewById(R.id.button_cancel).performClick();
        // Choosing to keep waiting closes the dialog and leaves the sale running.
        clicar(dialogo(tela), R.id.button_wait_qr_code);
        assertFalse(venda.isDone());

        tela.findViewById(R.id.button_cancel).performClick();
        View dialogo = dialogo(tela);
        // Compares with the resource string, so the check follows the SDK's own text for the
        // cancel button.
        assertEquals(app.getString(R.string.commonui_payment_qrcode_cancel),
                ((TextView) dialogo.findViewById(R.id.button_cancel_qr_code)).getText().toString());
        clicar(dialogo, R.id.button_cancel_qr_code);
        Resultado r = venda.get(10, TimeUnit.SECONDS);
        assertFalse(r.aprovado);
        assertEquals("OPERAÇÃO CANCELADA (PP1028)", r.motivo);
    }

    @Test
    public void numCelularComNfcOPixAbreATelaNovaQueOPassaPorAproximacao() throws Exception {
        // With NFC hardware and the feature present, the SDK opens the commonui QR screen instead.
        // It is named in full because the imported QrCodeActivity is the other one.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        assertTrue(gw.ativar("123456").aprovado);
        Future<Resultado> venda = caixa.submit(() -> gw.pagar("pix", 2500, "PED-9", mensagens::add));
        ActivityController<br.com.obnelia.pagseguro.lib.commonui.qrcode.view.QrCodeActivity> tela =
                controlar(br.com.obnelia.pagseguro.lib.commonui.qrcode.view.QrCodeActivity.class);
        assertEquals("R$ 25,00", texto(tela.get(), R.id.tv_value_nfc));

        // the customer's phone touches the screen: its wallet gets the sale's Pix code
        CustomerWallet carteira = new CustomerWallet(null, ApduCommand.AID_PAGBANK.getCode());
        // Delivering the wallet's tag in a new intent is how the screen is told that a phone
        // touched it.
        tela.newIntent(new Intent().putExtra(NfcAdapter.EXTRA_TAG, carteira.asTag(true)));
        esperar(() -> carteira.pixCode() != null);
        // The code is PIX, a 25-character word id and the amount, e.g. 2500 cents written as
        // 25.00.
        assertTrue(carteira.pixCode(), carteira.pixCode().matches("PIX\\|\\w{25}\\|25\\.00"));

        PlugPagNativeStandIn.pagarPix();
        assertTrue(venda.get(10, TimeUnit.SECONDS).aprovado);
        esperar(tela.get()::isFinishing);
    }

    @Test
    public void cartaoEstrangeiroPagaNaMoedaDeleEOEstornoPedeConfirmacao() throws Exception {
        assertTrue(gw.ativar("123456").aprovado);
        // Makes the next card a USD card, which brings up the currency choice screen.
        PlugPagNativeStandIn.cartaoEstrangeiro("USD");
        Future<Resultado> venda = caixa.submit(() -> gw.pagar("credito", 10000, "PED-10", mensagens::add));
        DCCActivity dcc = abrir(DCCActivity.class);
        dcc.findViewById(R.id.btn_continue).performClick();
        // Idling the main looper lets the screen show the rate step before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Exchange rate: BRL 1,00 = 0,1950 USD", texto(dcc, R.id.tv_exchange_rate));
        dcc.findViewById(R.id.btn_foreign_currency).performClick();
        Resultado r = venda.get(10, TimeUnit.SECONDS);
        assertTrue(r.motivo, r.aprovado);
        esperar(dcc::isFinishing);

        Future<Resultado> estorno = caixa.submit(() -> gw.estornar(r.codigoTransacao, r.idTransacao));
        DccVoidPaymentActivity tela = abrir(DccVoidPaymentActivity.class);
        // R$ 100,00 at 0,1950 USD per real gives USD 19,50, the amount the refund screen shows.
        assertEquals("R$ 100,00", texto(tela, R.id.tv_origin_currency_value));
        assertEquals("USD 19,50", texto(tela, R.id.tv_foreign_currency_value));
        tela.findViewById(R.id.btn_cancel).performClick();
        // Cancelling the confirmation cancels only this refund; the next attempt still finds the
        // sale.
        assertEquals("OPERAÇÃO CANCELADA (PP1028)", estorno.get(10, TimeUnit.SECONDS).motivo);

        estorno = caixa.submit(() -> gw.estornar(r.codigoTransacao, r.idTransacao));
        abrir(DccVoidPaymentActivity.class).findViewById(R.id.btn_continue).performClick();
        assertTrue(estorno.get(10, TimeUnit.SECONDS).aprovado);
    }

    @Test
    public void voucherSemSaldoTodoPedeConfirmacaoDoPagamentoParcial() throws Exception {
        assertTrue(gw.ativar("123456").aprovado);
        Future<Resultado> venda = caixa.submit(() -> gw.pagar("voucher", 8000, "PED-6", mensagens::add));
        PartialPayConfirmationActivity tela = abrir(PartialPayConfirmationActivity.class);
        // 8000 cents are asked, R$ 50,00 is approved from the voucher and R$ 30,00 is left.
        assertEquals("R$ 50,00", texto(tela, R.id.textview_value_approved));
        assertEquals("R$ 30,00", texto(tela, R.id.textview_value_remaining));
        tela.findViewById(R.id.button_confirmation).performClick();
        assertTrue(venda.get(10, TimeUnit.SECONDS).aprovado);

        // the voucher has nothing left now: a new sale on it is refused without asking
        venda = caixa.submit(() -> gw.pagar("voucher", 100, "PED-7", mensagens::add));
        Resultado r = venda.get(10, TimeUnit.SECONDS);
        // The refusal comes without any confirmation screen, and the test opens none.
        assertEquals("OPERAÇÃO CANCELADA (PP1028)", r.motivo);
    }

    @Test
    public void numSmartPosComTecladoATeclaCancelaRecusaOPagamentoParcial() throws Exception {
        // The model is set, and unico cleared, before a new gateway is built, so the gateway is
        // created while this model is in place.
        DeviceInformation.INSTANCE.setModel("N950K");
        ReflectionHelpers.setStaticField(PinpadBtGateway.class, "unico", null);
        gw = new PinpadBtGateway(app, cfg);
        assertTrue(gw.ativar("123456").aprovado);
        Future<Resultado> venda = caixa.submit(() -> gw.pagar("voucher", 6000, "PED-11", mensagens::add));
        PartialPayConfirmationActivity tela = abrir(PartialPayConfirmationActivity.class);

        // A back key with device id 1, which matches the input device the shadow attaches below;
        // dispatchKeyEvent returning true means the screen handled it.
        KeyEvent cancela = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0, 0, 1, 0);
        shadowOf(cancela).setDevice(InputDeviceBuilder.newBuilder().setId(1).build());
        assertTrue(tela.dispatchKeyEvent(cancela));
        assertEquals("OPERAÇÃO CANCELADA (PP1028)", venda.get(10, TimeUnit.SECONDS).motivo);
    }

    @Test
    public void entrarNaContaRespondeSucessoOuErroPeloBroadcast() {
        AtomicReference<String> resposta = new AtomicReference<>();
        PlugPagAuthenticationListener ouvinte = new PlugPagAuthenticationListener() {
            @Override
            public void onSuccess() {
                resposta.set("ok");
            }

            @Override
            public void onError() {
                resposta.set("erro");
            }
        };

        // requestAuthentication returns 0 and leaves an ACTION_AUTHENTICATION intent, which entrar
        // turns into the login screen.
        assertEquals(0, PinpadBtGateway.plugPag().requestAuthentication(ouvinte));
        // In that screen, children 0 and 1 take the e-mail and the password, 2 shows the error, 3
        // submits and 4 abandons the login.
        ViewGroup tela = entrar();
        ((EditText) tela.getChildAt(0)).setText("loja@exemplo.com");
        ((EditText) tela.getChildAt(1)).setText("123");
        tela.getChildAt(3).performClick();
        assertEquals("Senha inválida", ((TextView) tela.getChildAt(2)).getText().toString());
        tela.getChildAt(4).performClick();
        // The outcome reaches the listener only after the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("erro", resposta.get());
        // A failed login leaves the gateway not ready.
        assertNotNull(gw.prontidao());

        PinpadBtGateway.plugPag().requestAuthentication(ouvinte);
        tela = entrar();
        ((EditText) tela.getChildAt(0)).setText("loja@exemplo.com");
        ((EditText) tela.getChildAt(1)).setText("segredo1");
        tela.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ok", resposta.get());
        // A successful login alone makes the gateway ready, with no activation code.
        assertNull(gw.prontidao());
    }

    private ViewGroup entrar() {
        // Takes the next intent the app asked Android to start and checks that it is the SDK's
        // login action before building SignInStandIn with it.
        Intent pedido = shadowOf(app).getNextStartedActivity();
        assertEquals(PlugPagBase.ACTION_AUTHENTICATION, pedido.getAction());
        Activity tela = Robolectric.buildActivity(SignInStandIn.class, pedido).setup().get();
        // The screen's own layout is the first child of the content frame.
        return (ViewGroup) ((ViewGroup) tela.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Starts the SDK screen the sale asked Android for, as Android would. */
    private <T extends Activity> T abrir(Class<T> tela) {
        return controlar(tela).get();
    }

    private <T extends Activity> ActivityController<T> controlar(Class<T> tela) {
        // Polls for up to 10 s; each intent read is consumed, so any other screen started in the
        // meantime is skipped.
        long fim = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < fim) {
            Intent pedido = shadowOf(app).getNextStartedActivity();
            // The match is by the component's class name, so the intent must name its target
            // class.
            if (pedido != null && tela.getName().equals(pedido.getComponent().getClassName())) {
                return Robolectric.buildActivity(tela, pedido).setup();
            }
            dormir();
        }
        // Reached when the sale never asked for this screen within the time.
        throw new AssertionError(tela.getSimpleName() + " não foi aberta");
    }

    private View dialogo(QrCodeActivity tela) {
        // Idling lets the fragment transaction that shows the cancel dialog commit, so the tag
        // lookup finds it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment d = (DialogFragment) tela.getSupportFragmentManager().findFragmentByTag("QrCodeCancelDialog");
        assertNotNull(d);
        return d.requireView();
    }

    private static void clicar(View dialogo, int id) {
        dialogo.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main thread before the test checks its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    private static void esperar(BooleanSupplier condicao) {
        // Checks the condition, then idles and sleeps 20 ms before trying again, failing after 10
        // s.
        long fim = System.currentTimeMillis() + 10_000;
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > fim) throw new AssertionError("não aconteceu a tempo");
            dormir();
        }
    }

    private static void dormir() {
        // The main looper is idled on every pass because the code under test posts work to it, and
        // Robolectric runs that work only when the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it, so a caller can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
