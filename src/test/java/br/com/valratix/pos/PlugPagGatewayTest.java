package br.com.valratix.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.plugpagservice.PaymentServiceInstaller;
import stubs.plugpagservice.PaymentServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class PlugPagGatewayTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by gateway(), so it must run before a test reads printed or adds to allowedApps.
     */
    private PaymentServiceStandIn servico;

    private PlugPagGateway gateway() {
        servico = PaymentServiceInstaller.install(app);
        return new PlugPagGateway(app);
    }

    /**
     * The package goes into allowedApps before ativar, because prontidao reports the missing
     * permission ahead of the missing activation.
     */
    private PlugPagGateway ativado() {
        PlugPagGateway gw = gateway();
        servico.allowedApps.add(app.getPackageName());
        assertTrue(gw.ativar("123456").aprovado);
        return gw;
    }

    @Test
    public void disponivelSoComOServicoInstalado() {
        assertFalse(PlugPagGateway.disponivel(app));
        gateway();
        assertTrue(PlugPagGateway.disponivel(app));
    }

    @Test
    public void prontidaoPedePermissaoDepoisAtivacao() {
        PlugPagGateway gw = gateway();
        assertTrue(gw.prontidao().startsWith("O app não tem permissão"));
        servico.allowedApps.add(app.getPackageName());
        assertTrue(gw.prontidao().startsWith("A maquininha ainda não está ativada"));
        gw.ativar("123456");
        assertNull(gw.prontidao());
    }

    @Test
    public void pagarNoDebitoRepassaAsMensagensDoServico() {
        PlugPagGateway gw = ativado();
        // Synchronized so the callback can append from whichever thread delivers the service's
        // messages.
        List<String> msgs = Collections.synchronizedList(new ArrayList<>());
        Gateway.Resultado r = gw.pagar("debito", 1500, "PED-123-456-789", msgs::add);

        assertTrue(r.aprovado);
        assertEquals("aprovado", r.status);
        assertEquals("MASTERCARD", r.bandeira);
        assertTrue(r.nsu.matches("\\d{6}") && r.autorizacao.matches("\\d{6}"));
        assertEquals(List.of("APROXIME, INSIRA OU PASSE O CARTÃO", "AUTORIZANDO...", "APROVADA"), msgs);
        // 1500 cents comes out on the merchant copy as R$ 15,00.
        assertTrue(servico.printed.get(0).startsWith("VIA ESTABELECIMENTO\nDEBITO MASTERCARD R$ 15,00"));
    }

    @Test
    public void pagamentoRecusadoTrazMotivoECodigo() {
        // A zero amount is declined by the service, and its code PP1031 is appended to motivo in
        // parentheses.
        Gateway.Resultado r = ativado().pagar("debito", 0, "PED-8", m -> { });

        assertFalse(r.aprovado);
        assertEquals("recusado", r.status);
        assertEquals("Dados de pagamento inválidos (PP1031)", r.motivo);
    }

    @Test
    public void estornaSoTransacaoConhecida() {
        PlugPagGateway gw = ativado();
        List<String> msgs = Collections.synchronizedList(new ArrayList<>());
        Gateway.Resultado venda = gw.pagar("credito", 2000, "PED-9", msgs::add);
        // Message count right after the sale; the void below must leave it unchanged.
        int daVenda = msgs.size();

        Gateway.Resultado e = gw.estornar(venda.codigoTransacao, venda.idTransacao);
        assertTrue(e.aprovado);
        assertEquals(venda.idTransacao, e.idTransacao);
        assertEquals(daVenda, msgs.size()); // the void's messages don't reach the sale's screen
        Gateway.Resultado x = gw.estornar("DESCONHECIDA", "1");
        assertFalse(x.aprovado);
        assertEquals("Transação não encontrada (PP1018)", x.motivo);
    }

    @Test
    public void reimprimeAViaDoClienteDaUltimaVenda() {
        PlugPagGateway gw = ativado();
        // Before any sale a message comes back; null means a customer copy was printed.
        assertEquals("Não há comprovante para reimprimir", gw.reimprimirCliente());

        Gateway.Resultado venda = gw.pagar("debito", 1000, "PED-10", m -> { });
        assertNull(gw.reimprimirCliente());
        String via = servico.printed.get(servico.printed.size() - 1);
        assertTrue(via.startsWith("VIA CLIENTE") && via.contains("NSU " + venda.nsu));
    }
}
