/*
 * Checks Registro's static queue. retirar takes a batch of lines off the front, devolver puts a
 * batch back at the front, and limpar empties what tudo shows without dropping lines still waiting
 * for retirar.
 */
package br.com.valratix.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RegistroTest {

    private static List<String> textos(List<String> linhas) {
        List<String> out = new ArrayList<>();
        // Strips each line's prefix up to the first double space, leaving the text; "b\nb2" comes
        // back as "b b2", so newlines are flattened.
        for (String l : linhas) out.add(l.substring(l.indexOf("  ") + 2));
        return out;
    }

    @Test
    public void linhasDevolvidasVoltamNaFrenteELimparNaoPerdeAsPendentes() {
        Registro.limpar();
        // Registro is static, so lines left by earlier tests are drained first.
        Registro.retirar(Integer.MAX_VALUE);
        Registro.anotar("a");
        Registro.anotar("b\nb2");
        Registro.anotar("c");

        List<String> lote = Registro.retirar(2);
        assertEquals(List.of("a", "b b2"), textos(lote));
        Registro.devolver(lote);
        Registro.limpar();

        assertEquals("(registro vazio)", Registro.tudo());
        assertEquals(List.of("a", "b b2", "c"), textos(Registro.retirar(50)));
        assertTrue(Registro.retirar(50).isEmpty());
    }
}
