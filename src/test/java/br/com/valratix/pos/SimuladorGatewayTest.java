/*
 * Exercises SimuladorGateway without Android. A pix sale is approved with a SIM-prefixed NSU and
 * two simulator messages, a void succeeds only for a transaction this instance issued, and an
 * amount whose cents end in 13 is declined.
 */
package br.com.valratix.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SimuladorGatewayTest {

    private final SimuladorGateway gw = new SimuladorGateway();

    @Test
    public void aprovaEEstornaSoOQueEmitiu() {
        List<String> msgs = new ArrayList<>();
        Gateway.Resultado r = gw.pagar("pix", 1000, "PED-1", msgs::add);

        assertTrue(r.aprovado);
        assertEquals("PIX", r.bandeira);
        assertTrue(r.nsu.matches("SIM\\d{9}"));
        assertEquals(List.of("SIMULADOR · mostrando QR Code fictício", "SIMULADOR · autorizando…"), msgs);
        assertTrue(gw.estornar(r.codigoTransacao, r.idTransacao).aprovado);
        // A code this instance never issued, with no id, is declined.
        Gateway.Resultado e = gw.estornar("123456", null);
        assertFalse(e.aprovado);
        assertEquals("SIMULADOR: transação desconhecida", e.motivo);
    }

    @Test
    public void valorTerminadoEm13ERecusado() {
        // 2013 cents is R$ 20,13, and the reason quotes the ",13".
        Gateway.Resultado r = gw.pagar("debito", 2013, "PED-2", m -> { });

        assertFalse(r.aprovado);
        assertEquals("recusado", r.status);
        assertTrue(r.motivo.contains(",13"));
    }
}
