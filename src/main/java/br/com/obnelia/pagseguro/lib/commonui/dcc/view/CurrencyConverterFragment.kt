/*
 * Shows a currency choice screen. It fills its buttons and labels with the origin amount, foreign
 * amount, markup and exchange rate taken from its arguments, and passes the chosen currency to the
 * host through IClick. The host must implement IClick, because onAttach casts the context to it
 * before onCreateView wires the click listeners. A toggle button switches the visible texts
 * between English and Portuguese, and a field tracks which language is showing. Optional style
 * data recolors texts and buttons, and the view binding exists only between onCreateView and
 * onDestroyView.
 */
package br.com.obnelia.pagseguro.lib.commonui.dcc.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import br.com.obnelia.pagseguro.lib.commonui.common.model.PlugPagStyleData
import br.com.obnelia.pagseguro.lib.commonui.dcc.model.DccCurrencyOption
import br.com.obnelia.pagseguro.lib.commonui.dcc.model.DccLanguage
import br.com.obnelia.pagseguro.lib.commonui.dcc.view.DCCActivity.Companion.EXTRA_STYLE_DATA
import br.com.obnelia.pagseguro.lib.log.SmartLog
import br.com.obnelia.pagseguro.plugpag.R
import br.com.obnelia.pagseguro.plugpag.databinding.FragmentCurrencyConverterBinding

internal class CurrencyConverterFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the checkNotNull getter throws
     * IllegalStateException if views are touched outside that window.
     */
    private var _binding: FragmentCurrencyConverterBinding? = null
    private val binding get() = checkNotNull(_binding)
    private var iClick: IClick? = null
    /**
     * Kept as fields because translate() rebuilds the texts from them on every toggle; they stay
     * empty strings when no arguments were passed.
     */
    private var rate: String? = ""
    private var foreignLabel: String? = ""
    private var originLabel: String? = ""
    private var originAmount: String? = ""
    /**
     * Starts as English to match the texts set in onCreateView, and each translate() call flips
     * it.
     */
    private var currentLanguage: DccLanguage = DccLanguage.ENGLISH

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCurrencyConverterBinding.inflate(inflater, container, false)
        // Listeners reach their views through binding, so they can only be set after inflation;
        // they read iClick at click time, and onAttach has already set it by then.
        setListeners()
        arguments?.let {
            val foreignAmount = it.getString(EXTRA_FOREIGN_AMOUNT, "")
            val markup = it.getString(EXTRA_MARKUP, "")
            foreignLabel = it.getString(EXTRA_FOREIGN_LABEL, "")
            rate = it.getString(EXTRA_RATE, "")
            originAmount = it.getString(EXTRA_ORIGIN_AMOUNT, "")
            originLabel = it.getString(EXTRA_ORIGIN_LABEL, "")

            // The markup is cut to two decimals before the percent sign is added, e.g. "2.3456" is
            // shown as "2.34%".
            binding.tvMarkupValue.text = "${formatMarkup(markup!!)}%"
            binding.btnOriginCurrency.text = "$originLabel $originAmount"
            binding.btnForeignCurrency.text = "$foreignLabel $foreignAmount"
            // English rate line, with the rate passed before foreignLabel; the Portuguese format
            // in translate() takes them in the opposite order.
            binding.tvExchangeRate.text =
                getString(R.string.commonui_exchange_rate, CURRENCY_CODE_REAL, DEFAULT_CURRENCY_VALUE, rate, foreignLabel)

            // Style data is applied only if present; the cast assumes the sender stored a
            // PlugPagStyleData under this key.
            it.getSerializable(EXTRA_STYLE_DATA)?.let { styleData ->
                setStyle(styleData as PlugPagStyleData)
            }
        }
        SmartLog.log("CurrencyConverterFragment created")
        return binding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host does not implement IClick.
        iClick = context as IClick
        SmartLog.log("CurrencyConverterFragment attached")

    }

    private fun setListeners() {

        binding.btnForeignCurrency.setOnClickListener { iClick?.onOptionSelected(DccCurrencyOption.FOREIGN_CURRENCY) }
        binding.btnOriginCurrency.setOnClickListener { iClick?.onOptionSelected(DccCurrencyOption.ORIGIN_CURRENCY) }
        binding.btnTraslate.setOnClickListener { translate() }
    }

    private fun setStyle(styleData: PlugPagStyleData) {
        styleData.headTextColor?.let {
            binding.tvStatusTitle.setTextColor(it)
            binding.tvSelectCurrency.setTextColor(it)
        }

        styleData.headBackgroundColor?.let {
            binding.tvStatusTitle.setBackgroundColor(it)
        }

        styleData.contentTextColor?.let {
            binding.tvExchangeRate.setTextColor(it)
            binding.tvMarkupValue.setTextColor(it)
            binding.tvMarkup.setTextColor(it)
        }

        styleData.positiveButtonTextColor?.let {
            binding.btnOriginCurrency.setTextColor(it)
            binding.btnForeignCurrency.setTextColor(it)
            binding.btnTraslate.setTextColor(it)
        }

        styleData.positiveButtonBackground?.let {
            binding.btnOriginCurrency.setBackgroundColor(it)
            binding.btnForeignCurrency.setBackgroundColor(it)
        }
    }

    /**
     * Rebuilds the title, prompt, origin button, rate line and toggle label in the other language
     * from the stored fields, while the foreign button keeps its text. Afterwards the toggle shows
     * the name of the language it will switch back to.
     */
    private fun translate() {

        when (currentLanguage) {
            DccLanguage.ENGLISH -> {
                binding.apply {
                    tvStatusTitle.text = getString(R.string.commonui_currency_converter_pt)
                    tvSelectCurrency.text = getString(R.string.commonui_select_a_currency_for_payment_pt)
                    // Portuguese mode shows the currency symbol in place of originLabel.
                    btnOriginCurrency.text = "$CURRENCY_SYMBOL_REAL $originAmount"
                    tvExchangeRate.text =
                        getString(R.string.commonui_exchange_rate_pt, CURRENCY_SYMBOL_REAL, DEFAULT_CURRENCY_VALUE, foreignLabel, rate)
                    btnTraslate.text = getString(R.string.commonui_english)
                }
                currentLanguage = DccLanguage.PORTUGUESE

            }
            DccLanguage.PORTUGUESE -> {
                binding.apply {
                    tvStatusTitle.text = getString(R.string.commonui_currency_converter)
                    tvSelectCurrency.text = getString(R.string.commonui_select_a_currency_for_payment)
                    btnOriginCurrency.text = "$originLabel $originAmount"
                    tvExchangeRate.text =
                        getString(R.string.commonui_exchange_rate, CURRENCY_CODE_REAL, DEFAULT_CURRENCY_VALUE, rate, foreignLabel)
                    btnTraslate.text = getString(R.string.commonui_portuguese)
                }
                currentLanguage = DccLanguage.ENGLISH
            }
        }

    }

    /**
     * Cuts off, without rounding, everything beyond two digits after the first dot. For "2.3456"
     * the dot is at index 1 and the end is min(4, 6) = 4, giving "2.34"; "2.3" stays whole because
     * min(4, 3) = 3. A string with no dot passes unchanged.
     */
    private fun formatMarkup(markup: String): String {
        val dotIndex = markup.indexOf('.')
        return if (dotIndex != -1) {
            markup.substring(0, minOf(dotIndex + 3, markup.length))
        } else {
            markup
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the views be collected while the fragment instance itself may
        // live on.
        _binding = null
    }

    /**
     * These key values must equal those DCCActivity uses when it builds this fragment's bundle,
     * because each class keeps its own private copy.
     */
    companion object {
        private const val CURRENCY_CODE_REAL = "BRL"
        private const val CURRENCY_SYMBOL_REAL = "R$"
        private const val EXTRA_FOREIGN_AMOUNT = "EXTRA_FOREIGN_AMOUNT"
        private const val DEFAULT_CURRENCY_VALUE = "1,00"
        private const val EXTRA_MARKUP = "EXTRA_MARKUP"
        private const val EXTRA_RATE = "EXTRA_RATE"
        private const val EXTRA_ORIGIN_LABEL = "EXTRA_ORIGIN_LABEL"
        private const val EXTRA_FOREIGN_LABEL = "EXTRA_FOREIGN_LABEL"
        private const val EXTRA_ORIGIN_AMOUNT = "EXTRA_ORIGIN_AMOUNT"
    }
}
