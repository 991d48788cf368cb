/*
 * Checks the text of the card sale receipt and of the Pix receipt. Every line must fit 32 columns
 * of printable ASCII, accents are dropped, values are right-aligned and titles centred. Each test
 * builds the input, renders it once and asserts on substrings.
 */
package br.com.valratix.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComprovanteTest {

    /** Every line fits the 58 mm paper and holds only what the printer has. */
    static void cabeNaBobina(String texto) {
        // split drops trailing empty strings, so the blank feed lines at the end are never
        // checked; an empty line would pass both rules anyway.
        for (String l : texto.split("\n")) {
            assertTrue("passa de 32 colunas: " + l, l.length() <= 32);
            assertTrue("não é ASCII: " + l, l.matches("[\\x20-\\x7E]*"));
        }
    }

    @Test
    public void comprovanteDeVendaEmTrintaEDuasColunasSemAcentos() {
        ConfigPinpad cfg = new ConfigPinpad(RuntimeEnvironment.getApplication());
        cfg.loja("Padaria São João — Praça Central");
        Gateway.Resultado r = new Gateway.Resultado();
        r.aprovado = true;
        r.nsu = "000123456789";
        r.autorizacao = "A1B2C3";
        r.bandeira = "ELO";
        r.codigoTransacao = "TRANSACAO-MUITO-LONGA-0123456789-XYZ";

        String t = Comprovante.texto(cfg, "credito", 123456, r, false);

        cabeNaBobina(t);
        // The dash has no ASCII form and vanishes, while both spaces around it stay, giving 31
        // columns.
        assertTrue(t.contains("Padaria Sao Joao  Praca Central"));
        assertTrue(t.contains("\n         VIA DO CLIENTE\n"));
        // 123456 cents shows as R$ 1.234,56: the label is 5 wide, then 16 spaces, then the 11-wide
        // value, for 32 in all.
        assertTrue(t.contains("\nValor" + " ".repeat(16) + "R$ 1.234,56\n"));
        assertTrue(t.contains("\nForma" + " ".repeat(20) + "Credito\n"));
        // Too long for one line: label alone, value cut on the next line.
        assertTrue(t.contains("\nTransacao\nTRANSACAO-MUITO-LONGA-0123456789\n"));
        assertFalse(t.contains("SIMULACAO"));
        assertTrue(t.endsWith("\n\n\n\n"));
    }

    @Test
    public void reciboPixSimuladoAvisaQueNaoVale() {
        String t = Comprovante.reciboPix("Café", 100, "PIX7", true, "01/02/2026 10:30");

        cabeNaBobina(t);
        // Cafe is 4 wide, so (32 - 4) / 2 = 14 spaces centre it.
        assertTrue(t.startsWith(" ".repeat(14) + "Cafe\n"));
        assertTrue(t.contains("SIMULACAO - NAO VALE"));
        assertTrue(t.contains("NADA FOI COBRADO"));
        assertTrue(t.contains("\nPago em" + " ".repeat(9) + "01/02/2026 10:30\n"));
        assertEquals(32, Comprovante.linha('-').length());
    }
}
