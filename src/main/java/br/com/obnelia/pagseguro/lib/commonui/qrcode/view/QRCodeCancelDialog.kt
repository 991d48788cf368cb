/*
 * Shows a dialog that asks whether to cancel a pending QR code operation or keep waiting. Its
 * wording depends on the QR code type, and its colors come from optional style data. Style and
 * type are read back from the fragment arguments each time they are used. Views are bound and
 * styled once the view exists, and the texts are set last. Callers register the cancel and wait
 * callbacks, and each one runs just before the dialog dismisses itself.
 */
package br.com.obnelia.pagseguro.lib.commonui.qrcode.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import br.com.obnelia.pagseguro.lib.commonui.common.model.PlugPagStyleData
import br.com.obnelia.pagseguro.lib.commonui.qrcode.common.QrCodeType
import br.com.obnelia.pagseguro.lib.commonui.qrcode.extension.setWidthToMatchParent
import br.com.obnelia.pagseguro.plugpag.R

internal class QRCodeCancelDialog() : DialogFragment() {

    /**
     * The style and type travel in the arguments, which the framework keeps when it re-creates the
     * dialog (after a rotation) through the no-argument constructor.
     */
    constructor(styleData: PlugPagStyleData?, qrCodeType: QrCodeType) : this() {
        arguments = bundleOf(ARG_STYLE_DATA to styleData, ARG_QR_CODE_TYPE to qrCodeType)
    }

    /**
     * Both getters read the arguments again on each call rather than caching them, and
     * requireArguments throws when no arguments were set.
     */
    private val styleData get() = requireArguments().getSerializable(ARG_STYLE_DATA) as PlugPagStyleData?
    private val qrCodeType get() = requireArguments().getSerializable(ARG_QR_CODE_TYPE) as QrCodeType

    override fun getTheme() = R.style.RoundedCornersDialog

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.dialog_qrcode_cancellation, container)

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // This runs once the view exists, so the dialog's window is available to be widened to
        // full width.
        dialog?.setWidthToMatchParent()

        setupView(view)
        setupCancelButton(view)
        setupWaitButton(view)
        // This must stay after the setup calls above, because it writes to tvTitle, tvContent and
        // btCancel, which are lateinit and only assigned in those calls.
        setupTextByQrCodeType()
    }

    private fun setupView(view: View) {
        tvTitle = view.findViewById(R.id.textview_cancellation_title)
        tvContent = view.findViewById(R.id.textview_wait_until_it_is_payed_to_finish_the_sale)

        // Each color is applied only when both the style data and that color are present;
        // otherwise the layout's own color stays.
        styleData?.let { data ->
            data.contentTextColor?.let(this.tvContent::setTextColor)
        }

        styleData?.let { data ->
            data.headTextColor?.let(this.tvTitle::setTextColor)
            data.headBackgroundColor?.let(this.tvTitle::setBackgroundColor)
        }
    }

    private fun setupTextByQrCodeType() {
        // Only the refund type gets refund wording; every other type falls through to payment
        // wording.
        if (qrCodeType == QrCodeType.QR_CODE_REFUND_TRANSACTION) {
            setupTextRefundQrCodeType()
        } else {
            setupTextPaymentQrCodeType()
        }
    }

    private fun setupTextRefundQrCodeType() {
        this.tvTitle.setText(R.string.commonui_void_payment_qrcode_cancellation_title)
        this.tvContent.setText(R.string.commonui_void_payment_qrcode_wait_until_it_is_payed_to_finish_the_operation)
        this.btCancel.setText(R.string.commonui_void_payment_qrcode_cancel)
    }

    private fun setupTextPaymentQrCodeType() {
        this.tvTitle.setText(R.string.commonui_payment_qrcode_title)
        this.tvContent.setText(R.string.commonui_payment_qrcode_wait_until_it_is_payed_to_finish_the_sale)
        this.btCancel.setText(R.string.commonui_payment_qrcode_cancel)
    }

    private fun setupWaitButton(view: View) {
        btWait = view.findViewById(R.id.button_wait_qr_code)

        styleData?.let { data ->
            data.positiveButtonTextColor?.let(btWait::setTextColor)
            data.positiveButtonBackground?.let(btWait::setBackgroundColor)
        }

        // The registered callback runs before the dialog is dismissed.
        btWait.setOnClickListener {
            this.onWait()
            dismiss()
        }
    }

    private fun setupCancelButton(view: View) {
        btCancel = view.findViewById(R.id.button_cancel_qr_code)

        styleData?.let { data ->
            data.negativeButtonTextColor?.let(btCancel::setTextColor)
            data.negativeButtonBackground?.let(btCancel::setBackgroundColor)
        }

        btCancel.setOnClickListener {
            this.onCancel()
            dismiss()
        }
    }

    /**
     * Listeners live in plain fields, not in the arguments, so a re-created dialog starts with the
     * no-op defaults until they are set again.
     */
    fun setOnConfirmCancellationListener(onConfirmCancellation: () -> Unit) {
        this.onCancel = onConfirmCancellation
    }

    fun setOnWaitForPaymentListener(onConfirmToWait: () -> Unit) {
        this.onWait = onConfirmToWait
    }

    /**
     * With these no-op defaults, a click before any listener is set only dismisses the dialog.
     */
    private var onCancel: () -> Unit = {}
    private var onWait: () -> Unit = {}

    private lateinit var tvTitle: TextView
    private lateinit var tvContent: TextView
    private lateinit var btWait: Button
    private lateinit var btCancel: Button

    /**
     * These argument keys are shared by the constructor that writes the bundle and the getters
     * that read it.
     */
    private companion object {
        const val ARG_STYLE_DATA = "ARG_STYLE_DATA"
        const val ARG_QR_CODE_TYPE = "ARG_QR_CODE_TYPE"
    }
}
