package br.com.obnelia.pagseguro.lib.commonui.dcc.view

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import br.com.obnelia.pagseguro.lib.commonui.common.model.PlugPagStyleData
import br.com.obnelia.pagseguro.plugpag.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DCCActivityTest {

    private val answers = LinkedBlockingQueue<Boolean>()

    private fun open(timeoutSeconds: Int): DCCActivity {
        val intent = DCCActivity.newInstance(
            RuntimeEnvironment.getApplication(),
            PlugPagStyleData(positiveButtonTextColor = WHITE, positiveButtonBackground = GREEN),
            object : UserAcceptanceCallback {
                override fun onUserAcceptanceListener(accepted: Boolean) { answers.put(accepted) }
            },
            exchangeMarkup = "3.5000", exchangeRate = "0,1950", exchangeOriginLabel = "BRL",
            exchangeOriginAmount = "100,00", exchangeForeignLabel = "USD", exchangeForeignAmount = "19,50",
            timeoutSeconds = timeoutSeconds
        )
        return Robolectric.buildActivity(DCCActivity::class.java, intent).setup().get()
    }

    @Test
    fun offersBothCurrenciesAndReturnsTheCardHoldersChoice() {
        val activity = open(timeoutSeconds = 30)
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        assertEquals("Este cartão pode pagar em reais ou em USD", text(R.id.tv_foreign_card_title))

        activity.findViewById<Button>(R.id.btn_continue).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("BRL 100,00", text(R.id.btn_origin_currency))
        assertEquals("USD 19,50", text(R.id.btn_foreign_currency))
        assertEquals("Exchange rate: BRL 1,00 = 0,1950 USD", text(R.id.tv_exchange_rate))
        assertEquals("3.50%", text(R.id.tv_markup_value))
        val foreign = activity.findViewById<Button>(R.id.btn_foreign_currency)
        assertEquals(WHITE, foreign.currentTextColor)
        assertEquals(GREEN, (foreign.background as ColorDrawable).color)

        activity.findViewById<Button>(R.id.btn_traslate).performClick()
        assertEquals("Conversor de moeda", text(R.id.tv_status_title))
        assertEquals("R$ 100,00", text(R.id.btn_origin_currency))
        assertEquals("Câmbio: R$ 1,00 = USD 0,1950", text(R.id.tv_exchange_rate))
        assertEquals("English", text(R.id.btn_traslate))

        foreign.performClick()
        assertEquals(true, answers.poll(5, TimeUnit.SECONDS))
        DCCActivity.close()
        assertEquals(true, activity.isFinishing)
    }

    @Test
    fun noChoiceInTimeKeepsTheOriginCurrency() {
        open(timeoutSeconds = 1)
        assertEquals(false, answers.poll(5, TimeUnit.SECONDS))
    }

    private companion object {
        const val WHITE = 0xFFFFFFFF.toInt()
        const val GREEN = 0xFF00AA00.toInt()
    }
}
