package br.com.valratix.substitutos;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;

/**
 * Stands in for the printer of the Bluetooth PinPad ({@link PinpadSubstituto} hands it the print
 * messages: 0x0001, type, length, then tags of 2-byte id, 2-byte length and value).
 * <ul>
 * <li>Print part (0x0B10): part 0 announces the image (its size and CRC32), parts 1.. carry its
 * gzip chunks, each with its own CRC32, the last with "more data" 0. Each part is answered with
 * its status (0 taken, 2 out of order, 3 chunk CRC wrong, 6 not gzip, 7 image size or CRC wrong),
 * its number and size. The whole image is printed when there is paper.</li>
 * <li>Print status (0x0B12): 0 idle, 4 printed, 10 out of paper.</li>
 * </ul>
 * It keeps the images printed.
 */
public final class ImpressoraDoPinpad {

    private static final int IMPRIMIR = 0x0B10, STATUS = 0x0B12;
    private static final int SITUACAO = 0x0BB1, TAMANHO = 0x0BB2, MAIS_DADOS = 0x0BB3, CRC = 0x0BB4,
            PARTE = 0x0BB5, DADOS = 0x0BB7;

    private final List<byte[]> impressos = new ArrayList<>();
    private final ByteArrayOutputStream recebido = new ByteArrayOutputStream();
    private boolean temPapel = true;
    private int ultimaParte = -1;
    private long crcDaImagem;
    private int tamanhoDaImagem;
    private String situacao = "0";

    /** The images printed, in order. */
    public synchronized List<byte[]> impressos() {
        return new ArrayList<>(impressos);
    }

    public synchronized void papel(boolean tem) {
        temPapel = tem;
    }

    synchronized byte[] responder(byte[] m) {
        int tipo = (m[2] & 0xFF) << 8 | (m[3] & 0xFF);
        Map<Integer, byte[]> tags = new HashMap<>();
        for (int i = 6; i + 4 <= m.length; ) {
            int tam = (m[i + 2] & 0xFF) << 8 | (m[i + 3] & 0xFF);
            tags.put((m[i] & 0xFF) << 8 | (m[i + 1] & 0xFF), java.util.Arrays.copyOfRange(m, i + 4, i + 4 + tam));
            i += 4 + tam;
        }
        if (tipo == STATUS) return mensagem(STATUS, SITUACAO, situacao);
        if (tipo != IMPRIMIR) return null;
        String parte = texto(tags, PARTE);
        return mensagem(IMPRIMIR, SITUACAO, parte(Integer.parseInt(parte), tags), PARTE, parte,
                TAMANHO, texto(tags, TAMANHO));
    }

    private String parte(int parte, Map<Integer, byte[]> tags) {
        if (parte == 0) {
            recebido.reset();
            ultimaParte = 0;
            tamanhoDaImagem = Integer.parseInt(texto(tags, TAMANHO));
            crcDaImagem = Long.parseLong(texto(tags, CRC));
            situacao = "0";
            return "0";
        }
        if (parte != ultimaParte + 1) return "2";
        byte[] dados = tags.getOrDefault(DADOS, new byte[0]);
        if (crc32(dados) != Long.parseLong(texto(tags, CRC))) return "3";
        recebido.write(dados, 0, dados.length);
        ultimaParte = parte;
        if (!"0".equals(texto(tags, MAIS_DADOS))) return "0";
        byte[] imagem;
        try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(recebido.toByteArray()))) {
            imagem = gz.readAllBytes();
        } catch (IOException e) {
            return "6";
        }
        if (imagem.length != tamanhoDaImagem || crc32(imagem) != crcDaImagem) return "7";
        if (temPapel) impressos.add(imagem);
        situacao = temPapel ? "4" : "10";
        return "0";
    }

    private static String texto(Map<Integer, byte[]> tags, int tag) {
        return new String(tags.getOrDefault(tag, new byte[0]), StandardCharsets.ISO_8859_1);
    }

    private static long crc32(byte[] b) {
        CRC32 crc = new CRC32();
        crc.update(b);
        return crc.getValue();
    }

    /** A message of this type with the given tags and their text values. */
    private static byte[] mensagem(int tipo, Object... tagsEValores) {
        ByteArrayOutputStream corpo = new ByteArrayOutputStream();
        for (int i = 0; i < tagsEValores.length; i += 2) {
            byte[] v = ((String) tagsEValores[i + 1]).getBytes(StandardCharsets.ISO_8859_1);
            doisBytes(corpo, (Integer) tagsEValores[i]);
            doisBytes(corpo, v.length);
            corpo.write(v, 0, v.length);
        }
        ByteArrayOutputStream m = new ByteArrayOutputStream();
        doisBytes(m, 1);
        doisBytes(m, tipo);
        doisBytes(m, corpo.size());
        m.write(corpo.toByteArray(), 0, corpo.size());
        return m.toByteArray();
    }

    private static void doisBytes(ByteArrayOutputStream s, int v) {
        s.write(v >> 8);
        s.write(v);
    }
}
