/*
 * Talks JSON over HTTP to the Central on behalf of this terminal. registrar stores the terminal id
 * and token that come back, and every later call through chamar sends that token as a bearer
 * header. The address, id and token share one private preferences file, so they survive restarts,
 * and esquecer clears the id and token. A 2xx response parses into a JSONObject; any other status
 * becomes an Erro that carries the status and the server's message.
 */
package br.com.valratix.pos;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cliente da ValraTix Central: JSON por HTTP. O endereço da Central é o ajuste "endereco" das
 * preferências "valratix_pos_central"; o token e o id do terminal ficam guardados ali também.
 */
final class Central {

    /** Resposta HTTP de erro da Central; status 503 = terminal ainda não liberado para vender. */
    static final class Erro extends IOException {
        /**
         * The HTTP status, kept so callers can tell one failure status from another.
         */
        final int status;

        Erro(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    private static final String ENDERECO_PADRAO = "https://central.valratix.com.br";

    private final SharedPreferences prefs;

    /**
     * Uses the application context, so the instance does not hold on to an activity.
     */
    Central(Context ctx) {
        prefs = ctx.getApplicationContext()
                .getSharedPreferences("valratix_pos_central", Context.MODE_PRIVATE);
    }

    String terminalId() {
        return prefs.getString("terminal", null);
    }

    String token() {
        return prefs.getString("token", null);
    }

    /** Registra este terminal e guarda o id e o token que a Central devolve. */
    void registrar(String modelo, String serial, boolean simulador) throws IOException, JSONException {
        // On a first run, with no token stored, this request carries no Authorization header.
        JSONObject r = chamar("POST", "/terminais", new JSONObject().put("modelo", modelo)
                .put("serial", serial).put("simulador", simulador));
        // getString throws JSONException if the id or token is missing, and then nothing is saved.
        prefs.edit().putString("terminal", r.getString("id"))
                .putString("token", r.getString("token")).apply();
    }

    /** {terminal: {id, vinculado, lojista}, codigo}: o código de pareamento enquanto não vinculado. */
    JSONObject estado() throws IOException, JSONException {
        return chamar("GET", "/terminal", null);
    }

    /** {tarefa: {...}} com a próxima cobrança ou estorno da fila, ou {} sem nada. */
    JSONObject proxima() throws IOException, JSONException {
        return chamar("GET", "/terminal/proxima", null);
    }

    void resultado(String id, Gateway.Resultado r, boolean simulador) throws IOException, JSONException {
        // The path carries the task id; the body is the gateway result plus the simulador flag.
        chamar("POST", "/terminal/resultado/" + id, json(r).put("simulador", simulador));
    }

    void estorno(String id, Gateway.Resultado r) throws IOException, JSONException {
        chamar("POST", "/terminal/estorno/" + id, json(r));
    }

    /** Pede à Central o estorno do último pagamento aprovado; ele volta como tarefa "estorno". */
    void estornarUltima() throws IOException, JSONException {
        chamar("POST", "/terminal/estornar-ultima", new JSONObject());
    }

    void diagnostico(List<String> linhas) throws IOException, JSONException {
        chamar("POST", "/terminal/diagnostico", new JSONObject().put("linhas", new JSONArray(linhas)));
    }

    /** {id, simulado, qr: linhas de "0"/"1", copia_e_cola}. */
    JSONObject pixCriar(long centavos, String descricao, String referencia)
            throws IOException, JSONException {
        return chamar("POST", "/terminal/pix", new JSONObject().put("valor_centavos", centavos)
                .put("descricao", descricao).put("referencia", referencia));
    }

    /** {status}: "criada", "aprovada"… */
    JSONObject pixConsultar(String id) throws IOException, JSONException {
        return chamar("GET", "/terminal/pix/" + id, null);
    }

    /** Esquece o registro; o próximo laço registra de novo. */
    void esquecer() {
        prefs.edit().remove("terminal").remove("token").apply();
    }

    /**
     * Null string fields of the result are left out, because JSONObject.put with a null value
     * removes the key.
     */
    private static JSONObject json(Gateway.Resultado r) throws JSONException {
        return new JSONObject().put("aprovado", r.aprovado).put("status", r.status)
                .put("motivo", r.motivo).put("nsu", r.nsu).put("autorizacao", r.autorizacao)
                .put("bandeira", r.bandeira).put("codigo_transacao", r.codigoTransacao)
                .put("id_transacao", r.idTransacao);
    }

    private JSONObject chamar(String metodo, String caminho, JSONObject corpo)
            throws IOException, JSONException {
        HttpURLConnection c = (HttpURLConnection)
                new URL(prefs.getString("endereco", ENDERECO_PADRAO) + caminho).openConnection();
        try {
            c.setConnectTimeout(10_000);
            c.setReadTimeout(20_000);
            c.setRequestMethod(metodo);
            // The token is read on every call; after esquecer, or before registrar, no header is
            // sent.
            if (token() != null) c.setRequestProperty("Authorization", "Bearer " + token());
            if (corpo != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream o = c.getOutputStream()) {
                    o.write(corpo.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = c.getResponseCode();
            // For a status of 400 or more the body is on the error stream, and getInputStream
            // would throw there.
            String texto = ler(status < 400 ? c.getInputStream() : c.getErrorStream());
            // Any 2xx counts as success; an empty body, such as a 204's, yields an empty object
            // instead of a parse error.
            if (status / 100 == 2) return texto.isEmpty() ? new JSONObject() : new JSONObject(texto);
            // The Central no longer knows this token: the next pass registers again.
            if (status == 401) esquecer();
            String msg;
            try {
                // The message comes from the erro field when the body is JSON; otherwise a status
                // of 500, for example, gives the message "HTTP 500".
                msg = new JSONObject(texto).getString("erro");
            } catch (JSONException semJson) {
                msg = "HTTP " + status;
            }
            throw new Erro(status, msg);
        } finally {
            // Disconnect runs on every path, including when Erro is thrown.
            c.disconnect();
        }
    }

    private static String ler(InputStream in) throws IOException {
        // getErrorStream can return null, which reads as an empty body.
        if (in == null) return "";
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream i = in) {
            byte[] buf = new byte[4096];
            for (int n; (n = i.read(buf)) > 0; ) b.write(buf, 0, n);
        }
        // The bytes are gathered first and decoded once as UTF-8, so a multibyte character split
        // across reads stays whole.
        return b.toString("UTF-8");
    }
}
