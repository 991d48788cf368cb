/*
 * Shows a confirmation screen for voiding a DCC payment and reports the user's answer through a
 * static callback. newInstance stores the callback in the companion and packs the amounts, date,
 * time and optional style into Intent extras. onCreate registers the activity as the static
 * instance, fills its texts from those extras and applies any colours given. Each button only
 * reports true or false to the stored callback. The screen is finished from outside through
 * close(). Because the callback and instance live in the companion, only one screen is tracked at
 * a time, and newInstance must run before the activity starts.
 */
package br.com.obnelia.pagseguro.lib.commonui.dcc.view

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import br.com.obnelia.pagseguro.lib.commonui.common.model.PlugPagStyleData
import br.com.obnelia.pagseguro.lib.commonui.databinding.ActivityDccVoidPaymentBinding
import br.com.obnelia.pagseguro.lib.log.SmartLog
import br.com.obnelia.pagseguro.plugpag.R

import java.io.Serializable

import kotlin.jvm.JvmStatic

class DccVoidPaymentActivity : AppCompatActivity() {

    /**
     * The binding is inflated on first access, which happens in setContentView inside onCreate.
     */
    private val binding: ActivityDccVoidPaymentBinding by lazy {
        ActivityDccVoidPaymentBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SmartLog.log("VoidPaymentActivity created")
        setContentView(binding.root)
        // Published so that close() can finish this screen from outside; each newly created screen
        // overwrites it.
        DccVoidPaymentActivity.instance = this

        // Neither button finishes the activity; whoever owns the callback decides and calls
        // close().
        binding.btnContinue.setOnClickListener {
            DccVoidPaymentActivity.acceptanceListener?.onUserAcceptanceListener(true)
        }

        binding.btnCancel.setOnClickListener {
            DccVoidPaymentActivity.acceptanceListener?.onUserAcceptanceListener(false)
        }

        // If the intent has no extras, the texts keep their layout defaults and no style is
        // applied.
        intent?.extras?.apply {
            val originValue = getString(EXTRA_ORIGIN_VALUE, "")
            val foreignValue = getString(EXTRA_FOREIGN_VALUE, "")
            // The "USD" default applies only when the key is absent or null. newInstance always
            // puts this key, with "" when no label is given.
            val foreignCurrencyLabel = getString(EXTRA_FOREIGN_CURRENCY_LABEL, "USD")
            val purchaseDate = getString(EXTRA_PURCHASE_DATE, "")
            val purchaseTime = getString(EXTRA_PURCHASE_TIME, "")
            val paymentMethod = getString(EXTRA_PAYMENT_METHOD, "")

            // This is null when newInstance got no style, because it stores a null Serializable,
            // so styling is skipped. The cast assumes the extra is a PlugPagStyleData.
            getSerializable(EXTRA_STYLE_DATA)?.let { serializable ->
                setStyle(serializable as PlugPagStyleData)
            }

            binding.tvPurchaseDateValue.text =
                resources.getString(R.string.commonui_dcc_void_date_time, purchaseDate, purchaseTime)
            // The origin currency symbol is fixed to "R$" here; the origin label extra is not
            // read.
            binding.tvOriginCurrencyValue.text = resources.getString(R.string.commonui_dcc_void_value, "R$", originValue)
            binding.tvForeignCurrencyValue.text =
                resources.getString(R.string.commonui_dcc_void_value, foreignCurrencyLabel, foreignValue)
            // Inside the Bundle apply block, an Int resource id resolves to the Activity's
            // getString(int, ...), not the Bundle's key lookup.
            binding.tvSubSubTitle.text = getString(R.string.commonui_dcc_void_payment_method, paymentMethod)
        }
    }

    /**
     * Each colour is nullable, and only non-null ones override the layout's defaults. The content
     * colour covers both the value labels and their titles.
     */
    private fun setStyle(styleData: PlugPagStyleData) {
        styleData.apply {
            headTextColor?.let { binding.tvStatusTitle.setTextColor(it) }
            headBackgroundColor?.let { binding.tvStatusTitle.setBackgroundColor(it) }
            contentTextColor?.let {
                binding.tvOriginCurrencyValue.setTextColor(it)
                binding.tvOriginCurrencyValueTitle.setTextColor(it)
                binding.tvForeignCurrencyValue.setTextColor(it)
                binding.tvForeignCurrencyValueTitle.setTextColor(it)
                binding.tvPurchaseDateValue.setTextColor(it)
                binding.tvPurchaseDateValueTitle.setTextColor(it)
            }
            positiveButtonTextColor?.let { binding.btnContinue.setTextColor(it) }
            positiveButtonBackground?.let { binding.btnContinue.setBackgroundColor(it) }
            negativeButtonTextColor?.let { binding.btnCancel.setTextColor(it) }
            negativeButtonBackground?.let { binding.btnCancel.setBackgroundColor(it) }
            negativeButtonTextColor?.let { binding.btnCancel.setTextColor(it) }
        }
    }

    companion object {

        /**
         * Set by newInstance and read by the button handlers. A later newInstance call also
         * replaces it for a screen that is already open.
         */
        var acceptanceListener: UserAcceptanceCallback? = null

        @JvmStatic
        var instance: DccVoidPaymentActivity? = null

        private var styleData: PlugPagStyleData? = null

        private const val EXTRA_STYLE_DATA = "EXTRA_STYLE_DATA"
        private const val EXTRA_ORIGIN_VALUE = "EXTRA_ORIGIN_VALUE"
        private const val EXTRA_ORIGIN_CURRENCY_LABEL = "EXTRA_ORIGIN_CURRENCY_LABEL"
        private const val EXTRA_FOREIGN_VALUE = "EXTRA_FOREIGN_VALUE"
        private const val EXTRA_FOREIGN_CURRENCY_LABEL = "EXTRA_FOREIGN_CURRENCY_LABEL"
        private const val EXTRA_PURCHASE_DATE = "EXTRA_PURCHASE_DATE"
        private const val EXTRA_PURCHASE_TIME = "EXTRA_PURCHASE_TIME"
        private const val EXTRA_PAYMENT_METHOD = "EXTRA_PAYMENT_METHOD"

        /**
         * Besides building the Intent, this stores the callback and style in the companion, so it
         * must be called before the activity is started.
         */
        fun newInstance(
            context: Context,
            plugPagStyleData: PlugPagStyleData? = null,
            userAcceptanceCallback: UserAcceptanceCallback,
            originValue: String = "",
            originCurrencyLabel: String = "",
            foreignValue: String = "",
            foreignCurrencyLabel: String = "",
            date: String = "",
            time: String = "",
            paymentMethod: String = "",
        ): Intent {
            styleData = plugPagStyleData
            acceptanceListener = userAcceptanceCallback

            return Intent(context, DccVoidPaymentActivity::class.java).apply {
                // NEW_TASK lets a non-activity context start the screen, CLEAR_TASK clears that
                // task first, and EXCLUDE_FROM_RECENTS keeps it out of the recents list.
                addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
                )
                // The cast selects the Serializable overload of putExtra, so a missing style is
                // stored as null.
                putExtra(EXTRA_STYLE_DATA, plugPagStyleData as Serializable?)
                putExtra(EXTRA_ORIGIN_VALUE, originValue)
                putExtra(EXTRA_ORIGIN_CURRENCY_LABEL, originCurrencyLabel)
                putExtra(EXTRA_FOREIGN_VALUE, foreignValue)
                putExtra(EXTRA_FOREIGN_CURRENCY_LABEL, foreignCurrencyLabel)
                putExtra(EXTRA_PURCHASE_DATE, date)
                putExtra(EXTRA_PURCHASE_TIME, time)
                putExtra(EXTRA_PAYMENT_METHOD, paymentMethod)
            }
        }

        /**
         * This does nothing when no screen is registered. Below API 26 it sets a slide animation
         * before finishing. It then clears instance so a second call does nothing.
         */
        fun close() {
            instance?.apply {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    overridePendingTransition(R.anim.slide_up, R.anim.slide_down)
                }
                finish()
                instance = null
            }
        }
    }
}
