/*
 * Tests Central against a CentralSubstituta created fresh for each test. Before Central is
 * constructed, each test stores the server's address in the valratix_pos_central preferences. The
 * tests then take a terminal through registration, linking by a six-digit code, permission to
 * sell, fetching tasks with proxima, and posting results. The server side is driven from the test
 * through vincular, liberar and cobrar, and read back through tarefa, so assertions cover both
 * what Central returns and what the server stored. Server refusals surface as Central.Erro
 * carrying an HTTP-style status.
 */
package br.com.valratix.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.com.valratix.substitutos.CentralSubstituta;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CentralTest {

    /**
     * Robolectric's application context. Its shared preferences hold the server address that
     * Central is pointed at.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private CentralSubstituta servidor;
    private Central central;

    @Before
    public void ligar() throws Exception {
        servidor = new CentralSubstituta(0);
        // apontar runs before the Central is built, so the address is already stored at that
        // point. commit writes synchronously, unlike apply.
        apontar();
        central = new Central(app);
    }

    @After
    public void desligar() {
        // Stops whichever server the test ended with, including the replacement that the token
        // test starts.
        servidor.parar();
    }

    private void apontar() {
        app.getSharedPreferences("valratix_pos_central", Context.MODE_PRIVATE).edit()
                .putString("endereco", servidor.endereco()).commit();
    }

    /**
     * Builds an approved result whose transaction id is "ID-" plus the code. The void test expects
     * that id back as id_transacao.
     */
    private static Gateway.Resultado aprovado(String codigo) {
        Gateway.Resultado r = new Gateway.Resultado();
        r.aprovado = true;
        r.status = "aprovado";
        r.nsu = "123456789";
        r.codigoTransacao = codigo;
        r.idTransacao = "ID-" + codigo;
        return r;
    }

    @Test
    public void registraPareiaComOCodigoERecebeACobranca() throws Exception {
        // Registering leaves the terminal unlinked and gives it a six-digit code to be typed in
        // when linking.
        central.registrar("Leitor Bluetooth PagBank PAX", "PAX-0001", false);
        JSONObject estado = central.estado();
        assertFalse(estado.getJSONObject("terminal").getBoolean("vinculado"));
        String codigo = estado.getString("codigo");
        assertTrue(codigo.matches("\\d{6}"));

        // Typed in the panel as the screen shows it, "123 456".
        servidor.vincular(codigo.substring(0, 3) + " " + codigo.substring(3), "Padaria Pão Quente");
        // Once the terminal is linked, the state shows the store name and no longer carries the
        // code.
        estado = central.estado();
        assertTrue(estado.getJSONObject("terminal").getBoolean("vinculado"));
        assertEquals("Padaria Pão Quente", estado.getJSONObject("terminal").getString("lojista"));
        assertFalse(estado.has("codigo"));

        // Until liberar allows the terminal to sell, proxima fails with status 503.
        assertEquals(503, assertThrows(Central.Erro.class, central::proxima).status);
        servidor.liberar(central.terminalId(), true);
        // The terminal is allowed to sell but nothing is queued, so the answer has no tarefa key.
        assertFalse(central.proxima().has("tarefa"));

        // A charge of 1050 cents, credit, with reference PED-12, comes back field for field in the
        // next task.
        String id = servidor.cobrar(central.terminalId(), 1050, "credito", "Pedido 12", "PED-12");
        JSONObject tarefa = central.proxima().getJSONObject("tarefa");
        assertEquals(id, tarefa.getString("id"));
        assertEquals("cobranca", tarefa.getString("tipo"));
        assertEquals(1050, tarefa.getInt("valor_centavos"));
        assertEquals("credito", tarefa.getString("tipo_pagamento"));
        assertEquals("PED-12", tarefa.getString("referencia"));

        // The last argument false is stored as simulador false in the recorded result.
        central.resultado(id, aprovado("TX1"), false);
        JSONObject registrada = servidor.tarefa(id);
        assertEquals("concluida", registrada.getString("estado"));
        assertEquals("TX1", registrada.getJSONObject("resultado").getString("codigo_transacao"));
        assertFalse(registrada.getJSONObject("resultado").getBoolean("simulador"));
    }

    @Test
    public void estornoDoUltimoPagamentoAprovadoVoltaComoTarefa() throws Exception {
        // Registered, linked to a store and allowed to sell.
        central.registrar("Leitor Bluetooth PagBank PAX", "PAX-0001", false);
        servidor.vincular(central.estado().getString("codigo"), "Padaria");
        servidor.liberar(central.terminalId(), true);
        String primeira = servidor.cobrar(central.terminalId(), 2000, "debito", "A", "A");
        central.proxima();
        central.resultado(primeira, aprovado("TX1"), false);
        String recusada = servidor.cobrar(central.terminalId(), 3000, "credito", "B", "B");
        central.proxima();
        // A refused charge sits between the approved payment and the void request. estornarUltima
        // passes over it and targets the approved payment of 2000.
        central.resultado(recusada, Gateway.Resultado.recusado("Saldo insuficiente"), false);

        // The void request is itself queued as a task, and proxima hands it to the terminal with
        // the original payment's amount, code and id.
        central.estornarUltima();
        JSONObject estorno = central.proxima().getJSONObject("tarefa");
        assertEquals("estorno", estorno.getString("tipo"));
        assertEquals(2000, estorno.getInt("valor_centavos"));
        assertEquals("TX1", estorno.getString("codigo_transacao"));
        assertEquals("ID-TX1", estorno.getString("id_transacao"));
        central.estorno(estorno.getString("id"), aprovado("TX1"));
        assertEquals("concluida", servidor.tarefa(estorno.getString("id")).getString("estado"));

        // Asking again to void the same payment is refused with status 409 and a message.
        Central.Erro outra = assertThrows(Central.Erro.class, central::estornarUltima);
        assertEquals(409, outra.status);
        assertEquals("O estorno deste pagamento já foi pedido", outra.getMessage());
    }

    @Test
    public void tokenQueACentralNaoConheceFazRegistrarDeNovo() throws Exception {
        central.registrar("Simulador", "SIM-1", true);
        // The fresh server has no record of the token the old server issued.
        servidor.parar();
        servidor = new CentralSubstituta(0);
        apontar();

        // A 401 from estado clears both the stored token and the terminal id, leaving Central
        // unregistered.
        assertEquals(401, assertThrows(Central.Erro.class, central::estado).status);
        assertNull(central.token());
        assertNull(central.terminalId());
    }
}
