/*
 * Drives payments through the PagBank payment service installed on the same device, using a
 * PlugPag wrapper created for each gateway instance. disponivel lets a caller check that the
 * service package exists before constructing a gateway. prontidao then checks service permission
 * and activation. ativar, pagar and estornar call the service directly, map its results through
 * converter and turn any exception into a refusal instead of throwing.
 */
package br.com.valratix.pos;

import android.content.Context;
import android.content.pm.PackageManager;

import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPag;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagActivationData;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagInitializationResult;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPaymentData;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPrintResult;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagTransactionResult;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagVoidData;

/**
 * Maquininha Smart via o serviço de pagamentos do PagBank instalado no mesmo
 * aparelho (pacote br.com.obnelia.pagseguro.plugpagservice).
 *
 * Aqui apenas checamos permissão e ativação, registramos o ouvinte de eventos
 * e disparamos transações (doPayment / voidPayment / reprintCustomerReceipt).
 */
final class PlugPagGateway implements Gateway {

    /** Pacote do serviço de pagamentos do PagBank — deve estar instalado. */
    static final String PACOTE_SERVICO = "br.com.obnelia.pagseguro.plugpagservice";

    private final PlugPag plugPag;

    /** true se o serviço de pagamentos do PagBank está instalado no aparelho. */
    static boolean disponivel(Context ctx) {
        try {
            // Only the lookup's success matters. A missing package throws NameNotFoundException,
            // which is mapped to false.
            ctx.getPackageManager().getPackageInfo(PACOTE_SERVICO, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    PlugPagGateway(Context ctx) {
        // Uses the application context, so the wrapper holds no Activity.
        this.plugPag = new PlugPag(ctx.getApplicationContext());
    }

    @Override
    public String nome() {
        return "Moderninha Smart (PagBank)";
    }

    @Override
    public String serial() {
        // Any exception from the service falls back to a fixed text instead of propagating.
        try { return plugPag.getSerialNumber(); } catch (Exception e) { return "desconhecido"; }
    }

    @Override
    public String modelo() {
        try { return plugPag.getModel(); } catch (Exception e) { return "Smart POS"; }
    }

    @Override
    public String prontidao() {
        // Checa a permissão para usar o serviço e a ativação da maquininha.
        try {
            // Permission is checked before activation. Null means ready; otherwise the text names
            // the first problem found.
            if (!plugPag.checkPermissionPlugPagService()) {
                return "O app não tem permissão para usar o serviço de pagamento do PagBank "
                        + "(app precisa vir da loja PagBank ou de um terminal de desenvolvimento).";
            }
            if (!plugPag.isAuthenticated()) {
                return "A maquininha ainda não está ativada para pagamentos. "
                        + "Use o código de ativação do PagBank.";
            }
            return null;
        } catch (Exception e) {
            return "Serviço de pagamento do PagBank indisponível: " + e.getMessage();
        }
    }

    @Override
    public Resultado ativar(String codigo) {
        try {
            // The code is passed to the service as given, without stripping non-digits.
            PlugPagInitializationResult r = plugPag.initializeAndActivatePinpad(
                    new PlugPagActivationData(codigo));
            Resultado out = new Resultado();
            out.aprovado = r.getResult() == PlugPag.RET_OK;
            // On success the status is "ativada". The reason is the service's error message
            // whatever the result.
            out.status = out.aprovado ? "ativada" : "erro";
            out.motivo = r.getErrorMessage();
            return out;
        } catch (Exception e) {
            return Resultado.recusado(e.getMessage());
        }
    }

    /**
     * Any form other than credito, voucher or pix is sent as debit.
     */
    private static int tipo(String forma) {
        switch (forma) {
            case "credito": return PlugPag.TYPE_CREDITO;
            case "voucher": return PlugPag.TYPE_VOUCHER;
            case "pix":     return PlugPag.TYPE_PIX;
            default:        return PlugPag.TYPE_DEBITO;
        }
    }

    @Override
    public Resultado pagar(String forma, int valorCentavos, String referencia, Eventos eventos) {
        try {
            // Repassa ao PDV as mensagens que o serviço manda durante a venda.
            plugPag.setEventListener(ev -> {
                String cm = ev.getCustomMessage();
                if (cm != null && !cm.trim().isEmpty()) eventos.mensagem(cm.trim());
            });
            // Referência: só letras e dígitos, no máximo os 10 últimos.
            String ref = referencia.replaceAll("[^A-Za-z0-9]", "");
            // Keeps the last ten letters and digits, so "VND-77-001234" becomes "ND77001234".
            if (ref.length() > 10) ref = ref.substring(ref.length() - 10);
            // Paid as a single cash installment, and the device always prints the receipt.
            PlugPagPaymentData data = new PlugPagPaymentData(
                    tipo(forma), valorCentavos, PlugPag.INSTALLMENT_TYPE_A_VISTA, 1, ref, true);
            return converter(plugPag.doPayment(data));
        } catch (Exception e) {
            return Resultado.recusado("Erro no serviço de pagamento: " + e.getMessage());
        }
    }

    @Override
    public Resultado estornar(String codigoTransacao, String idTransacao) {
        try {
            // The void's messages have no screen: the last sale's listener must not redraw its own.
            plugPag.setEventListener(ev -> { });
            // Voids always go through voidPayment with printing on, whatever the original payment
            // form was.
            return converter(plugPag.voidPayment(new PlugPagVoidData(codigoTransacao, idTransacao, true)));
        } catch (Exception e) {
            return Resultado.recusado("Erro no estorno: " + e.getMessage());
        }
    }

    @Override
    public String reimprimirCliente() {
        try {
            PlugPagPrintResult r = plugPag.reprintCustomerReceipt();
            // Null signals a successful reprint. Otherwise the service's message, or the
            // exception's message, is returned as the error text.
            if (r.getResult() == PlugPag.RET_OK) return null;
            return r.getMessage();
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    private static Resultado converter(PlugPagTransactionResult t) {
        Resultado r = new Resultado();
        // The result is boxed and may be null. A null counts as refused instead of throwing on
        // unboxing.
        Integer result = t.getResult();
        r.aprovado = result != null && result == PlugPag.RET_OK;
        r.status = r.aprovado ? "aprovado" : "recusado";
        // Uses the host NSU when present, otherwise the terminal's NSU.
        r.nsu = (t.getHostNsu() != null) ? t.getHostNsu() : t.getNsu();
        r.autorizacao = t.getAutoCode();
        r.bandeira = t.getCardBrand();
        r.codigoTransacao = t.getTransactionCode();
        r.idTransacao = t.getTransactionId();
        // On refusal the reason is the service message, or a default, followed by the error code
        // in parentheses when present.
        r.motivo = r.aprovado ? null
                : ((t.getMessage() != null ? t.getMessage() : "Não aprovado")
                + (t.getErrorCode() != null ? " (" + t.getErrorCode() + ")" : ""));
        return r;
    }

    @Override
    public boolean simulador() {
        return false;
    }
}
