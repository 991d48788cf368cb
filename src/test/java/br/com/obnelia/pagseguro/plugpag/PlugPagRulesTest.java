/*
 * Checks fixed SDK rules through public helpers, with no device involved. It covers how a negative
 * native result becomes a PlugPagError with a PP code, where PlugPagAppIdentification cuts its
 * fields and what it refuses, and the static validators of PlugPagPreAutoValidationData. Dates
 * come from LocalDate.now(), so the date checks hold on any day.
 */
package br.com.obnelia.pagseguro.plugpag;

import static br.com.obnelia.pagseguro.plugpag.PlugPagPreAutoValidationData.isValidDate;
import static br.com.obnelia.pagseguro.plugpag.PlugPagPreAutoValidationData.isValidExpirationDate;
import static br.com.obnelia.pagseguro.plugpag.PlugPagPreAutoValidationData.isValidPan;
import static br.com.obnelia.pagseguro.plugpag.PlugPagPreAutoValidationData.isValidSecurityCode;
import static br.com.obnelia.pagseguro.plugpag.PlugPagPreAutoValidationData.isValidTransactionCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.obnelia.pagseguro.plugpag.error.PlugPagError;
import br.com.obnelia.pagseguro.plugpag.error.PlugPagErrorConstants;
import br.com.obnelia.pagseguro.plugpag.exception.input.PlugPagNullParameterException;
import br.com.obnelia.pagseguro.plugpag.extension.PlugPagErrorExtensionsKt;

/** The SDK's own rules: error codes, app identification limits and the pre-authorization checks. */
@RunWith(RobolectricTestRunner.class)
public class PlugPagRulesTest {

    @Test
    public void nativeResultsBecomeSdkErrorsWithTheirPpCode() {
        PlugPagErrorConstants semPermissao = PlugPagErrorConstants.MISSING_PERMISSIONS;
        // -3000 is a known code, so the constant's message is used and the fallback text is
        // ignored; the PP code is the number without its sign.
        assertEquals(new PlugPagError("PP3000", semPermissao.getMessage(), -3000),
                PlugPagErrorExtensionsKt.toPlugPagErrorOr(-3000, "outra"));
        // -1234 is not known: toPlugPagError gives null, and toPlugPagErrorOr builds PP1234 around
        // the given text.
        assertNull(PlugPagErrorExtensionsKt.toPlugPagError(-1234));
        assertEquals(new PlugPagError("PP1234", "Identificação do app inválido", -1234),
                PlugPagErrorExtensionsKt.toPlugPagErrorOr(-1234, "Identificação do app inválido"));
    }

    @Test
    public void appIdentificationIsCutToItsLimitsAndNeedsNameAndVersion() {
        String name25 = "Loja do Centro ValraTix 1";
        PlugPagAppIdentification longer = new PlugPagAppIdentification(name25 + "X", "1.22.333.44", "4.15.1.2-abc");
        assertEquals(name25, longer.getName());
        assertEquals("1.22.333.4", longer.getVersion());
        assertEquals("4.15.1.2-a", longer.getWrapperVersion());
        assertEquals(name25, new PlugPagAppIdentification(name25, "1.0").getName());

        // An empty version counts as missing, and the message names the parameter.
        PlugPagNullParameterException e = assertThrows(PlugPagNullParameterException.class,
                () -> new PlugPagAppIdentification("App", ""));
        assertEquals("PP2000 - Parâmetro obrigatório não informado. Parâmetro: version", e.getMessage());
    }

    @Test
    public void preAuthorizationInputChecks() {
        assertTrue(isValidPan("4111111111111111"));
        // Differs from the valid PAN only in its last digit.
        assertFalse(isValidPan("4111111111111112"));
        assertFalse(isValidPan(""));

        // A leading zero counts as a digit; two digits or a letter fail.
        assertTrue(isValidSecurityCode("0123"));
        assertFalse(isValidSecurityCode("12"));
        assertFalse(isValidSecurityCode("12a"));

        LocalDate today = LocalDate.now();
        DateTimeFormatter yymm = DateTimeFormatter.ofPattern("yyMM");
        // The current month in yyMM still passes and last month fails; 3013 has month 13.
        assertTrue(isValidExpirationDate(today.format(yymm)));
        assertFalse(isValidExpirationDate(today.minusMonths(1).format(yymm)));
        assertFalse(isValidExpirationDate("3013"));

        // Takes yyyy-MM-dd and needs a day after today, so today fails, and so does month 13 of
        // next year.
        assertTrue(isValidDate(today.plusDays(1).toString()));
        assertFalse(isValidDate(today.toString()));
        assertFalse(isValidDate(today.getYear() + 1 + "-13-01"));

        // Six digits pass; a negative number or eleven digits fail.
        assertTrue(isValidTransactionCode("123456"));
        assertFalse(isValidTransactionCode("-1"));
        assertFalse(isValidTransactionCode("12345678901"));
    }
}
