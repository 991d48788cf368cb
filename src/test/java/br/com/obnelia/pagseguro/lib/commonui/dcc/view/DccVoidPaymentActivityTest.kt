package br.com.obnelia.pagseguro.lib.commonui.dcc.view

import android.widget.Button
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import br.com.obnelia.pagseguro.lib.commonui.common.model.PlugPagStyleData
import br.com.obnelia.pagseguro.plugpag.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DccVoidPaymentActivityTest {

    @Test
    fun showsThePaymentAndAnswersContinueAndCancel() {
        val answers = mutableListOf<Boolean>()
        val style = PlugPagStyleData(positiveButtonTextColor = 0xFF000001.toInt(), positiveButtonBackground = 0xFF00FF00.toInt())
        val intent = DccVoidPaymentActivity.newInstance(
            RuntimeEnvironment.getApplication(), style,
            object : UserAcceptanceCallback {
                override fun onUserAcceptanceListener(accepted: Boolean) { answers += accepted }
            },
            originValue = "100,00", originCurrencyLabel = "BRL", foreignValue = "19,50",
            foreignCurrencyLabel = "USD", date = "01/02/2025", time = "10:30", paymentMethod = "Crédito"
        )
        val activity = Robolectric.buildActivity(DccVoidPaymentActivity::class.java, intent).setup().get()

        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        assertEquals("R$ 100,00", text(R.id.tv_origin_currency_value))
        assertEquals("USD 19,50", text(R.id.tv_foreign_currency_value))
        assertEquals("01/02/2025 às 10:30", text(R.id.tv_purchase_date_value))
        assertEquals("Forma de pagamento: Crédito", text(R.id.tv_sub_sub_title))
        assertEquals(0xFF000001.toInt(), activity.findViewById<Button>(R.id.btn_continue).currentTextColor)

        activity.findViewById<Button>(R.id.btn_continue).performClick()
        activity.findViewById<Button>(R.id.btn_cancel).performClick()
        assertEquals(listOf(true, false), answers)

        DccVoidPaymentActivity.close()
        assertEquals(true, activity.isFinishing)
    }
}
