package br.com.valratix.inicio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.startup.InitializationProvider;

import br.com.obnelia.pagseguro.lib.nfc.apdu.ApduCommand;
import br.com.obnelia.pagseguro.plugpag.PlugPagNativeStandIn;
import br.com.valratix.substitutos.SombraAparelhoBt;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.wallet.CustomerWallet;
import stubs.wallet.ShadowWalletIsoDep;

/**
 * The start: runs the app under Robolectric, its host here, as a phone would, with the hosts it
 * talks to stood in (see {@link Situacao}), prints each new screen and takes commands on standard
 * input (see AJUDA). Options: -Dsituacao=celular|pinpad|simulado|smart, -Dnfc=sim (pinpad: NFC on
 * the phone), -Dpinpad=NAME (pinpad: the PinPad's name), -Dporta=N (the Central stand-in's port, 0 = any free one).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SombraAparelhoBt.class, PlugPagNativeStandIn.class, ShadowWalletIsoDep.class}, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inicio {

    // Printed at start and by "ajuda"; keep it in step with the cases in comando.
    static final String AJUDA = String.join("\n",
            "Comandos:",
            "  tocar RÓTULO            toca o botão (do diálogo, se houver um aberto)",
            "  digitar DICA = TEXTO    escreve no campo com essa dica",
            "  escolher ITEM           escolhe um item da lista aberta (número ou texto)",
            "  permitir | negar        responde ao pedido de permissões do Android (em Ajustes: liga todas)",
            "  voltar                  volta ao app depois de outro app (Ajustes, compartilhar)",
            "  vincular [LOJISTA]      painel da Central: vincula o código mostrado na tela",
            "  liberar | bloquear      painel da Central: libera ou bloqueia as vendas deste terminal",
            "  cobrar CENTAVOS [debito|credito|voucher|pix] [DESCRIÇÃO]   caixa: põe uma cobrança na fila",
            "  estornar [TAREFA]       caixa: pede o estorno de uma cobrança (a última, sem TAREFA)",
            "  tarefa [TAREFA]         caixa: mostra a tarefa e o resultado que o app mandou",
            "  pix-pago                banco: o cliente paga o QR Pix da tela",
            "  aproximar               o cliente encosta o celular na tela (Pix por aproximação, -Dnfc=sim)",
            "  cartao-estrangeiro MOEDA   o próximo cartão no PinPad é emitido fora (USD ou EUR)",
            "  diagnostico             painel: as linhas de diagnóstico que o app mandou",
            "  impressora              o que a impressora recebeu",
            "  impressora-pinpad [ARQUIVO]   o que a impressora do PinPad imprimiu (salva a última em PNG)",
            "  esperar N               espera N segundos",
            "  aguardar TEXTO          espera (até 60 s) a tela mostrar esse texto",
            "  png ARQUIVO             salva a tela em PNG",
            "  tela | ajuda | sair");

    // Exit status is 0 only if the session test succeeded; the stack trace of each failure is
    // printed first.
    public static void main(String[] args) {
        Result r = new JUnitCore().run(Inicio.class);
        for (Failure f : r.getFailures()) f.getException().printStackTrace();
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    private Situacao s;
    private Tela tela;
    // Text last printed, so mostrar(false) prints only when the screen changed.
    private String mostrada = "";
    // Id the Central returned for the last cobrar; the default target of estornar and tarefa.
    private String ultimaCobranca;

    @Test
    public void sessao() throws Exception {
        // Situation defaults to "celular" and port to 0.
        s = new Situacao(System.getProperty("situacao", "celular"), Integer.getInteger("porta", 0));
        System.out.println("Central substituta em " + s.central.endereco() + "\n" + AJUDA);
        BlockingQueue<String> linhas = new LinkedBlockingQueue<>();
        // Reading on its own thread lets the main loop keep stepping the screen while readLine
        // blocks.
        Thread leitor = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String l; (l = in.readLine()) != null; ) linhas.put(l);
            } catch (Exception ignorada) {
                // end of input
            }
            // After end of input or a read error, "sair" is queued so the loop ends.
            linhas.add("sair");
        });
        // A daemon thread does not keep the JVM alive while blocked in readLine.
        leitor.setDaemon(true);
        leitor.start();
        // Android creates the manifest's start-up provider (its initializers) before the app's first screen
        Robolectric.setupContentProvider(InitializationProvider.class, "br.com.valratix.pos.androidx-startup");
        // Created only after the start-up provider, as on a device.
        tela = new Tela();
        while (true) {
            // The 50 ms timeout makes the screen advance even without input; null then means no
            // line arrived.
            String l = linhas.poll(50, TimeUnit.MILLISECONDS);
            tela.passo();
            mostrar(false);
            if (l == null || l.isBlank()) continue;
            System.out.println("> " + l);
            if (l.trim().equals("sair")) break;
            try {
                // Splits into the command word and the rest, e.g. "cobrar 1500 pix Café" gives
                // "cobrar" and "1500 pix Café".
                String[] c = l.trim().split("\\s+", 2);
                comando(c[0], c.length > 1 ? c[1] : "");
            } catch (Exception e) {
                System.out.println("! " + e.getMessage());
            }
        }
        tela.fechar();
        s.parar();
    }

    // sempre prints even when the text has not changed, as "tela" needs.
    private void mostrar(boolean sempre) {
        String t = tela.texto();
        if (!sempre && t.equals(mostrada)) return;
        mostrada = t;
        System.out.println("──────── tela ────────\n" + t);
    }

    private void comando(String c, String a) throws Exception {
        switch (c) {
            case "tocar": tela.tocar(a); break;
            case "digitar":
                // "digitar Valor = 12,50" gives hint "Valor" and text "12,50"; without "=" the
                // text is empty.
                String[] p = a.split("\\s*=\\s*", 2);
                tela.digitar(p[0], p.length > 1 ? p[1] : "");
                break;
            case "escolher": tela.escolherItem(a); break;
            case "permitir": tela.permitir(true); break;
            case "negar": tela.permitir(false); break;
            case "voltar": tela.voltar(); break;
            case "vincular":
                // The pairing code is read from the current screen text; the store name defaults
                // to "Loja de Teste".
                System.out.println("Central: " + s.vincular(tela.texto(), a.isEmpty() ? "Loja de Teste" : a) + " vinculado");
                break;
            case "liberar":
            case "bloquear":
                s.central.liberar(s.terminal(), c.equals("liberar"));
                System.out.println("Central: vendas de " + s.terminal() + (c.equals("liberar") ? " liberadas" : " bloqueadas"));
                break;
            case "cobrar":
                // Two trailing spaces pad the input, e.g. "1500 pix" splits into "1500", "pix" and
                // an empty description that falls back to "Pedido".
                String[] v = (a + "  ").split("\\s+", 3);
                ultimaCobranca = s.central.cobrar(s.terminal(), Long.parseLong(v[0]),
                        v[1].isEmpty() ? "debito" : v[1], v[2].trim().isEmpty() ? "Pedido" : v[2].trim(),
                        "PED-" + System.currentTimeMillis() % 100000);
                System.out.println("Central: cobrança " + ultimaCobranca + " na fila");
                break;
            case "estornar":
                System.out.println("Central: estorno " + s.central.estornar(a.isEmpty() ? ultimaCobranca : a) + " na fila");
                break;
            case "tarefa": System.out.println(s.central.tarefa(a.isEmpty() ? ultimaCobranca : a).toString(2)); break;
            case "pix-pago":
                System.out.println("Banco: Pix " + s.pagarPix(tela) + " pago");
                break;
            case "aproximar":
                CustomerWallet celular = new CustomerWallet(null, ApduCommand.AID_PAGBANK.getCode());
                tela.aproximar(celular.asTag(true));
                // Steps the app up to 100 times 50 ms, about 5 s, until the wallet has received a
                // Pix code.
                for (int k = 0; k < 100 && celular.pixCode() == null; k++) tela.rodar(50);
                System.out.println("Celular do cliente: " + (celular.pixCode() == null ? "nada recebido"
                        : "recebeu o Pix " + celular.pixCode()));
                break;
            case "cartao-estrangeiro":
                if (s.pinpad == null) throw new IllegalStateException("Nenhum PinPad (-Dsituacao=pinpad).");
                PlugPagNativeStandIn.cartaoEstrangeiro(a.toUpperCase(Locale.ROOT));
                System.out.println("PinPad: o próximo cartão é emitido fora (" + a.toUpperCase(Locale.ROOT) + ")");
                break;
            case "diagnostico": s.central.diagnostico(s.terminal()).forEach(System.out::println); break;
            case "impressora":
                System.out.println("──────── papel ────────\n" + (s.impressora != null ? s.impressora.impresso()
                        : s.servico != null ? String.join("\n", s.servico.printed) : "(nenhuma impressora)"));
                break;
            case "impressora-pinpad":
                if (s.pinpad == null) throw new IllegalStateException("Nenhum PinPad (-Dsituacao=pinpad).");
                List<byte[]> papel = s.pinpad.impressora().impressos();
                System.out.println("──────── papel do PinPad ────────" + (papel.isEmpty() ? "\n(nada impresso)" : ""));
                for (byte[] png : papel) {
                    // Each entry holds image bytes; they are decoded only to report width and
                    // height.
                    Bitmap b = BitmapFactory.decodeByteArray(png, 0, png.length);
                    System.out.println("<imagem " + b.getWidth() + "x" + b.getHeight() + ">");
                }
                if (!papel.isEmpty() && !a.isEmpty()) {
                    // Only the most recent image is saved, and only when a file name was given.
                    Files.write(new File(a).toPath(), papel.get(papel.size() - 1));
                    System.out.println("Salvo " + new File(a).getAbsolutePath());
                }
                break;
            case "esperar":
            case "aguardar":
                boolean texto = c.equals("aguardar");
                // aguardar allows 60 s; esperar takes seconds, fractions allowed, e.g. "esperar
                // 1.5" gives 1500 ms.
                long fim = System.currentTimeMillis() + (texto ? 60_000 : (long) (Double.parseDouble(a) * 1000));
                // Keeps stepping and printing screen changes; aguardar stops early once its text
                // is on screen.
                while (System.currentTimeMillis() < fim && !(texto && tela.texto().contains(a))) {
                    tela.rodar(50);
                    mostrar(false);
                }
                if (texto && !tela.texto().contains(a)) System.out.println("! \"" + a + "\" não apareceu em 60 s");
                break;
            case "png":
                tela.png(new File(a));
                System.out.println("Salvo " + new File(a).getAbsolutePath());
                break;
            case "tela": mostrar(true); break;
            case "ajuda": System.out.println(AJUDA); break;
            default: System.out.println("? " + c + " (ajuda: lista os comandos)");
        }
    }
}
