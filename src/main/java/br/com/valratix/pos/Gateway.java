package br.com.valratix.pos;

/**
 * Porta de pagamento do PDV: a maquininha (SDK, PinPad Bluetooth) ou um simulador.
 */
interface Gateway {

    /** Nome mostrado na tela e no rodapé. */
    String nome();

    String serial();

    String modelo();

    /** true quando nada é cobrado de verdade. */
    boolean simulador();

    /** null quando pronta para cobrar; senão o motivo, para mostrar a quem opera. */
    String prontidao();

    Resultado ativar(String codigo);

    /** forma: "debito", "credito", "voucher" ou "pix". Bloqueia até a venda terminar. */
    Resultado pagar(String forma, int valorCentavos, String referencia, Eventos eventos);

    Resultado estornar(String codigoTransacao, String idTransacao);

    /** null quando a via do cliente foi enviada; senão a mensagem para mostrar. */
    String reimprimirCliente();

    /** Mensagens da maquininha durante a venda ("insira o cartão", "autorizando"…). */
    interface Eventos {
        void mensagem(String msg);
    }

    /** Resultado de uma venda, estorno ou ativação. */
    final class Resultado {
        boolean aprovado;
        String status;
        String motivo;
        String nsu;
        String autorizacao;
        String bandeira;
        String codigoTransacao;
        String idTransacao;

        static Resultado recusado(String motivo) {
            Resultado r = new Resultado();
            r.aprovado = false;
            r.status = "recusado";
            r.motivo = motivo;
            return r;
        }
    }
}
