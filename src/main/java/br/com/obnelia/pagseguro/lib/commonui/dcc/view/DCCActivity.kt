/*
 * Hosts the currency choice flow. newInstance stores the style data, acceptance callback and
 * timeout in companion fields and builds the launching intent, with the exchange values as extras.
 * onCreate copies those extras into the shared exchangeData and shows ForeignCardFragment; on
 * first creation it also asks the view model to wait for a choice and tells the callback whether
 * the foreign currency was picked. As IClick, onContinueClick swaps in CurrencyConverterFragment
 * with every exchange value, and onOptionSelected hands the choice to the view model. newInstance
 * must run before launch so the static state is set, and close() finishes the live instance from
 * outside.
 */
package br.com.obnelia.pagseguro.lib.commonui.dcc.view

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import br.com.obnelia.pagseguro.lib.commonui.common.model.PlugPagStyleData
import br.com.obnelia.pagseguro.lib.commonui.databinding.ActivityDccBinding
import br.com.obnelia.pagseguro.lib.commonui.dcc.model.DccCurrencyOption
import br.com.obnelia.pagseguro.lib.commonui.dcc.model.ExchangeData
import br.com.obnelia.pagseguro.lib.log.SmartLog
import br.com.obnelia.pagseguro.plugpag.R

internal class DCCActivity : AppCompatActivity(), IClick {

    private val manager = supportFragmentManager

    private val binding: ActivityDccBinding by lazy {
        ActivityDccBinding.inflate(layoutInflater)
    }

    /**
     * Created lazily, so timeout is read at first use, after newInstance has set it.
     */
    private val viewModel: IDccViewModel by lazy {
        ViewModelProvider(
            this,
            DccViewModelFactory(timeout = timeout)
        )[DccViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SmartLog.log("DCCActivity created")
        setContentView(binding.root)
        // Stored statically so close() can finish this activity from outside.
        instance = this

        // Missing extras become empty strings rather than null.
        intent.extras?.let {
            exchangeData.foreignAmount = it.getString(EXTRA_FOREIGN_AMOUNT) ?: ""
            exchangeData.foreignLabel = it.getString(EXTRA_FOREIGN_LABEL) ?: ""
            exchangeData.markup = it.getString(EXTRA_MARKUP) ?: ""
            exchangeData.originAmount = it.getString(EXTRA_ORIGIN_AMOUNT) ?: ""
            exchangeData.rate = it.getString(EXTRA_RATE) ?: ""
            exchangeData.originLabel = it.getString(EXTRA_ORIGIN_LABEL) ?: ""
        }

        // Runs on every creation, including recreation, so any restored fragment is replaced with
        // a fresh ForeignCardFragment.
        val fragment = ForeignCardFragment().apply {
            arguments = bundleOf(
                EXTRA_FOREIGN_LABEL to exchangeData.foreignLabel,
                EXTRA_STYLE_DATA to styleData
            )
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commit()

        // Registered only on first creation. The callback gets true for FOREIGN_CURRENCY and false
        // for any other option.
        if (savedInstanceState == null) viewModel.waitForUserInteraction {
            acceptanceListener?.onUserAcceptanceListener(it == DccCurrencyOption.FOREIGN_CURRENCY)
        }
    }

    /**
     * Passes every exchange value plus the style data, so the converter fragment renders from its
     * arguments alone; the keys must match that fragment's own constants.
     */
    override fun onContinueClick() {
        SmartLog.log("onContinueClick called")
        val bundle = bundleOf(
            EXTRA_MARKUP to exchangeData.markup,
            EXTRA_RATE to exchangeData.rate,
            EXTRA_ORIGIN_LABEL to exchangeData.originLabel,
            EXTRA_FOREIGN_LABEL to exchangeData.foreignLabel,
            EXTRA_FOREIGN_AMOUNT to exchangeData.foreignAmount,
            EXTRA_ORIGIN_AMOUNT to exchangeData.originAmount,
            EXTRA_STYLE_DATA to styleData
        )
        val fragment = CurrencyConverterFragment().apply {
            arguments = bundle
        }
        manager.beginTransaction().apply {
            replace(R.id.fragment_container, fragment)
            commit()
        }
    }

    override fun onOptionSelected(option: DccCurrencyOption) {
        SmartLog.log("onOptionSelected: $option")
        viewModel.onUserClicked(option)
    }

    companion object {

        const val EXTRA_STYLE_DATA = "EXTRA_STYLE_DATA"
        private const val EXTRA_MARKUP = "EXTRA_MARKUP"
        private const val EXTRA_RATE = "EXTRA_RATE"
        private const val EXTRA_ORIGIN_LABEL = "EXTRA_ORIGIN_LABEL"
        const val EXTRA_FOREIGN_LABEL = "EXTRA_FOREIGN_LABEL"
        private const val EXTRA_ORIGIN_AMOUNT = "EXTRA_ORIGIN_AMOUNT"
        private const val EXTRA_FOREIGN_AMOUNT = "EXTRA_FOREIGN_AMOUNT"

        /**
         * Companion state is shared by every instance and outlives the activity, so the values
         * from the last newInstance call remain until they are replaced.
         */
        private var styleData: PlugPagStyleData? = null
        private var exchangeData = ExchangeData()

        @JvmStatic
        var instance: DCCActivity? = null
        var acceptanceListener: UserAcceptanceCallback? = null
        private const val MILLISECONDS = 1000L

        /**
         * In milliseconds; it stays 30 000 unless newInstance overrides it.
         */
        var timeout: Long = 30_000

        fun newInstance(
            context: Context,
            plugPagStyleData: PlugPagStyleData? = null,
            userAcceptanceCallback: UserAcceptanceCallback,
            exchangeMarkup: String = "",
            exchangeRate: String = "",
            exchangeOriginLabel: String = "",
            exchangeOriginAmount: String = "",
            exchangeForeignLabel: String = "",
            exchangeForeignAmount: String = "",
            timeoutSeconds: Int
        ): Intent {
            styleData = plugPagStyleData
            acceptanceListener = userAcceptanceCallback
            // Converts seconds to milliseconds, e.g. 45 becomes 45 000.
            timeout = timeoutSeconds * MILLISECONDS

            return Intent(context, DCCActivity::class.java).apply {
                // Lets the activity start from a non-activity context, clears any existing task it
                // would join, and keeps it out of the recents list.
                addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                )
                putExtra(EXTRA_STYLE_DATA, plugPagStyleData)
                putExtra(EXTRA_MARKUP, exchangeMarkup)
                putExtra(EXTRA_RATE, exchangeRate)
                putExtra(EXTRA_ORIGIN_LABEL, exchangeOriginLabel)
                putExtra(EXTRA_FOREIGN_LABEL, exchangeForeignLabel)
                putExtra(EXTRA_FOREIGN_AMOUNT, exchangeForeignAmount)
                putExtra(EXTRA_ORIGIN_AMOUNT, exchangeOriginAmount)
            }
        }

        fun close() {
            instance?.let {
                // Below Android O the slide animations are set before finishing; newer versions
                // use the default transition.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    it.overridePendingTransition(R.anim.slide_up, R.anim.slide_down)
                }
                it.finish()
                // Cleared so that a second close() does nothing; if no instance is set, the call
                // is ignored.
                instance = null
            }
        }
    }
}
