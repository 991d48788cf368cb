/*
 * Charges card and Pix payments through a Bluetooth PinPad, using one PlugPag instance that every
 * gateway object shares, while prontidao reports what still blocks a sale. ativar, pagar and
 * estornar each check permissions through semPermissoes and open the Bluetooth connection before
 * they call the library. A nonzero connection code becomes operator text via falhaConexao, and a
 * library result becomes a Resultado via converter. pagar keeps the approved customer receipt in
 * ultimoComprovante and remembers each transaction's payment form in cfg, so estornar can later
 * choose the Pix or card void. Most steps are logged with Registro.anotar.
 */
package br.com.valratix.pos;

import android.content.Context;

import br.com.obnelia.pagseguro.plugpag.PlugPag;
import br.com.obnelia.pagseguro.plugpag.PlugPagActivationData;
import br.com.obnelia.pagseguro.plugpag.PlugPagDevice;
import br.com.obnelia.pagseguro.plugpag.PlugPagInitializationResult;
import br.com.obnelia.pagseguro.plugpag.PlugPagPaymentData;
import br.com.obnelia.pagseguro.plugpag.PlugPagTransactionResult;
import br.com.obnelia.pagseguro.plugpag.PlugPagVoidData;

import java.util.Locale;

/**
 * PagBank via PinPad pareado no Bluetooth do tablet: o app conecta no PinPad
 * escolhido e cobra pela biblioteca br.com.obnelia.pagseguro.plugpag.
 *
 * PinPads cujo nome começa com "PRO-" ou "W-" imprimem o comprovante na
 * própria bobina; nos demais, o comprovante do cliente fica guardado para a
 * "2ª via" pela impressora Bluetooth.
 *
 * Estornar usa voidPayment (cartão) ou voidQRCodePayment (Pix) com o código e
 * o id da transação.
 */
final class PinpadBtGateway implements Gateway {

    // Uma única instância do PlugPag, compartilhada por todo o app.
    private static PlugPag unico;

    /**
     * Per-instance settings: the chosen PinPad name, permissions, the saved activation flag and
     * the transaction-type memory that estornar reads back.
     */
    private final ConfigPinpad cfg;
    /** Texto do comprovante do último pagamento aprovado — a "2ª via do cliente". */
    private String ultimoComprovante;

    /**
     * Only the first instance creates the shared PlugPag, from the application context, so no
     * Activity is held. Later constructions keep that instance and only store their own cfg. The
     * class lock stops two threads from each creating one.
     */
    PinpadBtGateway(Context ctx, ConfigPinpad cfg) {
        this.cfg = cfg;
        synchronized (PinpadBtGateway.class) {
            if (unico == null) unico = new PlugPag(ctx.getApplicationContext());
        }
    }

    /** A instância única do PlugPag. */
    static PlugPag plugPag() {
        // Null until the first PinpadBtGateway has been constructed.
        return unico;
    }

    @Override
    public String nome() {
        // Appends the chosen PinPad name in parentheses when one is set.
        return "PinPad Bluetooth PagBank"
                + (cfg.pinpad() != null ? " (" + cfg.pinpad() + ")" : "");
    }

    @Override
    public String serial() {
        String p = cfg.pinpad();
        // Falls back to a fixed label when no PinPad has been chosen.
        return p != null ? p : "BT-SEM-PINPAD";
    }

    @Override
    public String modelo() {
        // Keeps only the part of the PinPad name before its first hyphen, so "PRO-123" gives
        // "Leitor Bluetooth PagBank PRO".
        return "Leitor Bluetooth PagBank"
                + (cfg.pinpad() != null ? " " + cfg.pinpad().replaceAll("-.*", "") : "");
    }

    /**
     * Returns null when ready, otherwise the first blocking problem, checked in this order:
     * Bluetooth, permissions, PinPad chosen, then activation.
     */
    @Override
    public String prontidao() {
        String bt = cfg.problemaBluetooth();
        if (bt != null) return bt;
        if (!cfg.temPermissoesPagBank()) {
            return "Faltam permissões que o PagBank exige (localização, telefone, áudio). "
                    + "Toque em Liberar permissões.";
        }
        if (cfg.pinpad() == null) {
            return "Escolha o PinPad pareado (Configurar maquininha).";
        }
        try {
            // The locally saved activation flag is checked first, so the library is queried only
            // when that flag is false. An exception from the query is reported as the library
            // being unavailable.
            if (cfg.ativado() || unico.isAuthenticated()) return null;
            return "Ative a maquininha com o código da conta PagBank do "
                    + "estabelecimento (ou entre na conta PagBank).";
        } catch (Exception e) {
            return "Biblioteca PagBank indisponível: " + e.getMessage();
        }
    }

    @Override
    public Resultado ativar(String codigo) {
        Resultado r = new Resultado();
        // Strips every non-digit, so "12.34-5" becomes "12345". Null becomes empty and, like any
        // code under four digits, is rejected before permissions or Bluetooth are touched.
        String c = codigo == null ? "" : codigo.replaceAll("\\D", "");
        if (c.length() < 4) {
            r.aprovado = false;
            r.status = "erro";
            r.motivo = "Digite o código de ativação (só números).";
            return r;
        }
        Resultado semPerm = semPermissoes();
        if (semPerm != null) return semPerm;
        try {
            // A ativação precisa da conexão com o PinPad aberta.
            int init = unico.initBTConnection(new PlugPagDevice(cfg.pinpad()));
            Registro.anotar("Ativação: conexão com " + cfg.pinpad() + " → código " + init);
            // A nonzero connection code ends activation here, before the library's activation
            // call.
            if (init != 0) return Resultado.recusado(falhaConexao(init, "Ativação"));

            PlugPagInitializationResult ativ =
                    unico.initializeAndActivatePinpad(new PlugPagActivationData(c));
            // Result 0 is approval. Otherwise the reason is the library's error message, or a
            // default, followed by its error code in parentheses.
            r.aprovado = ativ.getResult() == 0;
            r.status = r.aprovado ? "aprovado" : "recusado";
            r.motivo = r.aprovado ? "Maquininha ativada na conta PagBank."
                    : (ativ.getErrorMessage() != null ? ativ.getErrorMessage() : "Ativação recusada")
                    + (ativ.getErrorCode() != null ? " (" + ativ.getErrorCode() + ")" : "");
            // Saved on both outcomes, so a refused activation clears an earlier saved activation,
            // and prontidao then depends on the library alone.
            cfg.marcarAtivado(r.aprovado);
            Registro.anotar("Ativação: " + (r.aprovado ? "OK" : "recusada — " + r.motivo));
            return r;
        } catch (Exception e) {
            Registro.anotar("Ativação: erro " + e.getClass().getSimpleName() + " " + e.getMessage());
            return Resultado.recusado("Erro na ativação: " + e.getMessage()
                    + ". Tente \"Entrar na conta PagBank\".");
        }
    }

    /**
     * Permissões que o PagBank exige antes do uso. Se faltar algo, devolve o
     * aviso já pronto (e loga no registro); senão null.
     */
    private Resultado semPermissoes() {
        // Returns null when permissions are complete, which callers treat as "go on". Otherwise it
        // logs the missing permission names without the "android.permission." prefix and returns a
        // ready refusal.
        if (cfg.temPermissoesPagBank()) return null;
        Registro.anotar("Permissões PagBank faltando: " + String.join(", ", cfg.permissoesFaltando())
                .replace("android.permission.", ""));
        return Resultado.recusado("Faltam permissões que o PagBank exige (localização, "
                + "telefone, áudio). Toque em Liberar permissões.");
    }

    /**
     * Tradução amigável para quem opera, conforme o código da biblioteca.
     */
    private String falhaConexao(int codigo, String contexto) {
        // Only -3000 and -3001 get specific messages, and only -3000 is logged here. Every other
        // code is shown together with the PinPad name, so the operator can check that device.
        if (codigo == -3000) {
            Registro.anotar(contexto + ": -3000 (permissões PagBank faltando)");
            return "Faltam permissões que o PagBank exige (localização, telefone, áudio). "
                    + "Toque em Liberar permissões.";
        }
        if (codigo == -3001) {
            return "O PagBank não funciona neste aparelho: ele está com acesso de "
                    + "administrador (\"root\"). Use outro tablet ou celular. (código -3001)";
        }
        return "Não conectou na maquininha " + cfg.pinpad()
                + " (código " + codigo + "). Confira se está ligada e perto do tablet.";
    }

    /**
     * Maps the payment form to the library's type code. Any form other than voucher, pix or
     * credito, including debit, falls to the default code.
     */
    private static int tipo(String forma) {
        switch (forma) {
            case "voucher":
                return 3;
            case "pix":
                return 5;
            case "credito":
                return 1;
            default:
                return 2;
        }
    }

    @Override
    public Resultado pagar(String forma, int valorCentavos, String referencia, Eventos eventos) {
        // Permissions are checked before any connection, so a missing permission never reaches the
        // PinPad.
        Resultado semPerm = semPermissoes();
        if (semPerm != null) return semPerm;
        try {
            // Reconecta antes de cada venda; o Pix usa o device mPOS
            // (PlugPagDevice(true)), o cartão usa o PinPad escolhido.
            int init = unico.initBTConnection("pix".equals(forma)
                    ? new PlugPagDevice(true) : new PlugPagDevice(cfg.pinpad()));
            // A connection failure returns before the event listener is set or a payment is
            // started.
            if (init != 0) return Resultado.recusado(falhaConexao(init, "Pagamento"));

            // Replaces any earlier listener on the shared instance. While the payment runs, custom
            // messages that are not blank are trimmed and passed on to the caller's Eventos.
            unico.setEventListener(data -> {
                String msg = data.getCustomMessage();
                if (msg != null && !msg.trim().isEmpty()) eventos.mensagem(msg.trim());
                return 0;
            });

            // Keeps only letters and digits, then the last nine of them: "VND-77-001234" becomes
            // "VND77001234" and then "D77001234".
            String ref = referencia.replaceAll("[^A-Za-z0-9]", "");
            if (ref.length() > 9) ref = ref.substring(ref.length() - 9);
            // One installment. The PinPad prints the receipt only when it prints on its own roll
            // and the sale is not Pix.
            Resultado r = converter(unico.doPayment(new PlugPagPaymentData(
                    tipo(forma), valorCentavos, 1, 1, ref,
                    imprimeNaMaquininha() && !"pix".equals(forma))));
            // Formats cents as reais, so 1505 is logged as "R$ 15,05".
            Registro.anotar("Pagamento " + forma + " R$ " + valorCentavos / 100 + ","
                    + String.format("%02d", valorCentavos % 100) + " → "
                    + (r.aprovado ? "APROVADO NSU " + r.nsu + " aut "
                    + r.autorizacao + " " + r.bandeira : "não aprovado: " + r.motivo));
            // Only approvals replace the stored receipt and the type memory, so a refused sale
            // leaves the previous receipt available for reprint.
            if (r.aprovado) {
                ultimoComprovante = Comprovante.texto(cfg, forma, valorCentavos, r, false);
                cfg.lembrarTipo(r.codigoTransacao, forma); // p/ o estorno saber Pix x cartão
            }
            return r;
        } catch (Exception e) {
            Registro.anotar("Pagamento: erro " + e.getClass().getSimpleName() + " " + e.getMessage());
            return Resultado.recusado("Erro no PinPad Bluetooth: " + e.getMessage());
        }
    }

    @Override
    public Resultado estornar(String codigoTransacao, String idTransacao) {
        Resultado semPerm = semPermissoes();
        if (semPerm != null) return semPerm;
        try {
            // Pix → voidQRCodePayment (device mPOS); cartão → voidPayment.
            boolean pix = "pix".equals(cfg.tipoDe(codigoTransacao));
            int init = unico.initBTConnection(pix ? new PlugPagDevice(true)
                    : new PlugPagDevice(cfg.pinpad()));
            if (init != 0) return Resultado.recusado(falhaConexao(init, "Estorno"));
            // The void's messages have no screen: the last sale's listener must not redraw its own.
            unico.setEventListener(data -> 0);

            // The PinPad prints the receipt only for printing models and card voids, the same rule
            // pagar uses.
            PlugPagVoidData v = new PlugPagVoidData(codigoTransacao, idTransacao,
                    imprimeNaMaquininha() && !pix);
            Resultado r = converter(pix ? unico.voidQRCodePayment(v) : unico.voidPayment(v));
            Registro.anotar("Estorno " + (pix ? "Pix" : "cartão") + " " + codigoTransacao
                    + " → " + (r.aprovado ? "OK" : "não feito: " + r.motivo));
            return r;
        } catch (Exception e) {
            return Resultado.recusado("Erro no estorno: " + e.getMessage());
        }
    }

    @Override
    public String reimprimirCliente() {
        // The receipt is held in memory only, so after a new instance or an app restart there is
        // nothing to reprint until the next approval.
        if (ultimoComprovante == null) return "Nenhum pagamento aprovado nesta sessão.";
        // Marks the reprinted text as a second copy and returns whatever the Bluetooth printer
        // call reports.
        return ImpressoraBt.imprimir(cfg,
                ultimoComprovante.replace("VIA DO CLIENTE", "VIA DO CLIENTE (2a via)"));
    }

    /** Texto do comprovante do último pagamento aprovado. */
    String ultimoComprovante() {
        return ultimoComprovante;
    }

    /** PinPads cujo nome começa com "PRO-" ou "W-" imprimem na própria bobina. */
    boolean imprimeNaMaquininha() {
        // Trims and upper-cases with the root locale, so " pro-12 " counts as a printing model.
        // With no PinPad chosen, the empty string matches neither prefix.
        String p = cfg.pinpad() == null ? "" : cfg.pinpad().trim().toUpperCase(Locale.ROOT);
        return p.startsWith("PRO-") || p.startsWith("W-");
    }

    private static Resultado converter(PlugPagTransactionResult t) {
        Resultado r = new Resultado();
        // Result 0 means approved. NSU, authorization, brand, transaction code and id are copied
        // even on refusal.
        r.aprovado = t.getResult() == 0;
        r.status = r.aprovado ? "aprovado" : "recusado";
        r.nsu = t.getHostNsu();
        r.autorizacao = t.getAutoCode();
        r.bandeira = t.getCardBrand();
        r.codigoTransacao = t.getTransactionCode();
        r.idTransacao = t.getTransactionId();
        // On refusal the reason is the library message, or a default when that message is empty,
        // followed by the error code in parentheses when one is present.
        r.motivo = r.aprovado ? null
                : (!t.getMessage().isEmpty() ? t.getMessage() : "Não aprovado")
                + (!t.getErrorCode().isEmpty() ? " (" + t.getErrorCode() + ")" : "");
        return r;
    }

    @Override
    public boolean simulador() {
        // Always false, since this gateway drives real hardware.
        return false;
    }
}
