package br.com.valratix.pos;

import java.security.SecureRandom;

/**
 * Gateway simulado: nada e cobrado de verdade. O comprovante impresso e montado por Comprovante.
 */
final class SimuladorPinpadBt implements Gateway {

  /**
   * Digits for the fake NSU and authorization codes come from here.
   */
  private final SecureRandom rnd = new SecureRandom();
  private final ConfigPinpad cfg;
  /**
   * Receipt text of the last approved payment. It stays null until the first approval, and
   * declined or interrupted payments leave the previous value untouched.
   */
  private String ultimo;

  SimuladorPinpadBt(ConfigPinpad cfg) {
    this.cfg = cfg;
  }

  @Override
  public String nome() {
    return "PinPad Bluetooth \u00b7 SIMULADOR";
  }

  @Override
  public String serial() {
    return "PAX-SIMULADO01";
  }

  @Override
  public String modelo() {
    return "Leitor Bluetooth PagBank (simulado)";
  }

  @Override
  public boolean simulador() {
    return true;
  }

  @Override
  public String prontidao() {
    return null; // sempre pronto
  }

  @Override
  public Resultado ativar(String codigo) {
    // Any code is accepted, including null or empty.
    Resultado r = new Resultado();
    r.aprovado = true;
    r.status = "ativada";
    return r;
  }

  /**
   * Builds n random decimal digits, with leading zeros allowed. For example num(6) may give
   * "041937". n <= 0 gives "".
   */
  private String num(int n) {
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < n; i++) s.append(rnd.nextInt(10));
    return s.toString();
  }

  /**
   * Returns false when interrupted and sets the interrupt flag again, so code further up the stack
   * can still see the interruption.
   */
  private boolean esperar(long ms) {
    try {
      Thread.sleep(ms);
      return true;
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }

  @Override
  public Resultado pagar(final String forma, final int valor, String referencia, final Eventos ev) {
    ev.mensagem("SIMULADOR \u00b7 conectando no PinPad PAX-SIMULADO01 por Bluetooth\u2026");
    if (!esperar(800)) return Resultado.recusado("Interrompido");

    // gatilhos para forcar o caminho de recusa sem depender de azar:
    int c = valor % 100;
    // This trigger fails right after the connect wait, before any card or pix prompt is shown.
    if (c == 14)
      return Resultado.recusado(
          "SIMULADOR: n\u00e3o conectou no PinPad (desligado ou fora de alcance) \u2014 valor"
              + " terminado em ,14");

    // Only the exact string "pix" takes this branch. Null, "PIX" and anything else fall to the
    // card path.
    if ("pix".equals(forma)) {
      ev.mensagem("SIMULADOR \u00b7 QR Code do Pix na tela (pinpadless)");
      if (!esperar(2000)) return Resultado.recusado("Interrompido");
    } else {
      ev.mensagem("SIMULADOR \u00b7 INSIRA OU APROXIME O CART\u00c3O");
      if (!esperar(1200)) return Resultado.recusado("Interrompido");
      ev.mensagem("SIMULADOR \u00b7 DIGITE A SENHA");
      if (!esperar(1200)) return Resultado.recusado("Interrompido");
    }

    ev.mensagem("SIMULADOR \u00b7 autorizando\u2026");
    if (!esperar(800)) return Resultado.recusado("Interrompido");

    // This trigger is checked only after the whole prompt sequence, so it runs every step and then
    // declines.
    if (c == 13)
      return Resultado.recusado("SIMULADOR: recusado de prop\u00f3sito (valor terminado em ,13)");

    Resultado r = new Resultado();
    r.aprovado = true;
    r.status = "aprovado";
    // The NSU is "SIM" plus 9 digits, 12 characters in all. The transaction code starts with
    // "SIM" too, and estornar accepts a refund based only on that prefix.
    r.nsu = "SIM" + num(9);
    r.autorizacao = num(6);
    r.bandeira = "pix".equals(forma) ? "PIX" : "MASTERCARD";
    r.codigoTransacao = "SIM" + num(12);
    r.idTransacao = "SIM" + num(16);

    // The receipt is built only for approvals, and it is the text that reimprimirCliente reprints.
    ultimo = Comprovante.texto(cfg, forma, valor, r, true);
    return r;
  }

  @Override
  public Resultado estornar(String codigoTransacao, String idTransacao) {
    // The wait result is ignored. An interrupted refund still answers, with the interrupt flag
    // left set.
    esperar(1000);
    Resultado r = new Resultado();
    // Any transaction code starting with "SIM" is refunded, whether or not this instance issued it
    // and however often. Null or another prefix is refused.
    r.aprovado = codigoTransacao != null && codigoTransacao.startsWith("SIM");
    r.status = r.aprovado ? "estornado" : "recusado";
    r.motivo = r.aprovado ? null : "SIMULADOR: transa\u00e7\u00e3o desconhecida";
    return r;
  }

  @Override
  public String reimprimirCliente() {
    // This is the reply when no payment has been approved since this instance was created.
    if (ultimo == null) return "Nenhum pagamento nesta sess\u00e3o.";
    // If the text lacks "VIA DO CLIENTE", it is printed without the second-copy mark.
    return ImpressoraBt.imprimir(
        cfg, ultimo.replace("VIA DO CLIENTE", "VIA DO CLIENTE (2a via)"));
  }

  /**
   * Returns null until the first approved payment.
   */
  String ultimoComprovante() {
    return ultimo;
  }
}
