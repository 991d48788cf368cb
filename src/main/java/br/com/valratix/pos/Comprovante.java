/*
 * Builds plain-text receipts for a 32-column printer. cabecalho starts a list of lines with the
 * store, the title and an optional simulation banner; the receipt methods append label/value rows
 * made by par; fim closes the list and joins it with newlines, then adds blank lines to feed the
 * paper.
 */
package br.com.valratix.pos;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Texto dos comprovantes para a impressora térmica de 58 mm: 32 colunas, sem acentos.
 */
final class Comprovante {

    static final int COLUNAS = 32;

    private Comprovante() {
    }

    /** Centraliza em 32 colunas (espaços só à esquerda); corta o que passar. */
    static String centro(String s) {
        if (s.length() >= COLUNAS) return s.substring(0, COLUNAS);
        // The left padding is half the free width, rounded down: a 10-character text gets 11
        // spaces.
        return espacos((COLUNAS - s.length()) / 2) + s;
    }

    /** O texto sem acentos e sem o que a impressora não tem (só ASCII); null vira "". */
    static String semAcentos(String s) {
        if (s == null) return "";
        // NFD splits an accented letter into its base letter plus a mark, so "ã" becomes "a" once
        // the marks are stripped; the second pass drops anything outside space to tilde, but keeps
        // newlines.
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .replaceAll("[^\\x20-\\x7E\\n]", "");
    }

    /** Uma linha inteira do caractere. */
    static String linha(char c) {
        // A new char array is all zeros, so replacing '\0' fills it with c.
        return new String(new char[COLUNAS]).replace('\0', c);
    }

    /**
     * Rótulo à esquerda e valor à direita na mesma linha. Se não couberem, o valor vai para a
     * linha de baixo, alinhado à direita.
     */
    static String par(String esquerda, String direita) {
        // For example, "Valor" (5 characters) and "R$ 1.234,56" (11 characters) leave 16 spaces
        // between them.
        int meio = COLUNAS - esquerda.length() - direita.length();
        if (meio >= 1) return esquerda + espacos(meio) + direita;
        String d = corte(direita);
        // On overflow, each part is cut to 32 columns and the value is right-aligned on its own
        // line.
        return corte(esquerda) + "\n" + espacos(COLUNAS - d.length()) + d;
    }

    /** Comprovante de venda, "VIA DO CLIENTE". */
    static String texto(ConfigPinpad cfg, String forma, int valorCentavos, Gateway.Resultado r,
                        boolean simulado) {
        List<String> l = cabecalho(cfg.loja(), "COMPROVANTE DE VENDA", simulado);
        // Inserted at index 3, right after the title, so it comes above the simulation banner when
        // there is one.
        l.add(3, centro("VIA DO CLIENTE"));
        l.add(par("Data", new SimpleDateFormat("dd/MM/yyyy HH:mm", new Locale("pt", "BR"))
                .format(new Date())));
        // Any form other than credito, pix or voucher, null included, prints as Debito.
        l.add(par("Forma", "credito".equals(forma) ? "Credito" : "pix".equals(forma) ? "Pix"
                : "voucher".equals(forma) ? "Voucher" : "Debito"));
        l.add(par("Valor", reais(valorCentavos)));
        // The brand row is left out when the brand is absent, unlike NSU and the rows below it,
        // which print "-".
        if (r.bandeira != null) l.add(par("Bandeira", semAcentos(r.bandeira)));
        l.add(par("NSU", nz(r.nsu)));
        l.add(par("Autorizacao", nz(r.autorizacao)));
        l.add(par("Transacao", nz(r.codigoTransacao)));
        return fim(l, simulado);
    }

    /** Recibo do Pix pago na tela. */
    static String reciboPix(String loja, long centavos, String id, boolean simulado, String pagoEm) {
        List<String> l = cabecalho(loja, "RECIBO DE PAGAMENTO PIX", simulado);
        l.add(par("Valor", reais(centavos)));
        l.add(par("Pago em", pagoEm));
        l.add(par("Pix", semAcentos(id)));
        return fim(l, simulado);
    }

    private static List<String> cabecalho(String loja, String titulo, boolean simulado) {
        List<String> l = new ArrayList<>();
        l.add(centro(semAcentos(loja)));
        l.add(linha('='));
        l.add(centro(titulo));
        if (simulado) l.add(centro("SIMULACAO - NAO VALE"));
        l.add(linha('-'));
        return l;
    }

    /** Fecha com a linha e o avanço de papel para o corte. */
    private static String fim(List<String> l, boolean simulado) {
        l.add(linha('-'));
        if (simulado) l.add(centro("NADA FOI COBRADO"));
        return String.join("\n", l) + "\n\n\n\n";
    }

    /** 123456 dá "R$ 1.234,56". */
    private static String reais(long centavos) {
        // Divides as a double and formats with pt-BR grouping and a decimal comma.
        return String.format(new Locale("pt", "BR"), "R$ %,.2f", centavos / 100.0);
    }

    private static String nz(String s) {
        return s == null || s.isEmpty() ? "-" : semAcentos(s);
    }

    private static String corte(String s) {
        return s.length() > COLUNAS ? s.substring(0, COLUNAS) : s;
    }

    private static String espacos(int n) {
        return new String(new char[n]).replace('\0', ' ');
    }
}
