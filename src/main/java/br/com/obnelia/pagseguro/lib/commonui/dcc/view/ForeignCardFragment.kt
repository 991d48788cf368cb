/*
 * Shows a foreign-card screen whose title is filled from a currency label in the fragment
 * arguments, and passes a tap on the continue button to the hosting context. onAttach stores the
 * host as the click receiver. onCreateView inflates the binding, sets the title and applies an
 * optional style object from the arguments. onDestroyView drops the binding.
 */
package br.com.obnelia.pagseguro.lib.commonui.dcc.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import br.com.obnelia.pagseguro.lib.commonui.common.model.PlugPagStyleData
import br.com.obnelia.pagseguro.lib.commonui.databinding.FragmentForeignCardBinding
import br.com.obnelia.pagseguro.plugpag.R

class ForeignCardFragment: Fragment() {

    private var _binding: FragmentForeignCardBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because of the non-null assertion.
     */
    private val binding get() = _binding!!

    private var iClick: IClick? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentForeignCardBinding.inflate(inflater, container, false)

        binding.apply {
            btnContinue.setOnClickListener {
                iClick?.onContinueClick()
            }
            // "USD" is used only when the arguments exist but lack the label key; with no
            // arguments at all, null is passed as the format argument.
            tvForeignCardTitle.text = getString(
                R.string.commonui_this_card_can_be_used_with_reais_or_dolar,
                arguments?.getString("EXTRA_FOREIGN_LABEL", "USD")
            )
            (arguments?.getSerializable("EXTRA_STYLE_DATA") as PlugPagStyleData?)?.let {
                setStyle(it)
            }
        }

        return binding.root
    }

    /**
     * Each color is applied only when it is set, so unset fields keep the colors from the layout.
     */
    private fun setStyle(styleData: PlugPagStyleData) {
        binding.apply {
            styleData.headTextColor?.let {
                tvStatusBar.setTextColor(it)
            }
            styleData.headBackgroundColor?.let {
                tvStatusBar.setBackgroundColor(it)
            }
            styleData.contentTextColor?.let {
                tvForeignCardTitle.setTextColor(it)
                tvForeignCardSubtitle.setTextColor(it)
            }
            styleData.positiveButtonTextColor?.let {
                btnContinue.setTextColor(it)
            }
            styleData.positiveButtonBackground?.let {
                btnContinue.setBackgroundColor(it)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement IClick, or this cast throws ClassCastException when the fragment
        // attaches.
        iClick = context as IClick
    }
}
