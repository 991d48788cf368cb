package br.com.valratix.substitutos;

import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the ValraTix Central, the server the POS app polls (JSON over HTTP on 127.0.0.1).
 * It does the Central's work in memory: registers terminals, gives each unlinked terminal a
 * 6-digit pairing code valid 10 minutes, and keeps per terminal a queue of charges and refunds,
 * their results, diagnostics and Pix charges. Besides the terminal's side (the app's
 * {@code Central}) it has the panel's (link a code to a store, allow or block sales), the till's
 * (queue a charge or the refund of one, read a task) and the bank's (a Pix was paid), both as the
 * public methods below and over HTTP:
 * <pre>
 * terminal (Authorization: Bearer token)     panel / till / bank
 * POST /terminais {modelo, serial, simulador}  POST /painel/vincular {codigo, lojista}
 * GET  /terminal                               POST /painel/liberar {terminal, liberado}
 * GET  /terminal/proxima                       GET  /painel/terminais
 * POST /terminal/resultado/ID                  POST /caixa/cobrar {terminal, valor_centavos,
 * POST /terminal/estorno/ID                         tipo_pagamento, descricao, referencia}
 * POST /terminal/estornar-ultima               POST /caixa/estornar {tarefa}
 * POST /terminal/diagnostico {linhas}          GET  /caixa/tarefa/ID
 * POST /terminal/pix {valor_centavos, ...}     POST /banco/pix-pago/ID
 * GET  /terminal/pix/ID
 * </pre>
 * Errors answer {erro} with 400, 401, 404, 409, or 503 for a terminal not yet allowed to sell.
 */
public final class CentralSubstituta {

    /** A refusal, with the HTTP status it answers. */
    public static final class Falha extends RuntimeException {
        public final int status;

        Falha(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    private static final long VALIDADE_CODIGO = 10 * 60_000L;
    private static final long PRAZO_ESTORNO = 24 * 3600_000L;

    private static final class Terminal {
        String id, token, serial, modelo, lojista, codigo;
        boolean simulador, liberado;
        long codigoAte;
        final List<Tarefa> tarefas = new ArrayList<>();
        final List<String> diagnostico = new ArrayList<>();
    }

    private static final class Tarefa {
        Terminal terminal;
        JSONObject dados;
        String estado = "pendente";
        JSONObject resultado;
        long concluidaEm;
        Tarefa estorno;
        Tarefa cobranca;
    }

    private final HttpServer servidor;
    private final SecureRandom rnd = new SecureRandom();
    /** The Pix key of the account the Central receives on. */
    private final String chavePix = UUID.randomUUID().toString();
    private final Map<String, Terminal> terminais = new LinkedHashMap<>();
    private final Map<String, Tarefa> tarefas = new HashMap<>();
    private final Map<String, JSONObject> pix = new HashMap<>();
    private int seq;

    /** Starts serving on 127.0.0.1 at this port (0: any free port). */
    public CentralSubstituta(int porta) throws IOException {
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        servidor.createContext("/", this::atender);
        servidor.start();
    }

    /** e.g. "http://127.0.0.1:8080": the app's Central address setting. */
    public String endereco() {
        return "http://127.0.0.1:" + servidor.getAddress().getPort();
    }

    public void parar() {
        servidor.stop(0);
    }

    // ---- panel

    /** Links the terminal showing this pairing code to the store; returns the terminal id. */
    public synchronized String vincular(String codigo, String lojista) {
        String c = codigo.replaceAll("\\D", "");
        if (lojista == null || lojista.trim().isEmpty()) throw new Falha(400, "Informe o lojista");
        for (Terminal t : terminais.values()) {
            if (c.equals(t.codigo) && System.currentTimeMillis() < t.codigoAte) {
                t.lojista = lojista.trim();
                t.codigo = null;
                return t.id;
            }
        }
        throw new Falha(404, "Código de pareamento inválido ou vencido");
    }

    /** Allows or blocks the terminal's sales through the system (blocked until allowed). */
    public synchronized void liberar(String terminal, boolean liberado) {
        terminal(terminal).liberado = liberado;
    }

    /** Each terminal: id, serial, modelo, simulador, vinculado, lojista, liberado, codigo. */
    public synchronized JSONArray terminais() throws JSONException {
        JSONArray a = new JSONArray();
        for (Terminal t : terminais.values())
            a.put(resumo(t).put("serial", t.serial).put("modelo", t.modelo)
                    .put("simulador", t.simulador).put("liberado", t.liberado).put("codigo", t.codigo));
        return a;
    }

    /** Diagnostic lines the terminal sent, oldest first. */
    public synchronized List<String> diagnostico(String terminal) {
        return new ArrayList<>(terminal(terminal).diagnostico);
    }

    // ---- till

    /** Queues a charge ("debito", "credito", "voucher" or "pix") for the terminal; returns its id. */
    public synchronized String cobrar(String terminal, long valorCentavos, String tipoPagamento,
                                      String descricao, String referencia) throws JSONException {
        Terminal t = terminal(terminal);
        if (t.lojista == null) throw new Falha(409, "Terminal ainda não vinculado");
        if (valorCentavos <= 0) throw new Falha(400, "Valor inválido");
        if (!List.of("debito", "credito", "voucher", "pix").contains(tipoPagamento))
            throw new Falha(400, "Tipo de pagamento inválido: " + tipoPagamento);
        return enfileirar(t, new JSONObject().put("tipo", "cobranca")
                .put("valor_centavos", valorCentavos).put("tipo_pagamento", tipoPagamento)
                .put("descricao", descricao).put("referencia", referencia)).dados.getString("id");
    }

    /** Queues the refund of an approved charge; returns the refund task's id. */
    public synchronized String estornar(String cobranca) throws JSONException {
        return pedirEstorno(tarefa(cobranca, null)).dados.getString("id");
    }

    /** The task as the terminal got it, with estado, resultado and estorno (refund task id). */
    public synchronized JSONObject tarefa(String id) throws JSONException {
        Tarefa t = tarefa(id, null);
        return new JSONObject(t.dados.toString()).put("estado", t.estado).put("resultado", t.resultado)
                .put("estorno", t.estorno == null ? null : t.estorno.dados.getString("id"));
    }

    // ---- bank

    /** The bank says this Pix was paid. */
    public synchronized void pagarPix(String id) throws JSONException {
        JSONObject p = pix.get(id);
        if (p == null) throw new Falha(404, "Pix desconhecido");
        if (!"criada".equals(p.getString("status"))) throw new Falha(409, "Pix já " + p.getString("status"));
        p.put("status", "aprovada");
    }

    // ---- terminal

    private JSONObject registrar(JSONObject in) throws JSONException {
        String serial = in.getString("serial");
        Terminal t = null;
        for (Terminal x : terminais.values()) if (x.serial.equals(serial)) t = x;
        if (t == null) {
            t = new Terminal();
            t.id = String.format(Locale.ROOT, "TERM-%04d", terminais.size() + 1);
            t.serial = serial;
            terminais.put(t.id, t);
        }
        t.modelo = in.optString("modelo");
        t.simulador = in.optBoolean("simulador");
        t.token = new java.math.BigInteger(130, rnd).toString(32);
        return new JSONObject().put("id", t.id).put("token", t.token);
    }

    private JSONObject estado(Terminal t) throws JSONException {
        JSONObject r = new JSONObject().put("terminal", resumo(t));
        if (t.lojista == null) {
            if (t.codigo == null || System.currentTimeMillis() >= t.codigoAte) novoCodigo(t);
            r.put("codigo", t.codigo);
        }
        return r;
    }

    private void novoCodigo(Terminal t) {
        String c;
        do {
            c = String.format(Locale.ROOT, "%06d", rnd.nextInt(1_000_000));
        } while (emUso(c));
        t.codigo = c;
        t.codigoAte = System.currentTimeMillis() + VALIDADE_CODIGO;
    }

    private boolean emUso(String codigo) {
        for (Terminal t : terminais.values())
            if (codigo.equals(t.codigo) && System.currentTimeMillis() < t.codigoAte) return true;
        return false;
    }

    /** The oldest pending task, handed once (a charge must never run twice). */
    private JSONObject proxima(Terminal t) throws JSONException {
        exigirVendaLiberada(t);
        for (Tarefa x : t.tarefas) {
            if ("pendente".equals(x.estado)) {
                x.estado = "enviada";
                return new JSONObject().put("tarefa", x.dados);
            }
        }
        return new JSONObject();
    }

    private void concluir(Terminal t, String id, String tipo, JSONObject resultado) throws JSONException {
        Tarefa x = tarefa(id, t);
        if (!tipo.equals(x.dados.getString("tipo"))) throw new Falha(409, "A tarefa " + id + " não é " + tipo);
        x.resultado = resultado;
        x.estado = "concluida";
        x.concluidaEm = System.currentTimeMillis();
        // A refused refund frees the charge for another refund.
        if (x.cobranca != null && !resultado.optBoolean("aprovado")) x.cobranca.estorno = null;
    }

    private JSONObject estornarUltima(Terminal t) throws JSONException {
        exigirVendaLiberada(t);
        for (int i = t.tarefas.size() - 1; i >= 0; i--) {
            Tarefa x = t.tarefas.get(i);
            if (aprovada(x) && System.currentTimeMillis() - x.concluidaEm < PRAZO_ESTORNO)
                return new JSONObject().put("tarefa", pedirEstorno(x).dados);
        }
        throw new Falha(404, "Nenhum pagamento aprovado nas últimas 24 h");
    }

    private Tarefa pedirEstorno(Tarefa c) throws JSONException {
        if (!aprovada(c)) throw new Falha(409, "A cobrança não foi aprovada");
        if (c.estorno != null) throw new Falha(409, "O estorno deste pagamento já foi pedido");
        JSONObject r = c.resultado;
        c.estorno = enfileirar(c.terminal, new JSONObject().put("tipo", "estorno")
                .put("valor_centavos", c.dados.getLong("valor_centavos"))
                .put("tipo_pagamento", c.dados.getString("tipo_pagamento"))
                .put("codigo_transacao", r.optString("codigo_transacao"))
                .put("id_transacao", r.optString("id_transacao"))
                .put("cobranca", c.dados.getString("id")));
        c.estorno.cobranca = c;
        return c.estorno;
    }

    private static boolean aprovada(Tarefa x) throws JSONException {
        return "cobranca".equals(x.dados.getString("tipo")) && x.resultado != null
                && x.resultado.optBoolean("aprovado");
    }

    private JSONObject pixCriar(Terminal t, JSONObject in) throws JSONException {
        exigirVendaLiberada(t);
        long centavos = in.getLong("valor_centavos");
        if (centavos <= 0) throw new Falha(400, "Valor inválido");
        String id = "PIX" + (++seq);
        String copia = copiaECola(t.lojista, centavos, id);
        JSONArray qr = new JSONArray();
        try {
            ByteMatrix m = Encoder.encode(copia, ErrorCorrectionLevel.M).getMatrix();
            for (int y = 0; y < m.getHeight(); y++) {
                StringBuilder linha = new StringBuilder();
                for (int x = 0; x < m.getWidth(); x++) linha.append(m.get(x, y) == 1 ? '1' : '0');
                qr.put(linha.toString());
            }
        } catch (WriterException e) {
            throw new Falha(500, e.getMessage());
        }
        JSONObject p = new JSONObject().put("id", id).put("terminal", t.id).put("status", "criada")
                .put("valor_centavos", centavos).put("descricao", in.optString("descricao"))
                .put("referencia", in.optString("referencia"));
        pix.put(id, p);
        return new JSONObject().put("id", id).put("simulado", t.simulador).put("qr", qr)
                .put("copia_e_cola", copia).put("status", "criada");
    }

    private JSONObject pixConsultar(Terminal t, String id) throws JSONException {
        JSONObject p = pix.get(id);
        if (p == null || !t.id.equals(p.getString("terminal"))) throw new Falha(404, "Pix desconhecido");
        return new JSONObject().put("id", id).put("status", p.getString("status"));
    }

    /** The Pix "copy and paste" code: the BR Code payload (EMV fields) ending in its CRC-16. */
    private String copiaECola(String lojista, long centavos, String txid) {
        String nome = Normalizer.normalize(lojista, Normalizer.Form.NFD).replaceAll("[^A-Za-z0-9 ]", "")
                .toUpperCase(Locale.ROOT);
        String p = campo("00", "01") + campo("26", campo("00", "br.gov.bcb.pix") + campo("01", chavePix))
                + campo("52", "0000") + campo("53", "986")
                + campo("54", String.format(Locale.ROOT, "%d.%02d", centavos / 100, centavos % 100))
                + campo("58", "BR") + campo("59", nome.substring(0, Math.min(25, nome.length())))
                + campo("60", "SAO PAULO") + campo("62", campo("05", txid)) + "6304";
        int crc = 0xFFFF;
        for (byte b : p.getBytes(StandardCharsets.UTF_8)) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return p + String.format("%04X", crc & 0xFFFF);
    }

    private static String campo(String id, String valor) {
        return id + String.format(Locale.ROOT, "%02d", valor.length()) + valor;
    }

    // ---- shared

    private Tarefa enfileirar(Terminal t, JSONObject dados) throws JSONException {
        Tarefa x = new Tarefa();
        x.terminal = t;
        x.dados = dados.put("id", "TAR" + (++seq));
        t.tarefas.add(x);
        tarefas.put(dados.getString("id"), x);
        return x;
    }

    /** 503 while the terminal is not allowed to sell through the system. */
    private static void exigirVendaLiberada(Terminal t) {
        if (t.lojista == null) throw new Falha(409, "Terminal ainda não vinculado");
        if (!t.liberado) throw new Falha(503, "Vendas pelo sistema ainda não liberadas para este terminal");
    }

    private static JSONObject resumo(Terminal t) throws JSONException {
        return new JSONObject().put("id", t.id).put("vinculado", t.lojista != null).put("lojista", t.lojista);
    }

    private Terminal terminal(String id) {
        Terminal t = terminais.get(id);
        if (t == null) throw new Falha(404, "Terminal desconhecido: " + id);
        return t;
    }

    /** The task; with a terminal, only one of its own. */
    private Tarefa tarefa(String id, Terminal dono) {
        Tarefa x = tarefas.get(id);
        if (x == null || (dono != null && x.terminal != dono)) throw new Falha(404, "Tarefa desconhecida: " + id);
        return x;
    }

    private Terminal porToken(String auth) {
        if (auth != null)
            for (Terminal t : terminais.values())
                if (auth.equals("Bearer " + t.token)) return t;
        throw new Falha(401, "Terminal não registrado");
    }

    private synchronized JSONObject rota(String metodo, String caminho, String auth, JSONObject in)
            throws JSONException {
        String[] s = caminho.split("/", 4);
        String id = s.length > 3 ? s[3] : null;
        String r = metodo + " /" + s[1] + (s.length > 2 ? "/" + s[2] : "");
        switch (r) {
            case "POST /terminais": return registrar(in);
            case "POST /painel/vincular":
                return new JSONObject().put("terminal", vincular(in.getString("codigo"), in.optString("lojista")));
            case "POST /painel/liberar":
                liberar(in.getString("terminal"), in.getBoolean("liberado"));
                return new JSONObject();
            case "GET /painel/terminais": return new JSONObject().put("terminais", terminais());
            case "POST /caixa/cobrar":
                return new JSONObject().put("id", cobrar(in.getString("terminal"), in.getLong("valor_centavos"),
                        in.optString("tipo_pagamento", "debito"), in.optString("descricao"), in.optString("referencia")));
            case "POST /caixa/estornar": return new JSONObject().put("id", estornar(in.getString("tarefa")));
            case "GET /caixa/tarefa": return tarefa(id);
            case "POST /banco/pix-pago":
                pagarPix(id);
                return new JSONObject();
            default:
        }
        Terminal t = porToken(auth);
        switch (r) {
            case "GET /terminal": return estado(t);
            case "GET /terminal/proxima": return proxima(t);
            case "POST /terminal/resultado":
                concluir(t, id, "cobranca", in);
                return new JSONObject();
            case "POST /terminal/estorno":
                concluir(t, id, "estorno", in);
                return new JSONObject();
            case "POST /terminal/estornar-ultima": return estornarUltima(t);
            case "POST /terminal/diagnostico":
                JSONArray l = in.getJSONArray("linhas");
                for (int i = 0; i < l.length(); i++) t.diagnostico.add(l.getString(i));
                return new JSONObject();
            case "POST /terminal/pix": return pixCriar(t, in);
            case "GET /terminal/pix": return pixConsultar(t, id);
            default: throw new Falha(404, "Caminho desconhecido: " + r);
        }
    }

    private void atender(HttpExchange x) throws IOException {
        int status = 200;
        String resposta;
        try {
            String corpo = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            resposta = rota(x.getRequestMethod(), x.getRequestURI().getPath(),
                    x.getRequestHeaders().getFirst("Authorization"),
                    corpo.isBlank() ? new JSONObject() : new JSONObject(corpo)).toString();
        } catch (Falha f) {
            status = f.status;
            resposta = "{\"erro\":" + JSONObject.quote(f.getMessage()) + "}";
        } catch (JSONException | RuntimeException e) {
            status = 400;
            resposta = "{\"erro\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] b = resposta.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(status, b.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(b);
        }
    }

    /** Runs alone until stopped, on the port given as argument or as -Dporta (default 8080). */
    public static void main(String[] args) throws IOException {
        CentralSubstituta c = new CentralSubstituta(args.length > 0 ? Integer.parseInt(args[0])
                : Integer.getInteger("porta", 8080));
        System.out.println("ValraTix Central stand-in at " + c.endereco());
    }
}
