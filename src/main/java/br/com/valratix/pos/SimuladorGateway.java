/*
 * Fake gateway for testing the PDV without hardware. pagar sleeps to imitate a sale, reports
 * progress through Eventos and approves with random receipt numbers unless the cents end in 13.
 * Every transaction code it issues starts with "SIM", and estornar accepts only such codes.
 */
package br.com.valratix.pos;

import android.os.Build;

import java.security.SecureRandom;

/**
 * "Maquininha" falsa para testar o PDV em celular, sem hardware. Simula o tempo
 * de uma venda e aprova na maioria (o centavo 13 força recusa, para testar).
 */
final class SimuladorGateway implements Gateway {

    /**
     * Source of random digits for the fake NSU, authorization code and transaction ids.
     */
    private final SecureRandom rnd = new SecureRandom();

    @Override public String nome() {
        return "Simulador (sem maquininha)";
    }

    @Override public boolean simulador() {
        return true;
    }

    @Override public String serial() {
        // Strips the model name to letters and digits and upper-cases it, so "Ab 1-x" gives
        // "SIM-AB1X".
        return "SIM-" + Build.MODEL.replaceAll("[^A-Za-z0-9]", "").toUpperCase();
    }

    @Override public String modelo() {
        return "Simulador em " + Build.MANUFACTURER + " " + Build.MODEL;
    }

    @Override public String prontidao() {
        return null; // sempre pronto
    }

    @Override public Resultado ativar(String codigo) {
        // Always approved, whatever code is given, and no reason is set.
        Resultado r = new Resultado();
        r.aprovado = true;
        r.status = "ativada";
        return r;
    }

    /**
     * Returns n random decimal digits as text, so leading zeros are kept.
     */
    private String num(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(rnd.nextInt(10));
        return sb.toString();
    }

    @Override
    public Resultado pagar(String forma, int valorCentavos, String referencia, Eventos eventos) {
        try {
            // Simula o cliente interagindo com a maquininha (como o PinPad faz).
            String msg = "pix".equals(forma) ? "mostrando QR Code fictício"
                    : "aproxime ou insira o cartão (fictício)";
            eventos.mensagem("SIMULADOR · " + msg);
            // About three seconds in all, during which the calling thread is blocked.
            Thread.sleep(1500);
            eventos.mensagem("SIMULADOR · autorizando…");
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller and reports the sale as refused.
            Thread.currentThread().interrupt();
            return Resultado.recusado("Interrompido");
        }

        // Looks only at the cents, so 1013 and 513 are both refused while 1300 is approved.
        if (valorCentavos % 100 == 13) {
            return Resultado.recusado("SIMULADOR: recusado de propósito "
                    + "(valor terminado em ,13)");
        }
        Resultado r = new Resultado();
        r.aprovado = true;
        r.status = "aprovado";
        r.nsu = "SIM" + num(9);
        r.autorizacao = num(6);
        r.bandeira = "pix".equals(forma) ? "PIX" : "SIMULADO";
        // IDs falsos com prefixo SIM (o estorno do simulador só aceita estes).
        r.codigoTransacao = "SIM" + num(12);
        r.idTransacao = "SIM" + num(16);
        return r;
    }

    @Override
    public Resultado estornar(String codigoTransacao, String idTransacao) {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // Unlike in pagar, an interruption here only restores the flag, and the void still
            // proceeds.
            Thread.currentThread().interrupt();
        }
        Resultado r = new Resultado();
        // Only codes with the "SIM" prefix, as issued by pagar, succeed. Null and any other code
        // are refused.
        r.aprovado = codigoTransacao != null && codigoTransacao.startsWith("SIM");
        r.status = r.aprovado ? "estornado" : "recusado";
        r.motivo = r.aprovado ? null : "SIMULADOR: transação desconhecida";
        return r;
    }

    @Override public String reimprimirCliente() {
        return "Simulador não tem impressora.";
    }
}
