package br.com.valratix.pos;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

/**
 * Registro persistido das operações com a maquininha — sobrevive a reinício do
 * app, para diagnóstico depois do fato.
 *
 * Além das últimas linhas, guarda em memória as linhas ainda não entregues
 * ({@link #retirar}), que podem ser repostas com {@link #devolver}.
 */
final class Registro {

    /**
     * This caps the history kept in memory and in preferences. The undelivered buffer has its own
     * cap of 200.
     */
    private static final int MAX = 300;

    private static SharedPreferences prefs;
    private static final Deque<String> linhas = new ArrayDeque<>();
    /**
     * Linhas ainda não entregues por {@link #retirar}; {@link #devolver} repõe
     * as que voltarem. Guarda no máximo 200, descartando as mais antigas.
     */
    private static final Deque<String> pendentes = new ArrayDeque<>();
    private static final SimpleDateFormat HORA =
            new SimpleDateFormat("dd/MM HH:mm:ss", new Locale("pt", "BR"));

    /** Carrega as linhas gravadas na execução anterior. */
    static synchronized void iniciar(Context ctx) {
        // Later calls are ignored. Saved lines are appended after any already in memory, so lines
        // logged before this call stay first.
        if (prefs != null) return;
        prefs = ctx.getApplicationContext()
                .getSharedPreferences("valratix_pos_registro", Context.MODE_PRIVATE);
        String antigas = prefs.getString("linhas", "");
        // An empty saved value would split into one blank line, hence the check.
        if (!antigas.isEmpty()) for (String l : antigas.split("\n")) linhas.addLast(l);
    }

    static synchronized void anotar(String msg) {
        // Newlines become spaces because storage joins lines with "\n" and splits on load. A null
        // msg is logged as "null".
        String linha = HORA.format(new Date()) + "  " + String.valueOf(msg).replace('\n', ' ');
        linhas.addLast(linha);
        while (linhas.size() > MAX) linhas.removeFirst();
        pendentes.addLast(linha);
        while (pendentes.size() > 200) pendentes.removeFirst();
        // Before iniciar there are no prefs, so lines stay in memory only.
        if (prefs != null) prefs.edit().putString("linhas", String.join("\n", linhas)).apply();
    }

    /** Todas as linhas, da mais antiga à mais recente. */
    static synchronized String tudo() {
        if (linhas.isEmpty()) return "(registro vazio)";
        StringBuilder sb = new StringBuilder();
        for (String l : linhas) sb.append(l).append('\n');
        return sb.toString();
    }

    /**
     * Tira do buffer pendente até {@code max} linhas (mais antigas primeiro).
     */
    static synchronized List<String> retirar(int max) {
        List<String> out = new ArrayList<>();
        while (!pendentes.isEmpty() && out.size() < max) out.add(pendentes.removeFirst());
        return out;
    }

    /** Devolve ao início do buffer pendente as linhas retiradas. */
    static synchronized void devolver(List<String> l) {
        // Walking backwards keeps the original order at the front. For example, returning [a,b] to
        // [c] gives [a,b,c]. Overflow is trimmed from the end, dropping the newest lines.
        for (int i = l.size() - 1; i >= 0; i--) pendentes.addFirst(l.get(i));
        while (pendentes.size() > 200) pendentes.removeLast();
    }

    /** Apaga o registro (só manutenção). */
    static synchronized void limpar() {
        // Only the history is cleared; undelivered lines in the pending buffer remain.
        linhas.clear();
        if (prefs != null) prefs.edit().remove("linhas").apply();
    }
}
