/*
 * Runs a payment terminal screen: a background loop polls the Central for pairing state and queued
 * tasks, hands each charge or refund to the Gateway picked at startup, reports the outcome back to
 * the Central and shows every step on one layout built in code. All view changes go through the
 * main-thread Handler. The loop and the one-off jobs (activation, reprints, quick tests, on-screen
 * Pix) run on two single-thread executors. The volatile flags ocupado and configurando are the
 * shared state that pauses the loop whenever a charge, a test or a setup screen owns the display.
 * Registro, Central, ConfigPinpad and the gateway must exist before the layout is built, and the
 * loop restarts on every resume and stops after pause.
 */
package br.com.valratix.pos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.obnelia.pagseguro.plugpag.PlugPagAuthenticationListener;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tela de pagamento do ValraTix POS. Conversa com a Central e cobra por uma de três portas:
 *  - SDK (PlugPag) na Moderninha;
 *  - PinPad Bluetooth PagBank + impressora 58 mm;
 *  - Simulador para teste sem maquininha.
 */
public class MainActivity extends Activity {

    /**
     * Every view change is posted here, because laco and the extra jobs run off the main thread
     * and Android lets only the main thread touch views.
     */
    private final Handler tela = new Handler(Looper.getMainLooper());
    /**
     * Runs only laco. Being single-threaded, a loop queued by a later onResume starts only after
     * the previous one has left its while, so two loops never poll at once.
     */
    private final ExecutorService fundo = Executors.newSingleThreadExecutor();
    /**
     * Separate queue for work started by buttons (reprint, activation, login, tests, Pix polling),
     * so that work neither blocks the UI nor waits behind the polling loop. Jobs here run one
     * after another in click order.
     */
    private final ExecutorService extra = Executors.newSingleThreadExecutor();
    /**
     * Formats amounts as Brazilian reais, for example 1990 cents → 19.9 → "R$ 19,90", with a comma
     * as the decimal separator.
     */
    private final NumberFormat reais = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));

    private Central central;
    /**
     * Holds the saved mode, the chosen PinPad and printer, the shop name and the permission checks
     * that the screens read and write.
     */
    private ConfigPinpad cfg;
    /**
     * Replaced only by fecharConfiguracao after setup. Until then the mode buttons change the
     * saved mode, but the old gateway keeps running.
     */
    private Gateway gateway;
    /**
     * True while a charge, refund or quick test runs. While it is set, laco only sends diagnostics
     * and sleeps 500 ms instead of asking for a new task.
     */
    private volatile boolean ocupado;
    /**
     * True while a setup, permission, log or Pix screen is showing. laco treats it like ocupado,
     * so its mostrar calls can't overwrite that screen. Cleared by fecharConfiguracao or
     * permissoesOk.
     */
    private volatile boolean configurando;
    /**
     * Marks the permission screen as open, so onResume and permission results know whether to run
     * permissoesOk.
     */
    private volatile boolean telaPermissoesAberta;
    /**
     * Remembers whether the permission screen was opened from setup, so permissoesOk returns there
     * instead of resuming the loop. Read and written only on the main thread.
     */
    private boolean voltarParaConfiguracao;
    /**
     * Set in onResume and cleared in onPause. laco checks it at the top of every pass and exits
     * once the activity is no longer in the foreground.
     */
    private volatile boolean ativo;

    private TextView titulo;
    private TextView grande;
    private TextView detalhe;
    private LinearLayout acoes;
    private TextView rodape;

    /**
     * Key of the last screen drawn by mostrar. Screens that write the views directly reset it to
     * "" so the next mostrar call is never skipped as a duplicate. Touched only on the main
     * thread.
     */
    private String ultimaTela = "";
    /**
     * Time in ms of the last diagnostic upload, used to limit uploads to one per 10 s. Only the
     * loop thread uses it.
     */
    private long ultimoEnvioDiag = 0;
    /**
     * Last Central error summary written to the log, so a repeating failure is logged once instead
     * of on every 4 s or 15 s retry.
     */
    private String ultimoEstadoCentral = null;

    /** Pix aberto na tela agora (nulo = nenhum). */
    private volatile String pixAberto = null;

    /**
     * Request codes that onRequestPermissionsResult uses to tell the Bluetooth request (42) from
     * the wider PlugPag permission request (43).
     */
    private static final int PEDIDO_PERMISSAO = 42;
    private static final int PEDIDO_PERMISSAO_PAGBANK = 43;

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        // Keeps the display on, so a waiting terminal stays visible while tasks arrive without
        // anyone touching it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Registro is started first so that every later step, including gateway choice and the
        // loop, can write to the log.
        Registro.iniciar(this);
        Registro.anotar("App aberto v0.4.2-piloto (PinPad real)");
        central = new Central(this);
        cfg = new ConfigPinpad(this);
        // The gateway must be chosen before montarTela, because the first mostrar reads
        // gateway.nome() for the detail line and the footer.
        gateway = escolherGateway();
        montarTela();
    }

    /** Na Moderninha usa o SDK; fora dela usa o PinPad Bluetooth, se escolhido, ou o simulador. */
    private Gateway escolherGateway() {
        // SDK availability is checked first and wins over any saved choice. It also overwrites the
        // saved mode, so later screens see the SDK mode. Otherwise the saved mode picks the real
        // Bluetooth PinPad or its simulator. Any other value, including null, falls back to
        // SimuladorGateway.
        if (PlugPagGateway.disponivel(this)) {
            cfg.modo("moderninha");
            return new PlugPagGateway(this);
        }
        if ("pinpad_bt".equals(cfg.modo())) return new PinpadBtGateway(this, cfg);
        if ("pinpad_simulado".equals(cfg.modo())) return new SimuladorPinpadBt(cfg);
        return new SimuladorGateway();
    }

    /** Modo com maquininha externa via Bluetooth (SDK real e simulador). */
    private boolean modoBluetooth() {
        // Both Bluetooth gateways expose ultimoComprovante for receipts printed through
        // ImpressoraBt. cobrar relies on this check when it casts to one of the two classes.
        return gateway instanceof PinpadBtGateway || gateway instanceof SimuladorPinpadBt;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ativo = true;
        // O usuário pode ter liberado as permissões em Ajustes e voltado agora.
        if (telaPermissoesAberta && cfg.temPermissoesPagBank()) permissoesOk();
        // A new loop is queued on each resume. Since onPause clears ativo, the old loop finishes
        // its current pass and leaves before this one starts on the same thread.
        fundo.execute(this::laco);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only stops the loop. A charge already running in cobrar still goes on to its end,
        // because ativo is checked only at the top of each pass.
        ativo = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts sleeping threads. dormir keeps the interrupt flag set, so laco's
        // while condition sees it and stops.
        fundo.shutdownNow();
        extra.shutdownNow();
    }

    // constrói a interface do zero
    private void montarTela() {
        // The layout is a white vertical column inside a ScrollView: brand, title, a large amount
        // line, detail text, an action area and a footer. titulo, grande, detalhe, acoes and
        // rodape are reused by every screen.
        ScrollView scroll = new ScrollView(this);
        LinearLayout col = new LinearLayout(this);
        col.setOrientation(LinearLayout.VERTICAL);
        col.setPadding(dp(20), dp(24), dp(20), dp(24));
        col.setBackgroundColor(Color.WHITE);

        TextView marca = texto(col, "ValraTix POS", 18, true, 0xFF0F6E51);
        marca.setGravity(Gravity.START);
        titulo = texto(col, "", 22, true, 0xFF0F172A);
        grande = texto(col, "", 44, true, 0xFF0F172A);
        grande.setGravity(Gravity.CENTER);
        detalhe = texto(col, "", 16, false, 0xFF475569);
        acoes = new LinearLayout(this);
        acoes.setOrientation(LinearLayout.VERTICAL);
        col.addView(acoes);
        rodape = texto(col, "", 12, false, 0xFF94A3B8);

        scroll.addView(col);
        setContentView(scroll);
        mostrar("Iniciando…", "", gateway.nome(), null);
    }

    /**
     * Adds a text view to the column with the given size in sp, optional bold text and colour, and
     * 8 dp vertical padding. It returns the view so callers can keep a reference.
     */
    private TextView texto(LinearLayout col, String s, int sp, boolean negrito, int cor) {
        TextView t = new TextView(this);
        t.setText(s);
        t.setTextSize(sp);
        t.setTextColor(cor);
        if (negrito) t.setTypeface(Typeface.DEFAULT_BOLD);
        t.setPadding(0, dp(8), 0, dp(8));
        col.addView(t);
        return t;
    }

    /**
     * Builds a full-width button with white text, 56 dp minimum height and 10 dp top margin.
     * Callers add it to acoes themselves.
     */
    private Button botao(String texto, int cor, View.OnClickListener clique) {
        Button b = new Button(this);
        b.setText(texto);
        b.setAllCaps(false);
        b.setTextSize(18);
        b.setMinHeight(dp(56));
        b.setTextColor(Color.WHITE);
        b.setBackgroundColor(cor);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(10);
        b.setLayoutParams(lp);
        b.setOnClickListener(clique);
        return b;
    }

    /**
     * Converts dp to pixels with the screen density, rounded to the nearest pixel: for example, 20
     * dp at density 2.0 gives 40 px.
     */
    private int dp(int v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    // põe uma tela de informação (atualiza só se mudou)
    private void mostrar(String t, String g, String d, Runnable prepararAcoes) {
        // Posts to the main thread, so any thread may call it. The key joins the three texts and
        // whether an action builder was passed, for example "Pronta para receber||Conectada a
        // X…|true". If it matches the last key, nothing is redrawn. laco can therefore call this
        // every few seconds without flicker and without wiping a field the user is typing in. A
        // call with the same texts but different buttons is also skipped.
        tela.post(() -> {
            String chave = t + "|" + g + "|" + d + "|" + (prepararAcoes != null);
            if (chave.equals(ultimaTela)) return;
            ultimaTela = chave;
            titulo.setText(t);
            grande.setText(g);
            detalhe.setText(d);
            // Old buttons are removed before prepararAcoes runs, because that builder only adds
            // views.
            acoes.removeAllViews();
            if (prepararAcoes != null) prepararAcoes.run();
            // The footer is rebuilt on every draw, since the gateway and the terminal id can
            // change after setup or registration.
            rodape.setText(gateway.nome()
                    + (gateway.simulador() ? " · MODO SIMULADOR: nada é cobrado" : "")
                    + " · v0.4.2-piloto"
                    + (central.terminalId() != null ? " · " + central.terminalId() : ""));
        });
    }

    // espera um pouco (e sabe acordar se pedirem para parar)
    private void dormir(long ms) {
        // Used by the loop threads for pauses between polls and retries.
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it, so a loop can see the
            // interrupt and stop.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Uploads queued log lines to the Central in batches, at most once every 10 s and only after
     * the terminal has a token.
     */
    private void enviarDiagnostico() {
        if (central.token() == null) return;
        if (System.currentTimeMillis() - ultimoEnvioDiag < 10_000) return;
        ultimoEnvioDiag = System.currentTimeMillis();
        // The batch is taken out of Registro before sending. On any failure it is handed back, so
        // a later pass retries it.
        List<String> p = Registro.retirar(50);
        if (p.isEmpty()) return;
        try {
            central.diagnostico(p);
        } catch (Exception ignorada) {
            Registro.devolver(p); // tenta de novo quando a rede voltar
        }
    }

    /** Conversa sem pressa com a Central: liga, pede cobrança, acende a maquininha. */
    private void laco() {
        // Each pass makes one state check, and every branch ends in a sleep. The waits are 500 ms
        // while busy, 1 s before setup, 5 s when the gateway isn't ready, 3 s while the pairing
        // code shows, 2 s when idle, 4 s after a charge or a connection error, and 15 s when the
        // Central answers 503. A task from the Central runs inline here, so the next poll waits
        // until it ends.
        while (ativo && !Thread.currentThread().isInterrupted()) {
            enviarDiagnostico();
            if (ocupado || configurando) {
                dormir(500);
                continue;
            }
            // The SDK gateway needs no choice, so only non-SDK devices with no saved mode are sent
            // to setup. abrirConfiguracao sets configurando, so the next passes take the 500 ms
            // branch.
            if (cfg.modo() == null && !(gateway instanceof PlugPagGateway)) {
                // primeira execução sem escolha: manda para a tela de configuração
                abrirConfiguracao();
                dormir(1000);
                continue;
            }
            try {
                // A non-null value is the reason the gateway can't charge yet. It is shown
                // together with activation options and checked again in 5 s.
                String falta = gateway.prontidao();
                if (falta != null) {
                    pedirAtivacao(falta);
                    dormir(5000);
                    continue;
                }
                // Registration with model, serial and simulator flag happens only while there is
                // no token, so it runs once per token.
                if (central.token() == null) {
                    central.registrar(gateway.modelo(), gateway.serial(), gateway.simulador());
                }
                JSONObject estado = central.estado();
                JSONObject t = estado.getJSONObject("terminal");
                // Until the Central links the terminal, the pairing code from the state reply is
                // shown and re-read every 3 s. The regex splits a six-character code in two, for
                // example "123456" → "123 456".
                if (!t.optBoolean("vinculado")) {
                    mostrar("Parear com o sistema",
                            estado.optString("codigo", "").replaceAll("(.{3})(.{3})", "$1 $2"),
                            "No painel do MenuWay (Dispositivos → totem → Maquininha PagBank) ou do SysPago, digite este código. Ele vale por 10 minutos e se renova sozinho.",
                            null);
                    dormir(3000);
                    continue;
                }
                // Asks for the next queued task. A null task means there is nothing to do, and the
                // idle screen is kept.
                JSONObject tarefa = central.proxima().optJSONObject("tarefa");
                if (tarefa == null) {
                    // Because mostrar compares keys, this idle screen is built once and then left
                    // alone on later 2 s passes, as long as the shop name stays the same.
                    mostrar("Pronta para receber", "",
                            "Conectada a " + t.optString("lojista", "seu estabelecimento")
                                    + ". As cobranças do totem/caixa aparecem aqui sozinhas.",
                            () -> {
                                acoes.addView(botao("Reimprimir via do cliente", 0xFF334155, v ->
                                        extra.execute(() -> {
                                            // Runs on extra so the UI thread isn't held while the
                                            // gateway reprints. Only a non-null message is shown.
                                            String msg = gateway.reimprimirCliente();
                                            if (msg != null) {
                                                mostrar("Reimpressão", "", msg, null);
                                            }
                                        })));
                                acoes.addView(botao("Estornar último pagamento", 0xFFB45309,
                                        v -> confirmarEstorno()));
                                if (!(gateway instanceof PlugPagGateway))
                                    acoes.addView(botao("Configurar maquininha", 0xFF0F6E51,
                                            v -> abrirConfiguracao()));
                            });
                    dormir(2000);
                    continue;
                }
                // Tasks whose tipo is "estorno" are refunds. Every other tipo, including a missing
                // one, is treated as a charge.
                if ("estorno".equals(tarefa.optString("tipo"))) estornar(tarefa);
                else cobrar(tarefa);
            } catch (Central.Erro e) {
                // Status 503 is read as "terminal not yet allowed to sell through the system". It
                // gets a different message, a 15 s wait and no error text. Every other Central
                // error shows its message and retries in 4 s.
                boolean semLiberacao = e.status == 503;
                mostrar(semLiberacao ? "Vendas pelo sistema ainda não liberadas"
                                : "Sem conexão com a ValraTix", "",
                        semLiberacao ? "A ValraTix ainda não liberou esta maquininha para vender pelo sistema. O teste rápido (R$ 1,00) funciona em \"Configurar maquininha\"."
                                : e.getMessage() + "\nTentando de novo…", () -> {
                    if (!(gateway instanceof PlugPagGateway))
                        acoes.addView(botao("Configurar maquininha", 0xFF0F6E51,
                                v -> abrirConfiguracao()));
                });
                String resumo = "Central: " + (semLiberacao
                        ? "vendas pelo sistema ainda não liberadas (503)" : e.status + " " + e.getMessage());
                // Comparing with the last summary keeps the log from filling up with the same
                // error on every retry.
                if (!resumo.equals(ultimoEstadoCentral)) {
                    Registro.anotar(resumo); // só quando o estado muda
                    ultimoEstadoCentral = resumo;
                }
                dormir(semLiberacao ? 15000 : 4000);
            } catch (Exception e) {
                // Any other failure ends up here and shows the connection screen. That includes
                // network errors, JSON parsing of the state or task, and exceptions thrown by
                // cobrar or estornar.
                mostrar("Sem conexão com a ValraTix", "",
                        "Confira a internet da maquininha. Tentando de novo…", () -> {
                    if (!(gateway instanceof PlugPagGateway))
                        acoes.addView(botao("Configurar maquininha", 0xFF0F6E51,
                                v -> abrirConfiguracao()));
                });
                dormir(4000);
            }
        }
    }

    // roda uma cobrança na maquininha e devolve o resultado
    private void cobrar(JSONObject tarefa) throws Exception {
        // Runs one Central charge task. It reads the id, the amount in cents and the payment type,
        // runs the payment on the gateway, reports it to the Central, prints a receipt when
        // possible and shows the outcome for 4 s. A missing id or valor_centavos throws
        // JSONException up to laco.
        ocupado = true;
        try {
            String id = tarefa.getString("id");
            int cents = tarefa.getInt("valor_centavos");
            // The type defaults to "debito". The label mapping only affects the screen; the raw
            // type string goes to gateway.pagar, so an unknown type shows "Débito" but is passed
            // on unchanged.
            String tipo = tarefa.optString("tipo_pagamento", "debito");
            String formato = "credito".equals(tipo) ? "Crédito"
                    : "pix".equals(tipo) ? "Pix"
                    : "voucher".equals(tipo) ? "Voucher" : "Débito";
            String descricao = tarefa.optString("descricao", "");
            mostrar(formato + " · " + descricao, reais.format(cents / 100.0),
                    gateway.simulador() ? "SIMULADOR: nada será cobrado." : "Siga as instruções da maquininha.",
                    null);
            Registro.anotar("Cobrança da central " + id + ": " + formato + " " + reais.format(cents / 100.0));
            // The reference sent to the gateway falls back to the task id. Progress messages from
            // the gateway replace only the detail line and keep the title and amount.
            Gateway.Resultado r = gateway.pagar(tipo, cents,
                    tarefa.optString("referencia", id), msg -> mostrar(formato + " · " + descricao,
                            reais.format(cents / 100.0), msg, null));
            // Registra o resultado na Central: até 5 tentativas, 2 s entre elas.
            for (int t = 0; t < 5; t++) {
                try {
                    central.resultado(id, r, gateway.simulador());
                    break;
                } catch (Exception e) {
                    // After the fifth failure (4 waits of 2 s, about 8 s in all) the exception is
                    // rethrown to laco's error handling. The outcome screen below is then not
                    // shown.
                    if (t == 4) throw e;
                    dormir(2000);
                }
            }
            // Comprovante na impressora 58 mm
            String imp = null;
            // Printing needs an approved result, a Bluetooth gateway and a chosen printer. The
            // cast below is reached only when modoBluetooth has shown the gateway is one of those
            // two classes.
            if (r.aprovado && modoBluetooth() && cfg.impressora() != null) {
                String cupom = gateway instanceof PinpadBtGateway
                        ? ((PinpadBtGateway) gateway).ultimoComprovante()
                        : ((SimuladorPinpadBt) gateway).ultimoComprovante();
                // imprimir returns null when the receipt was sent and a message otherwise. So imp
                // is non-null only when there is something to show, as the text below does.
                if (cupom != null) imp = ImpressoraBt.imprimir(cfg, cupom);
            }
            // Approved results show NSU, authorisation and brand, with nz turning each empty value
            // into "—". Declined results show the reason.
            mostrar(r.aprovado ? "Pagamento aprovado" : "Pagamento não aprovado",
                    reais.format(cents / 100.0),
                    (r.aprovado ? "NSU " + nz(r.nsu) + " · Autorização " + nz(r.autorizacao)
                            + (r.bandeira != null ? " · " + r.bandeira : "") : nz(r.motivo))
                            + (imp != null ? "\nComprovante: " + imp + " (toque em Reimprimir depois)" : ""),
                    null);
            dormir(4000);
        } finally {
            // Cleared in finally, so a failed charge or report does not leave laco paused forever.
            ocupado = false;
        }
    }

    /**
     * Runs a Central refund task. The gateway reverses the transaction given by codigo_transacao
     * and id_transacao, and the result is reported once with central.estorno, with no retry. A
     * missing amount shows as R$ 0,00, and missing transaction fields reach the gateway as empty
     * strings.
     */
    private void estornar(JSONObject tarefa) throws Exception {
        ocupado = true;
        try {
            String id = tarefa.getString("id");
            mostrar("Estorno", reais.format(tarefa.optInt("valor_centavos") / 100.0),
                    "Siga as instruções da maquininha para estornar.", null);
            Gateway.Resultado r = gateway.estornar(
                    tarefa.optString("codigo_transacao"), tarefa.optString("id_transacao"));
            central.estorno(id, r);
            mostrar(r.aprovado ? "Estorno feito" : "Estorno não concluído",
                    reais.format(tarefa.optInt("valor_centavos") / 100.0),
                    r.aprovado ? "O valor volta para o cliente conforme o banco dele." : nz(r.motivo), null);
            dormir(4000);
        } finally {
            ocupado = false;
        }
    }

    /**
     * Only asks the Central to queue a refund of the last payment. The device-side refund then
     * arrives as an "estorno" task through laco and runs in estornar.
     */
    private void confirmarEstorno() {
        new AlertDialog.Builder(this)
                .setTitle("Estornar o último pagamento?")
                .setMessage(gateway.simulador()
                        ? "SIMULADOR: nada é cobrado nem devolvido."
                        : "O último pagamento aprovado nesta maquininha (até 24 h) será estornado. Você vai confirmar de novo na tela do PagBank.")
                .setPositiveButton("Estornar", (d, w) -> extra.execute(() -> {
                    try {
                        central.estornarUltima();
                        mostrar("Estorno pedido", "", "Em instantes a maquininha pede a confirmação.", null);
                    } catch (Exception e) {
                        mostrar("Não deu para estornar", "", e.getMessage(), null);
                    }
                }))
                .setNegativeButton("Voltar", null)
                .show();
    }

    /**
     * Shows null or empty values as a dash, so result texts never show "null" or a blank field.
     */
    private static String nz(String s) {
        return s == null || s.isEmpty() ? "—" : s;
    }

    /** Maquininha não está pronta: orienta e oferece ativação. */
    private void pedirAtivacao(String motivo) {
        // There are three cases. A Bluetooth gateway missing the PlugPag permissions gets the
        // permission screen. Other Bluetooth cases get the reason plus Bluetooth permission,
        // activation code and login options. Non-Bluetooth gateways get a plain code field. laco
        // calls this every 5 s, and mostrar's duplicate check keeps the code field from being
        // rebuilt while the reason text stays the same.
        if (modoBluetooth() && precisaPermissoesPagBank()) {
            telaPermissoes(false);
        } else if (modoBluetooth()) {
            mostrar("PinPad Bluetooth não está pronto", "", motivo, () -> {
                if (!cfg.temPermissaoBluetooth())
                    acoes.addView(botao("Permitir Bluetooth", 0xFF0F6E51, v -> pedirPermissoes()));
                // The code field and the login are offered only for the real Bluetooth gateway,
                // once a PinPad is chosen and no Bluetooth problem is reported. The simulator gets
                // only the setup button.
                if (gateway instanceof PinpadBtGateway && cfg.pinpad() != null
                        && cfg.problemaBluetooth() == null) {
                    EditText cod = new EditText(this);
                    cod.setHint("Código de ativação PagBank");
                    // The password variation hides the digits as they are typed.
                    cod.setInputType(android.text.InputType.TYPE_CLASS_NUMBER
                            | android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    cod.setMinHeight(dp(56));
                    acoes.addView(cod);
                    acoes.addView(botao("Ativar com o código", 0xFF0F6E51, v -> {
                        // Permissions are checked again at click time, since they may have been
                        // revoked after the screen was drawn.
                        if (exigirPermissoes()) return;
                        String c = cod.getText().toString().trim();
                        // The field is cleared before the slow activation starts, so the code does
                        // not stay on screen.
                        cod.setText("");
                        mostrar("Ativando…", "",
                                "Conectando na maquininha " + nz(cfg.pinpad()) + ". Não desligue.", null);
                        extra.execute(() -> {
                            Gateway.Resultado r = gateway.ativar(c);
                            // This exact reason text from the gateway means activation failed for
                            // lack of permissions, so the permission screen is shown instead of a
                            // refusal.
                            if ("Faltam permissões que o PagBank exige (localização, telefone, áudio). Toque em Liberar permissões."
                                    .equals(r.motivo)) {
                                telaPermissoes(false);
                                return;
                            }
                            mostrar(r.aprovado ? "Maquininha ativada" : "Ativação recusada", "",
                                    nz(r.motivo), null);
                        });
                    }));
                    acoes.addView(botao("Entrar na conta PagBank (outro jeito)", 0xFF334155,
                            v -> entrarPagBank()));
                }
                acoes.addView(botao("Configurar maquininha", 0xFF334155, v -> abrirConfiguracao()));
            });
        } else {
            mostrar("Maquininha não está pronta", "", motivo, () -> {
                EditText cod = new EditText(this);
                cod.setHint("Código de ativação PagBank");
                cod.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
                cod.setMinHeight(dp(56));
                acoes.addView(cod);
                acoes.addView(botao("Ativar", 0xFF0F6E51, v -> {
                    String c = cod.getText().toString().trim();
                    extra.execute(() -> {
                        Gateway.Resultado r = gateway.ativar(c);
                        mostrar(r.aprovado ? "Maquininha ativada" : "Ativação recusada", "",
                                nz(r.motivo), null);
                    });
                }));
            });
        }
    }

    /** Pede as permissões de Bluetooth (Android 12+), ou mostra as do PagBank se faltarem. */
    private void pedirPermissoes() {
        // BLUETOOTH_CONNECT and BLUETOOTH_SCAN are runtime permissions only from Android 12 (API
        // 31), so older versions request nothing here.
        if (precisaPermissoesPagBank()) {
            telaPermissoes(false);
            return;
        }
        if (Build.VERSION.SDK_INT >= 31)
            requestPermissions(new String[]{
                    android.Manifest.permission.BLUETOOTH_CONNECT,
                    android.Manifest.permission.BLUETOOTH_SCAN}, PEDIDO_PERMISSAO);
    }

    /**
     * For request 43, success runs permissoesOk, and refusal logs the missing names and shows the
     * Settings route. For request 42, the setup screen is redrawn only while setup is open, so its
     * Bluetooth button reflects the new state.
     */
    @Override
    public void onRequestPermissionsResult(int code, String[] p, int[] r) {
        super.onRequestPermissionsResult(code, p, r);
        if (code == PEDIDO_PERMISSAO_PAGBANK) {
            if (cfg.temPermissoesPagBank()) permissoesOk();
            else {
                Registro.anotar("Permissões PagBank negadas: " + nomesFaltando());
                telaPermissoes(true);
            }
        } else if (code == PEDIDO_PERMISSAO && configurando) abrirConfiguracao();
    }

    /**
     * True only for non-SDK gateways in real Bluetooth mode (saved or current) that still lack the
     * permissions ConfigPinpad checks. The simulated PinPad never needs them.
     */
    private boolean precisaPermissoesPagBank() {
        return !(gateway instanceof PlugPagGateway)
                && ("pinpad_bt".equals(cfg.modo()) || gateway instanceof PinpadBtGateway)
                && !cfg.temPermissoesPagBank();
    }

    /** Bloqueia cobrança/ativação até a biblioteca ter as permissões que ela lê. */
    private boolean exigirPermissoes() {
        // Returns true and shows the permission screen when permissions are missing, so callers
        // return early.
        if (!precisaPermissoesPagBank()) return false;
        telaPermissoes(false);
        return true;
    }

    private String nomesFaltando() {
        // Maps each missing permission to a screen label by substring. The LinkedHashSet keeps
        // first-seen order and drops duplicates, so BLUETOOTH_CONNECT and BLUETOOTH_SCAN both give
        // a single "Dispositivos próximos". Anything not matched gets the files label.
        LinkedHashSet<String> nomes = new LinkedHashSet<>();
        for (String p : cfg.permissoesFaltando()) {
            if (p.contains("BLUETOOTH")) nomes.add("Dispositivos próximos");
            else if (p.contains("LOCATION")) nomes.add("Localização (precisa)");
            else if (p.contains("PHONE")) nomes.add("Telefone");
            else if (p.contains("AUDIO")) nomes.add("Música e áudio");
            else nomes.add("Arquivos");
        }
        return String.join(", ", nomes);
    }

    private void telaPermissoes(boolean depoisDeNegar) {
        // The return target is captured only on the first opening. Redrawing after a refusal
        // therefore doesn't replace it with the true that this screen itself put in configurando.
        if (!telaPermissoesAberta) voltarParaConfiguracao = configurando;
        telaPermissoesAberta = true;
        // Pauses laco so its own mostrar calls can't cover this screen.
        configurando = true;
        String[] faltando = cfg.permissoesFaltando();
        // After a refusal, or when the missing list is empty and there is nothing to request, the
        // screen points to the app's page in Settings instead of the system dialog.
        boolean abrirApp = depoisDeNegar || faltando.length == 0;
        tela.post(() -> {
            // Views are written directly here, so the duplicate key is reset to let the next
            // mostrar redraw.
            ultimaTela = "";
            titulo.setText(abrirApp ? "Permissões ainda não liberadas"
                    : "Liberar permissões");
            grande.setText("");
            detalhe.setText((abrirApp
                    ? "Sem estas permissões o PagBank não deixa ativar nem cobrar na maquininha.\n"
                    + "Toque em \"Abrir permissões do app\" e ligue: " + (faltando.length == 0
                    ? "todas da lista" : nomesFaltando()) + ".\n\n"
                    : "A biblioteca do PagBank só funciona se o ValraTix POS tiver estas permissões. "
                    + "Toque em Liberar permissões e depois em Permitir em cada uma.\n\n")
                    + "• Dispositivos próximos: falar com a maquininha pelo Bluetooth.\n"
                    + "• Localização (escolha \"precisa\"): regra antifraude das bandeiras "
                    + "e adquirentes de cartão.\n"
                    + "• Telefone: o PagBank identifica o aparelho. O app não faz ligações.\n"
                    + "• Música e áudio / arquivos: o PagBank guarda os dados dele no aparelho.\n"
                    + "O ValraTix não usa essas permissões para mais nada.");
            acoes.removeAllViews();
            if (abrirApp) {
                acoes.addView(botao("Abrir permissões do app", 0xFF0F6E51,
                        v -> abrirPermissoesDoApp()));
                // "Tentar de novo" is offered only when something is still listed. Both request
                // buttons read the missing list again at click time, since some permissions may
                // have been granted in between.
                if (faltando.length > 0) acoes.addView(botao("Tentar de novo", 0xFF334155,
                        v -> requestPermissions(cfg.permissoesFaltando(),
                                PEDIDO_PERMISSAO_PAGBANK)));
            } else {
                acoes.addView(botao("Liberar permissões", 0xFF0F6E51, v ->
                        requestPermissions(cfg.permissoesFaltando(), PEDIDO_PERMISSAO_PAGBANK)));
            }
            acoes.addView(botao("Configurar maquininha", 0xFF64748B, v -> {
                // Leaving for setup closes the permission screen without permissoesOk, so a later
                // onResume won't act on it.
                telaPermissoesAberta = false;
                abrirConfiguracao();
            }));
        });
    }

    private void abrirPermissoesDoApp() {
        // Opens this app's detail page in Settings. If that screen can't be started, it falls back
        // to the general Settings screen.
        try {
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getPackageName(), null)));
        } catch (Exception ignorada) {
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    private void permissoesOk() {
        // Does nothing unless the permission screen is open, so repeated resumes don't trigger it
        // twice. Otherwise it returns to setup or resumes the loop by clearing configurando.
        if (!telaPermissoesAberta) return;
        telaPermissoesAberta = false;
        Registro.anotar("Permissões PagBank liberadas");
        if (voltarParaConfiguracao) abrirConfiguracao();
        else {
            ultimaTela = "";
            configurando = false;
        }
    }

    /** Abre o login da conta PagBank pela biblioteca do PagBank. */
    private void entrarPagBank() {
        // Starts the library's account login on extra. The listener calls mostrar, which posts to
        // the main thread, so it works on whatever thread the callbacks arrive.
        if (exigirPermissoes()) return;
        extra.execute(() -> {
            try {
                PinpadBtGateway.plugPag().requestAuthentication(new PlugPagAuthenticationListener() {
                    @Override
                    public void onSuccess() {
                        mostrar("Conta PagBank conectada", "",
                                "Pronto para receber no PinPad " + nz(cfg.pinpad()) + ".", null);
                    }

                    @Override
                    public void onError() {
                        mostrar("Não entrou na conta PagBank", "",
                                "Confira o e-mail e a senha do PagBank do estabelecimento e tente de novo.",
                                null);
                    }
                });
            } catch (Exception e) {
                mostrar("Não deu para abrir o login PagBank", "", nz(e.getMessage()), null);
            }
        });
    }

    // Tela de configuração: escolha de maquininha, pareamento e impressão de teste.
    private void abrirConfiguracao() {
        // Setting configurando pauses laco while this screen is open. Each choice saves to cfg and
        // calls this method again to redraw with the new tick marks. The gateway is rebuilt only
        // when "Salvar e voltar" calls fecharConfiguracao.
        configurando = true;
        tela.post(() -> {
            ultimaTela = "";
            titulo.setText("Configurar maquininha");
            grande.setText("");
            detalhe.setText("1) Pareie o PinPad e a impressora no Bluetooth do Android "
                                    + "(o PinPad aparece como PAX-…, Pag-… ou PRO-…).\n"
                                    + "2) Escolha abaixo.");
            acoes.removeAllViews();
            acoes.addView(botao("Abrir o Bluetooth do Android", 0xFF334155,
                    v -> startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS))));

            // The PlugPag permissions button takes priority. The plain Bluetooth button appears
            // only when those permissions are granted but Bluetooth permission is missing.
            if (precisaPermissoesPagBank()) {
                acoes.addView(botao("Liberar permissões", 0xFF0F6E51, v -> telaPermissoes(false)));
            } else if (!cfg.temPermissaoBluetooth()) {
                acoes.addView(botao("Permitir Bluetooth", 0xFF0F6E51, v -> pedirPermissoes()));
            }

            subtitulo("Maquininha");
            // Any mode other than the two PinPad ones is shown with the simulator option ticked.
            boolean bt = "pinpad_bt".equals(cfg.modo()), sim = "pinpad_simulado".equals(cfg.modo());
            acoes.addView(botao((bt ? "✓ " : "") + "PinPad Bluetooth PagBank",
                    bt ? 0xFF0F6E51 : 0xFF64748B, v -> {
                        cfg.modo("pinpad_bt");
                        abrirConfiguracao();
                    }));
            acoes.addView(botao((sim ? "✓ " : "") + "PinPad Bluetooth simulado",
                    sim ? 0xFF0F6E51 : 0xFF64748B, v -> {
                        cfg.modo("pinpad_simulado");
                        abrirConfiguracao();
                    }));
            acoes.addView(botao((bt || sim ? "" : "✓ ") + "Simulador (sem maquininha)",
                    bt || sim ? 0xFF64748B : 0xFF0F6E51, v -> {
                        cfg.modo("simulador");
                        abrirConfiguracao();
                    }));

            if (bt || sim) {
                subtitulo("PinPad pareado");
                // pareados(true) is the filtered PinPad list. The first element of each entry is
                // the name stored by cfg.pinpad and compared for the tick.
                List<String[]> pinpadsPareados = cfg.pareados(true);
                if (pinpadsPareados.isEmpty())
                    subtitulo("Nenhum PinPad PagBank pareado ainda.");
                for (String[] d : pinpadsPareados) {
                    boolean ok = d[0].equals(cfg.pinpad());
                    acoes.addView(botao((ok ? "✓ " : "") + d[0],
                            ok ? 0xFF0F6E51 : 0xFF64748B, v -> {
                                cfg.pinpad(d[0]);
                                Registro.anotar("PinPad escolhido: " + d[0]);
                                abrirConfiguracao();
                            }));
                }
                acoes.addView(botao("Não aparece? Usar outro aparelho pareado", 0xFF475569,
                        v -> escolherOutroPinpad()));
                // Quick tests need a chosen PinPad, except in simulated mode, which can test
                // without one.
                if (cfg.pinpad() != null || sim) {
                    subtitulo("Teste rápido na maquininha (R$ 1,00, sem passar pelo sistema)");
                    acoes.addView(botao("Débito R$ 1,00", 0xFF1D4ED8, v -> testeRapido("debito")));
                    acoes.addView(botao("Crédito R$ 1,00", 0xFF1D4ED8, v -> testeRapido("credito")));
                    acoes.addView(botao("Pix R$ 1,00", 0xFF1D4ED8, v -> testeRapido("pix")));
                }
            }

            subtitulo("Impressora 58 mm (senha, comprovante, recibo)");
            List<String[]> impressorasPareadas = cfg.pareados(false);
            if (impressorasPareadas.isEmpty())
                subtitulo("Nenhuma impressora pareada: ligue a impressora, "
                        + "pareie no Bluetooth do Android (PIN costuma ser 0000 ou 1234) e volte aqui.");
            for (String[] d : impressorasPareadas) {
                boolean ok = d[0].equals(cfg.impressora());
                acoes.addView(botao((ok ? "✓ " : "") + d[0],
                        ok ? 0xFF0F6E51 : 0xFF64748B, v -> {
                            cfg.impressora(d[0]);
                            Registro.anotar("Impressora escolhida: " + d[0]);
                            abrirConfiguracao();
                        }));
            }
            // With no printer chosen, the button only prompts, and its click returns at once.
            acoes.addView(botao(cfg.impressora() == null ? "Escolha a impressora acima"
                            : "Imprimir teste", 0xFF334155, v -> {
                        if (cfg.impressora() == null) return;
                        extra.execute(() -> {
                            // The test slip has a row of exactly 32 digits, so the operator can
                            // see whether a full 32-column line fits on 58 mm paper. The blank
                            // lines at the end feed the paper out.
                            String msg = ImpressoraBt.imprimir(cfg,
                                    Comprovante.centro("TESTE DE IMPRESSAO") + "\n"
                                            + Comprovante.centro(Comprovante.semAcentos(cfg.loja())) + "\n"
                                            + Comprovante.linha('-') + "\n"
                                            + Comprovante.par("Papel", "58 mm / 32 colunas") + "\n"
                                            + "12345678901234567890123456789012\n"
                                            + Comprovante.linha('-') + "\n\n\n");
                            Registro.anotar("Teste de impressão: " + (msg == null ? "enviado" : msg));
                            // imprimir returns null when the job was sent. Any other value is the
                            // message shown instead.
                            tela.post(() -> detalhe.setText(msg == null
                                    ? "Impressão enviada. Saiu o papel? A linha de números "
                                    + "deve caber inteira." : msg));
                        });
                    }));

            subtitulo("Pix na tela (QR, sem maquininha)");
            // The argument is 100 cents, that is R$ 1,00.
            acoes.addView(botao("Pix na tela R$ 1,00", 0xFF1D4ED8, v -> pixNaTela(100)));

            acoes.addView(botao("Ver registro (log)", 0xFF334155, v -> verRegistro()));

            // The shop name field is saved only by "Salvar e voltar". Leaving by any other path
            // keeps the old name.
            EditText loja = new EditText(this);
            loja.setHint("Nome da loja no comprovante");
            loja.setText(cfg.loja());
            loja.setMinHeight(dp(56));
            acoes.addView(loja);
            acoes.addView(botao("Salvar e voltar", 0xFF0F6E51, v -> {
                cfg.loja(loja.getText().toString());
                fecharConfiguracao();
            }));
            rodape.setText("v0.4.2-piloto · PinPad Bluetooth LIGADO");
        });
    }

    /** Lista todos os aparelhos pareados, para quando o PinPad não aparece na lista filtrada. */
    private void escolherOutroPinpad() {
        // Joins the PinPad and printer lists so a device the filter missed can still be picked.
        // Each entry shows its first element and, in parentheses, its second.
        List<String[]> todos = new ArrayList<>(cfg.pareados(true));
        todos.addAll(cfg.pareados(false));
        String[] nomes = new String[todos.size()];
        for (int i = 0; i < nomes.length; i++) nomes[i] = todos.get(i)[0] + "  (" + todos.get(i)[1] + ")";
        // With nothing paired, the detail text explains this and no dialog opens.
        if (nomes.length == 0) {
            detalhe.setText("Nenhum aparelho pareado. Pareie a maquininha no Bluetooth do Android primeiro.");
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("Qual é a maquininha?")
                .setItems(nomes, (dlg, qual) -> {
                    cfg.pinpad(todos.get(qual)[0]);
                    Registro.anotar("PinPad escolhido (lista completa): " + todos.get(qual)[0]);
                    abrirConfiguracao();
                })
                .setNegativeButton("Voltar", null)
                .show();
    }

    /** Teste pela maquininha, fora da fila da Central: usa um R$ 1,00 simples e
     *  oferece o estorno logo em seguida. */
    private void testeRapido(String tipo) {
        // Runs a R$ 1,00 payment directly on the current gateway, outside the Central queue. It
        // then shows a result screen with refund and reprint for that same transaction.
        if (exigirPermissoes()) return;
        String nome = "credito".equals(tipo) ? "Crédito" : "pix".equals(tipo) ? "Pix" : "Débito";
        new AlertDialog.Builder(this)
                .setTitle(nome + " de R$ 1,00?")
                .setMessage(gateway.simulador()
                        ? "SIMULADOR: nada é cobrado."
                        : "Cobrança REAL de R$ 1,00 na conta PagBank do estabelecimento. Depois dá para estornar aqui mesmo.")
                .setPositiveButton("Cobrar", (d, w) -> extra.execute(() -> {
                    // ocupado pauses laco during the payment, so it doesn't start a Central task
                    // on the same device.
                    ocupado = true;
                    try {
                        // The reference is "T" plus the last eight digits of the current time in
                        // ms, so a time ending in 12345678 gives "T12345678". It repeats about
                        // every 100 000 s (27.8 h).
                        String ref = "T" + (System.currentTimeMillis() % 100000000L);
                        Registro.anotar("Teste rápido " + nome + " R$ 1,00 (ref " + ref + ")");
                        mostrar("Teste · " + nome, reais.format(1.00), "Siga as instruções da maquininha.", null);
                        Gateway.Resultado r = gateway.pagar(tipo, 100, ref,
                                msg -> mostrar("Teste · " + nome, reais.format(1.00), msg, null));
                        String imp = null;
                        if (r.aprovado && cfg.impressora() != null) {
                            // Only the two Bluetooth gateways give receipt text. With any other
                            // gateway cupom stays null and nothing is printed.
                            String cupom = gateway instanceof PinpadBtGateway
                                    ? ((PinpadBtGateway) gateway).ultimoComprovante()
                                    : gateway instanceof SimuladorPinpadBt
                                            ? ((SimuladorPinpadBt) gateway).ultimoComprovante() : null;
                            if (cupom != null) imp = ImpressoraBt.imprimir(cfg, cupom);
                        }
                        // configurando is set before ocupado is cleared in finally. laco therefore
                        // stays paused, and the result screen is not replaced by the idle screen.
                        configurando = true;
                        String impresso = imp;
                        tela.post(() -> {
                            ultimaTela = "";
                            titulo.setText(r.aprovado ? "Teste aprovado" : "Teste não aprovado");
                            grande.setText(reais.format(1.00));
                            detalhe.setText((r.aprovado
                                    ? "NSU " + nz(r.nsu) + " · Autorização " + nz(r.autorizacao)
                                    + (r.bandeira != null ? " · " + r.bandeira : "") : nz(r.motivo))
                                    + (impresso != null ? "\nComprovante: " + impresso : ""));
                            acoes.removeAllViews();
                            if (r.aprovado) {
                                acoes.addView(botao("Estornar este teste", 0xFFB45309, v -> extra.execute(() -> {
                                    // Refunds by the transaction code and id returned by this test
                                    // payment, not by the Central's last payment.
                                    Gateway.Resultado e = gateway.estornar(r.codigoTransacao, r.idTransacao);
                                    tela.post(() -> detalhe.setText(e.aprovado
                                            ? "Estorno feito. O valor volta para o cartão/conta do cliente."
                                            : "Estorno não feito: " + nz(e.motivo)));
                                })));
                            }
                            if (r.aprovado)
                                acoes.addView(botao("Reimprimir via do cliente", 0xFF334155, v -> extra.execute(() -> {
                                    String msg = gateway.reimprimirCliente();
                                    tela.post(() -> detalhe.setText(msg == null
                                            ? "Reimpressão enviada." : msg));
                                })));
                            acoes.addView(botao("Voltar à configuração", 0xFF0F6E51,
                                    v -> abrirConfiguracao()));
                        });
                    } finally {
                        ocupado = false;
                    }
                }))
                .setNegativeButton("Voltar", null)
                .show();
    }

    /** Pix na tela: QR para o cliente ler com o app do banco. */
    private void pixNaTela(long cents) {
        // Pauses laco, asks the Central for a Pix charge with a QR matrix, shows it and polls its
        // status every 2 s for up to 10 minutes. The reference uses "P" with the same eight-digit
        // time suffix as the quick test.
        configurando = true;
        String ref = "P" + (System.currentTimeMillis() % 100000000L);
        mostrar("Pix na tela", reais.format(cents / 100.0), "Gerando o QR…", null);
        extra.execute(() -> {
            try {
                // Creation, QR drawing and polling all run on extra. Any exception from them,
                // including a missing id or qr field, ends in the error screen below.
                JSONObject pix = central.pixCriar(cents, "Venda no ValraTix POS", ref);
                String id = pix.getString("id");
                boolean simulado = pix.optBoolean("simulado", false);
                Registro.anotar("Pix na tela " + reais.format(cents / 100.0)
                        + (simulado ? " (DEMONSTRAÇÃO)" : "") + " id " + id);
                // 260 dp is the target width. The bitmap bitmapQr returns can differ slightly,
                // because modules are kept to whole pixels.
                Bitmap qr = bitmapQr(pix.getJSONArray("qr"), dp(260));
                String copiaECola = pix.optString("copia_e_cola", "");
                tela.post(() -> {
                    ultimaTela = "";
                    titulo.setText(simulado ? "Pix · DEMONSTRAÇÃO (não cobra)" : "Pague com Pix");
                    grande.setText(reais.format(cents / 100.0));
                    detalhe.setText("Aponte a câmera do app do banco para o QR. A confirmação chega sozinha.");
                    acoes.removeAllViews();
                    ImageView img = new ImageView(this);
                    img.setImageBitmap(qr);
                    img.setAdjustViewBounds(true);
                    acoes.addView(img);
                    acoes.addView(botao("Copiar \"Pix copia e cola\"", 0xFF334155, v -> {
                        ClipboardManager cm = (ClipboardManager)
                                getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setPrimaryClip(ClipData.newPlainText("Pix", copiaECola));
                        detalhe.setText("Copiado. Envie para o cliente pagar pelo celular.");
                    }));
                    acoes.addView(botao("Cancelar e voltar", 0xFF64748B, v -> {
                        // Clearing pixAberto stops the polling loop at its next check, since it
                        // continues only while pixAberto still holds this id.
                        pixAberto = null;
                        abrirConfiguracao();
                    }));
                });
                // Monitora até pagar (10 min) ou cancelar
                pixAberto = id;
                // pixAberto is set after the screen is posted, and a newer Pix replacing this id
                // also stops this loop. The deadline of 600 000 ms is 10 min, which with 2 s
                // sleeps gives about 300 status checks.
                long prazo = System.currentTimeMillis() + 600_000L;
                while (id.equals(pixAberto) && System.currentTimeMillis() < prazo) {
                    Thread.sleep(2000);
                    String status = central.pixConsultar(id).optString("status");
                    // "aprovada" prints a Pix receipt if a printer is chosen and shows the
                    // approved screen. "pendente" and "criada" keep polling. Any other status,
                    // including the empty string when the field is missing, ends with "not paid".
                    if ("aprovada".equals(status)) {
                        pixAberto = null;
                        // The paid-at time comes from the device clock at the moment the approval
                        // is seen, not from the Central's reply.
                        String pagoEm = new SimpleDateFormat("dd/MM/yyyy HH:mm",
                                new Locale("pt", "BR")).format(new Date());
                        String imp = cfg.impressora() != null
                                ? ImpressoraBt.imprimir(cfg, Comprovante.reciboPix(cfg.loja(), cents, id, simulado, pagoEm))
                                : "sem impressora escolhida";
                        Registro.anotar("Pix aprovado " + id + " · recibo: " + (imp == null ? "impresso" : imp));
                        tela.post(() -> {
                            titulo.setText(simulado ? "Pix aprovado (demonstração)" : "Pix aprovado");
                            grande.setText(reais.format(cents / 100.0));
                            detalhe.setText(imp == null ? "Recibo impresso." : "Recibo: " + imp);
                            acoes.removeAllViews();
                            acoes.addView(botao("Voltar à configuração", 0xFF0F6E51, v -> abrirConfiguracao()));
                        });
                        break;
                    }
                    if (!"pendente".equals(status) && !"criada".equals(status)) {
                        pixAberto = null;
                        tela.post(() -> {
                            detalhe.setText("O Pix não foi pago (" + status + "). Gere outro.");
                            acoes.removeAllViews();
                            acoes.addView(botao("Voltar", 0xFF0F6E51, v -> abrirConfiguracao()));
                        });
                        break;
                    }
                }
            } catch (Exception e) {
                Registro.anotar("Pix na tela: " + e.getMessage());
                tela.post(() -> {
                    detalhe.setText("Não deu para gerar o Pix: " + e.getMessage());
                    acoes.removeAllViews();
                    acoes.addView(botao("Voltar", 0xFF0F6E51, v -> abrirConfiguracao()));
                });
            }
        });
    }

    /** Desenha a matriz QR ("1" = módulo preto) em um bitmap com margem de 4. */
    private static Bitmap bitmapQr(JSONArray matriz, int tamanho) throws JSONException {
        // n is the number of rows, and each row string is read as n columns. The module size is
        // the target size divided by n plus 8 quiet-zone modules, at least 1 pixel. For example, n
        // = 25 and tamanho = 520 give mod = 520 / 33 = 15 and a 495 px square, with the code drawn
        // from (60, 60).
        int n = matriz.length();
        int mod = Math.max(1, tamanho / (n + 8));
        int dim = (n + 8) * mod;
        // RGB_565 uses 2 bytes per pixel, enough for black and white.
        Bitmap bmp = Bitmap.createBitmap(dim, dim, Bitmap.Config.RGB_565);
        bmp.eraseColor(Color.WHITE);
        for (int y = 0; y < n; y++) {
            String linha = matriz.getString(y);
            for (int x = 0; x < n; x++) {
                // Only the character '1' paints a module. Any other character stays white.
                if (linha.charAt(x) != '1') continue;
                for (int dy = 0; dy < mod; dy++)
                    for (int dx = 0; dx < mod; dx++)
                        bmp.setPixel((x + 4) * mod + dx, (y + 4) * mod + dy, Color.BLACK);
            }
        }
        return bmp;
    }

    private void verRegistro() {
        // Shows the whole log as selectable 13 sp text. Voltar restores the 16 sp size shared with
        // other screens, and clearing calls this method again to redraw the empty log.
        configurando = true;
        tela.post(() -> {
            ultimaTela = "";
            titulo.setText("Registro do teste");
            grande.setText("");
            detalhe.setText(Registro.tudo());
            detalhe.setTextIsSelectable(true);
            detalhe.setTextSize(13);
            acoes.removeAllViews();
            acoes.addView(botao("Enviar registro", 0xFF0F6E51, v -> {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, "Registro ValraTix POS 0.4.2-piloto");
                i.putExtra(Intent.EXTRA_TEXT, Registro.tudo());
                startActivity(Intent.createChooser(i, "Enviar registro"));
            }));
            acoes.addView(botao("Limpar registro", 0xFF64748B, v -> {
                Registro.limpar();
                verRegistro();
            }));
            acoes.addView(botao("Voltar", 0xFF334155, v -> {
                detalhe.setTextSize(16);
                abrirConfiguracao();
            }));
        });
    }

    /**
     * Section heading inside acoes. It is removed along with the buttons whenever a screen clears
     * acoes.
     */
    private void subtitulo(String s) {
        TextView t = new TextView(this);
        t.setText(s);
        t.setTextSize(15);
        t.setTypeface(Typeface.DEFAULT_BOLD);
        t.setTextColor(0xFF334155);
        t.setPadding(0, dp(14), 0, dp(2));
        acoes.addView(t);
    }

    private void fecharConfiguracao() {
        // Leaving setup with no choice saves the plain simulator, so laco won't send the user back
        // to setup.
        if (cfg.modo() == null) cfg.modo("simulador");
        Gateway novo = escolherGateway();
        // The new gateway is compared with the old one by nome(), and central.esquecer is called
        // only when the name differs.
        boolean mesmoNome = novo.nome().equals(gateway.nome());
        gateway = novo;
        if (!mesmoNome) central.esquecer(); // maquininha diferente: esquece o registro na Central
        // The reset key forces the next mostrar from laco to redraw, and clearing configurando
        // lets laco resume.
        ultimaTela = "";
        configurando = false;
    }
}
