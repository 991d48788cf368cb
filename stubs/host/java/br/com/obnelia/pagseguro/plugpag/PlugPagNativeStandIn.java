package br.com.obnelia.pagseguro.plugpag;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import kotlinx.coroutines.Job;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import br.com.obnelia.pagseguro.libswitch.comm.BComp;
import stubs.plugpag.SignInStandIn;

/**
 * Stands in for the SDK's native payment library (the JNI core behind PlugPagBase's native
 * methods), as a Robolectric shadow: {@code @Config(shadows = PlugPagNativeStandIn.class)}.
 * It keeps what the library and its payment host keep: the app's registration, the activation
 * of each app package (in the app's preferences), the transactions it approved, and the event
 * listener it tells each step to. Results are computed from the request:
 * <ul>
 * <li>registration: dotted-number library version and an application code; app name up to 25
 * characters and version up to 10; a Java package name;</li>
 * <li>activation: a 6-digit code, over an open PinPad link;</li>
 * <li>card sale (types 1-3): activated, amount above 0, reference up to 10 characters, an open
 * PinPad link; a voucher card holds {@link #SALDO_VOUCHER} cents, and a voucher sale above what
 * is left gets the rest approved only if the partial-payment screen confirms it; a credit card
 * issued abroad ({@link #cartaoEstrangeiro}) in a currency the host converts is offered the
 * conversion (DCC event, then the currency screen: the host's rate plus {@link #MARGEM_DCC} %,
 * the amount converted) and the sale is in the currency the card holder chooses;</li>
 * <li>Pix sale (type 5): the QR code screen, polled each second (event 31) until the customer's
 * bank pays it ({@link #pagarPix()}), the screen's cancel aborts it, or 2 minutes pass;</li>
 * <li>void: a known, not yet voided transaction, by its code and id, card ones over an open
 * PinPad link, Pix ones through the QR code void only; a sale paid in the card's currency is
 * voided only if the DCC void screen goes on;</li>
 * <li>an approved sale or void asked with the print flag: its receipt (an image of its lines) on
 * the PinPad's printer, through the SDK's Bluetooth printing; a print failure changes nothing;</li>
 * <li>PlugPag's own calls ({@link Smartphone}, installed beside this shadow): lock the PinPad
 * with a token (activated, over an open link) until unlocked; a locked PinPad refuses card sales
 * and configuration; configure needs the activation and an open, unlocked PinPad link.</li>
 * </ul>
 */
@Implements(PlugPagBase.class)
public class PlugPagNativeStandIn {

    public static final int SALDO_VOUCHER = 5000;

    private static final int ERRO_VERSAO = -1001, ERRO_IDENTIFICACAO = -1002, ERRO_PACOTE = -1003,
            SEM_PINPAD = -1004, CODIGO_INVALIDO = -1005, NAO_ATIVADO = -1006, VALOR_INVALIDO = -1007,
            REFERENCIA_INVALIDA = -1008, TIPO_INVALIDO = -1009, NAO_ENCONTRADA = -1010,
            JA_ESTORNADA = -1011, TOKEN_INVALIDO = -1012, BLOQUEADO = -1013, ABORTADA = -1028, EXPIRADA = -1048;
    private static final long PIX_VALIDADE_MS = 120_000;
    private static final String[] BANDEIRAS = {"MASTERCARD", "ELO"};
    private static final String MARGEM_DCC = "3.50";
    // The host's exchange rates: one real in each currency it converts
    private static final Map<String, BigDecimal> COTACOES = Map.of(
            "USD", new BigDecimal("0.1884"), "EUR", new BigDecimal("0.1731"));

    private static final Map<String, Transacao> transacoes = new ConcurrentHashMap<>();
    private static final AtomicInteger nsus = new AtomicInteger();
    /**
     * One total for all voucher cards, kept until reset, so every voucher sale draws on the same
     * SALDO_VOUCHER. A real card's balance comes from its issuer.
     */
    private static int gastoVoucher;
    private static volatile boolean pixPago;
    // The currency of the card the customer presents next, null for a card issued here
    private static volatile String moedaDoCartao;
    // The token the PinPad is locked with, null while unlocked
    private static volatile String bloqueio;

    @RealObject private PlugPagBase real;
    private String pacote;
    private PlugPagEventListener ouvinte;
    private volatile boolean abortado;

    private static final class Transacao {
        final String codigo, id;
        final int valor;
        final boolean pix;
        final PlugPagTransactionResult venda;
        boolean estornada;

        Transacao(PlugPagTransactionResult venda, int valor, boolean pix) {
            this.codigo = venda.getTransactionCode();
            this.id = venda.getTransactionId();
            this.valor = valor;
            this.pix = pix;
            this.venda = venda;
        }
    }

    @Resetter
    public static void reset() {
        transacoes.clear();
        nsus.set(0);
        gastoVoucher = 0;
        pixPago = false;
        bloqueio = null;
        moedaDoCartao = null;
    }

    /** The customer's bank pays the Pix QR code now on screen. */
    public static void pagarPix() {
        pixPago = true;
    }

    /** The card the customer presents next (one sale) is issued abroad, in this currency. */
    public static void cartaoEstrangeiro(String moeda) {
        moedaDoCartao = moeda;
    }

    @Implementation
    protected int setPlugPagVersions(String model, String libVersion, String applicationCode) {
        return libVersion != null && libVersion.matches("\\d+(\\.\\d+)*")
                && applicationCode != null && !applicationCode.isEmpty() ? 0 : ERRO_VERSAO;
    }

    @Implementation
    protected int setVersionName(String name, String version) {
        return name != null && !name.isEmpty() && name.length() <= 25
                && version != null && !version.isEmpty() && version.length() <= 10 ? 0 : ERRO_IDENTIFICACAO;
    }

    @Implementation
    protected int setApplicationPackage(String packageName) {
        if (packageName == null || !packageName.matches("[A-Za-z]\\w*(\\.[A-Za-z]\\w*)+")) return ERRO_PACOTE;
        pacote = packageName;
        return 0;
    }

    @Implementation
    protected void initUserProfile(String packageName) {
        pacote = packageName;
    }

    @Implementation
    protected void setNativeEventListener(PlugPagEventListener listener) {
        ouvinte = listener;
    }

    @Implementation
    protected boolean isAuthenticated() {
        return ativacoes().contains("ativacao:" + pacote) || SignInStandIn.conectado(pacote);
    }

    @Implementation
    protected PlugPagAbortResult abort() {
        abortado = true;
        return new PlugPagAbortResult(0);
    }

    @Implementation
    protected PlugPagInitializationResult activate(String activationCode, String uniqueId) {
        if (!pinpadConectado()) return recusa(SEM_PINPAD, "PINPAD NÃO CONECTADO");
        if (activationCode == null || !activationCode.matches("\\d{6}")) return recusa(CODIGO_INVALIDO, "CÓDIGO DE ATIVAÇÃO INVÁLIDO");
        ativacoes().edit().putString("ativacao:" + pacote, activationCode + "/" + uniqueId).apply();
        evento(new ActivationSuccessEvent());
        return new PlugPagInitializationResult(0, null, null);
    }

    @Implementation
    protected PlugPagTransactionResult payment(PlugPagPaymentData data) {
        abortado = false;
        int tipo = data.getType();
        if (!isAuthenticated()) return erro(NAO_ATIVADO, "TERMINAL NÃO ATIVADO");
        if (data.getAmount() <= 0) return erro(VALOR_INVALIDO, "VALOR INVÁLIDO");
        if (data.getUserReference() != null && data.getUserReference().length() > 10) {
            return erro(REFERENCIA_INVALIDA, "REFERÊNCIA INVÁLIDA");
        }
        if (tipo == 5) return pix(data.getAmount(), data.isPrintReceipt());
        if (tipo < 1 || tipo > 3) return erro(TIPO_INVALIDO, "TIPO DE PAGAMENTO INVÁLIDO");
        if (!pinpadConectado()) return erro(SEM_PINPAD, "PINPAD NÃO CONECTADO");
        if (bloqueio != null) return erro(BLOQUEADO, "PINPAD BLOQUEADO");

        // No card is read and nothing waits: these events fire at once and the sale goes on. The
        // real library blocks until a card is presented on the PinPad.
        evento(new VoiceWaitEvent());
        evento(new WaitingCardEvent("APROXIME, INSIRA OU PASSE O CARTAO"));
        evento(new CardInsertedEvent());
        int valor = data.getAmount();
        PlugPagTransactionResult.Builder resultado = aprovado(valor, false).setPaymentType(tipo);
        String moeda = moedaDoCartao;
        moedaDoCartao = null;
        if (tipo == 1 && moeda != null && COTACOES.containsKey(moeda)) oferecerDcc(resultado, valor, moeda);
        evento(new AuthorizingEvent());
        if (tipo == 3) {
            int resta;
            synchronized (PlugPagNativeStandIn.class) {
                resta = SALDO_VOUCHER - gastoVoucher;
            }
            if (valor > resta) {
                // Partial authorization: the rest of the voucher's balance
                PlugPagTransactionResult parcial = resultado
                        .setPartialPayPartiallyAuthorizedAmount(String.valueOf(resta))
                        .setPartialPayRemainingAmount(String.valueOf(valor - resta))
                        .build();
                if (resta <= 0 || !real.confirmPartialPayment(parcial)) {
                    evento(new VoiceCancelEvent());
                    return erro(ABORTADA, "OPERAÇÃO CANCELADA");
                }
                valor = resta;
            }
            synchronized (PlugPagNativeStandIn.class) {
                gastoVoucher += valor;
            }
        }
        return concluir(resultado, valor, false, data.isPrintReceipt());
    }

    /** Dynamic currency conversion: the card holder chooses the card's currency or reais. */
    private void oferecerDcc(PlugPagTransactionResult.Builder resultado, int valor, String moeda) {
        evento(new IsDccTransactionEvent());
        // A fixed rate from the table plus the margin, where a real host quotes its own at sale
        // time. For USD, 0.1884 × 1.035 = 0.194994, rounded to 0.1950. A 10,00 sale then shows
        // 1,95 and stores the foreign amount 195.
        BigDecimal taxa = COTACOES.get(moeda).multiply(BigDecimal.ONE.add(new BigDecimal(MARGEM_DCC).movePointLeft(2)))
                .setScale(4, RoundingMode.HALF_UP);
        BigDecimal reais = BigDecimal.valueOf(valor, 2);
        BigDecimal convertido = reais.multiply(taxa).setScale(2, RoundingMode.HALF_UP);
        if (real.chooseDccCurrency(MARGEM_DCC, decimal(taxa), "BRL", decimal(reais), moeda, decimal(convertido), 30)) {
            resultado.setIsDcc(true).setForeignAmount(convertido.unscaledValue().toString())
                    .setCurrencyOriginLabel("BRL").setCurrencyDestinyLabel(moeda);
        }
    }

    private static String decimal(BigDecimal v) {
        return v.toPlainString().replace('.', ',');
    }

    private PlugPagTransactionResult pix(int valor, boolean imprimir) {
        evento(new QrCodeEvent());
        String txid = UUID.randomUUID().toString().replace("-", "").substring(0, 25).toUpperCase(Locale.ROOT);
        // A plain PIX|txid|amount text, e.g. 1234 cents gives amount 12.34, not the EMV BR Code
        // payload that a real Pix QR code carries.
        String qr = "PIX|" + txid + "|" + String.format(Locale.ROOT, "%d.%02d", valor / 100, valor % 100);
        pixPago = false;
        if (real.showQRCode(qr, valor, 0) != 0) return erro(ABORTADA, "QR CODE NÃO EXIBIDO");
        long fim = System.currentTimeMillis() + PIX_VALIDADE_MS;
        // Payment is known only from pagarPix(), with no bank behind it. The abort() flag is read
        // only in this loop, so card sales never stop on it.
        while (!pixPago) {
            if (abortado) {
                evento(new VoiceCancelEvent());
                return erro(ABORTADA, "OPERAÇÃO CANCELADA");
            }
            if (System.currentTimeMillis() > fim) {
                evento(new VoiceErrorEvent());
                return erro(EXPIRADA, "QR CODE EXPIRADO");
            }
            evento(new JniEvent(31, "AGUARDANDO PAGAMENTO"));
            dormir(1000);
        }
        pixPago = false;
        return concluir(aprovado(valor, true).setPaymentType(5).setPixTxIdCode(txid), valor, true, imprimir);
    }

    @Implementation
    protected PlugPagTransactionResult voidTransaction(PlugPagVoidData data, boolean qrCode) {
        if (!isAuthenticated()) return erro(NAO_ATIVADO, "TERMINAL NÃO ATIVADO");
        Transacao t = transacoes.get(String.valueOf(data.getTransactionCode()));
        if (t == null || !t.id.equals(data.getTransactionId())) return erro(NAO_ENCONTRADA, "TRANSAÇÃO NÃO ENCONTRADA");
        if (t.pix != qrCode) return erro(TIPO_INVALIDO, t.pix ? "PIX SÓ SE ESTORNA POR QR CODE" : "CARTÃO NÃO SE ESTORNA POR QR CODE");
        if (!t.pix && !pinpadConectado()) return erro(SEM_PINPAD, "PINPAD NÃO CONECTADO");
        PlugPagTransactionResult v = t.venda;
        // DCC is offered on credit sales only, so that is the payment method shown
        if (v.isDcc() && !t.estornada && !real.confirmDccVoid(decimal(BigDecimal.valueOf(t.valor, 2)), "BRL",
                decimal(new BigDecimal(v.getForeignAmount()).movePointLeft(v.getMinorUnitsForeign())),
                v.getCurrencyDestinyLabel(), v.getDate(), v.getTime(), "Crédito")) {
            return erro(ABORTADA, "OPERAÇÃO CANCELADA");
        }
        synchronized (t) {
            if (t.estornada) return erro(JA_ESTORNADA, "TRANSAÇÃO JÁ ESTORNADA");
            t.estornada = true;
        }
        evento(new ProcessingEvent());
        PlugPagTransactionResult estorno = new PlugPagTransactionResult.Builder()
                .setMessage("ESTORNO APROVADO")
                .setTransactionCode(t.codigo)
                .setTransactionId(t.id)
                .setHostNsu(String.format(Locale.ROOT, "%06d", nsus.incrementAndGet()))
                .setAmount(String.valueOf(t.valor))
                .setResult(0)
                .build();
        if (data.isPrintReceipt()) imprimir("ESTORNO", v, estorno.getHostNsu());
        evento(new VoiceSaleApprovedEvent());
        return estorno;
    }

    private PlugPagTransactionResult.Builder aprovado(int valor, boolean pix) {
        int nsu = nsus.incrementAndGet();
        Date agora = new Date();
        return new PlugPagTransactionResult.Builder()
                .setDate(new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(agora))
                .setTime(new SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(agora))
                .setMessage("TRANSAÇÃO AUTORIZADA")
                .setTransactionCode(UUID.randomUUID().toString().replace("-", ""))
                .setTransactionId(UUID.randomUUID().toString())
                .setHostNsu(String.format(Locale.ROOT, "%06d", nsu))
                .setNsu(String.format(Locale.ROOT, "%06d", nsu))
                .setAutoCode(String.format(Locale.ROOT, "%06d", (nsu * 7919 + valor) % 1_000_000))
                .setCardBrand(pix ? "PIX" : BANDEIRAS[nsu % BANDEIRAS.length])
                .setAmount(String.valueOf(valor))
                .setResult(0);
    }

    private PlugPagTransactionResult concluir(PlugPagTransactionResult.Builder b, int valor, boolean pix, boolean imprimir) {
        PlugPagTransactionResult r = b.setAmount(String.valueOf(valor))
                .setPartialPayPartiallyAuthorizedAmount("")
                .setPartialPayRemainingAmount("")
                .build();
        transacoes.put(r.getTransactionCode(), new Transacao(r, valor, pix));
        if (imprimir) imprimir("VENDA", r, r.getHostNsu());
        evento(new SaleApprovedEvent());
        evento(new VoiceSaleApprovedEvent());
        return r;
    }

    /**
     * Prints the receipt of this sale (or of its void, with that NSU) on the PinPad's own roll: an
     * image of its lines, sent as PlugPag.printImageBluetooth sends one. The LED feedback shares the
     * PinPad link and runs in order: the print waits behind it (lighting the wait step's LED again).
     */
    private void imprimir(String operacao, PlugPagTransactionResult venda, String nsu) {
        String[] tipos = {"", "CREDITO", "DEBITO", "VOUCHER", "", "PIX"};
        String[] linhas = {operacao + " " + tipos[venda.getPaymentType()],
                "VALOR R$ " + decimal(BigDecimal.valueOf(Integer.parseInt(venda.getAmount()), 2)),
                venda.getCardBrand(), "NSU " + nsu, "AUT " + venda.getAutoCode(), "TRANSACAO", venda.getTransactionCode()};
        Bitmap imagem = Bitmap.createBitmap(384, 24 * linhas.length + 16, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(imagem);
        c.drawColor(Color.WHITE);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTypeface(Typeface.MONOSPACE);
        p.setTextSize(16);
        for (int i = 0; i < linhas.length; i++) c.drawText(linhas[i], 8, 24 * (i + 1), p);
        File arquivo = new File(real.mContext.getCacheDir(), "comprovante-pinpad.png");
        try (FileOutputStream saida = new FileOutputStream(arquivo)) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
        } catch (IOException e) {
            return;
        }
        Job feedback = PlugPagBluetoothBCEvent.INSTANCE.runWaitProcess();
        while (feedback.isActive()) dormir(10);
        ((PlugPag) real).printImageBluetooth(arquivo.getPath());
        arquivo.delete();
    }

    private PlugPagTransactionResult erro(int codigo, String mensagem) {
        return new PlugPagTransactionResult.Builder()
                .setResult(codigo)
                .setErrorCode(codigo(codigo))
                .setMessage(mensagem)
                .build();
    }

    private static PlugPagInitializationResult recusa(int codigo, String mensagem) {
        return new PlugPagInitializationResult(codigo, codigo(codigo), mensagem);
    }

    private static String codigo(int resultado) {
        return "PP" + Math.abs(resultado);
    }

    boolean pinpadConectado() {
        return real.mDevice != null && !real.mDevice.isMpos() && BComp.getCommunication().isConnected();
    }

    private SharedPreferences ativacoes() {
        return real.mContext.getSharedPreferences("plugpag-native", 0);
    }

    private void evento(PlugPagEventData evento) {
        if (ouvinte != null) ouvinte.onEvent(evento);
    }

    /** The native calls PlugPag itself declares. */
    @Implements(PlugPag.class)
    public static class Smartphone extends PlugPagNativeStandIn {

        @Implementation
        protected int lockPinpad(String token) {
            if (!isAuthenticated()) return NAO_ATIVADO;
            if (!pinpadConectado()) return SEM_PINPAD;
            if (token == null || token.trim().isEmpty()) return TOKEN_INVALIDO;
            bloqueio = token;
            return 0;
        }

        @Implementation
        protected int unlockPinpad() {
            if (!pinpadConectado()) return SEM_PINPAD;
            bloqueio = null;
            return 0;
        }

        @Implementation
        protected PlugPagInitializationResult configure(PlugPagConfigurationData data) {
            if (!isAuthenticated()) return recusa(NAO_ATIVADO, "TERMINAL NÃO ATIVADO");
            if (!pinpadConectado()) return recusa(SEM_PINPAD, "PINPAD NÃO CONECTADO");
            if (bloqueio != null) return recusa(BLOQUEADO, "PINPAD BLOQUEADO");
            return new PlugPagInitializationResult(0, null, null);
        }
    }

    private static void dormir(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
