package br.com.obnelia.pagseguro.plugpag.qrcode.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import br.com.obnelia.pagseguro.plugpag.PlugPagStyleData
import br.com.obnelia.pagseguro.plugpag.R
import br.com.obnelia.pagseguro.plugpag.extension.setContentStyle
import br.com.obnelia.pagseguro.plugpag.extension.setHeadStyle
import br.com.obnelia.pagseguro.plugpag.extension.setNegativeButtonStyle
import br.com.obnelia.pagseguro.plugpag.extension.setPositiveButtonStyle
import br.com.obnelia.pagseguro.lib.commonui.qrcode.extension.setWidthToMatchParent

/**
 * A dialog fragment class to handle the cancellation of a QR Code payment.
 * This dialog is displayed when the user wants to cancel the QR Code payment.
 */
internal class QRCodeCancelDialog(
    private val styleData: PlugPagStyleData?,
    private val qrCodeType: Int
) : DialogFragment() {

    private lateinit var tvTitle: TextView
    private lateinit var tvContent: TextView
    private lateinit var btCancel: Button
    private lateinit var btWait: Button
    /**
     * Both callbacks default to no-ops, so a button click with no listener set only dismisses the
     * dialog.
     */
    private var onCancel: () -> Unit = {}
    private var onWait: () -> Unit = {}

    /**
     * Sets the theme for the dialog fragment, using a custom style with rounded corners.
     *
     * @return The theme resource ID for the dialog.
     */
    override fun getTheme(): Int {
        return R.style.RoundedCornersDialog
    }

    /**
     * Inflates the layout for the dialog fragment.
     *
     * @param inflater The layout inflater to inflate the view.
     * @param container The parent view container.
     * @param savedInstanceState The saved instance state bundle.
     * @return The root view of the dialog.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(
        R.layout.dialog_qrcode_cancellation,
        container
    )

    /**
     * Sets up the dialog view, including the dialog size and components such as buttons and text.
     *
     * @param view The root view of the dialog.
     * @param savedInstanceState The saved instance state bundle.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // dialog is null when the fragment is not shown as a dialog, and then the width change is
        // skipped.
        dialog?.let { it.setWidthToMatchParent() }
        setupView(view)
        setupCancelButton(view)
        setupWaitButton(view)
        // This must run after setupView and setupCancelButton. It writes to tvTitle, tvContent and
        // btCancel, which are lateinit and would throw if not yet assigned.
        setupTextByQrCodeType()
    }

/**
 * This method initializes the elements of the dialog and applies the corresponding style.
 *
 * @param view The root view of the dialog.
 */
    private fun setupView(view: View) {
        tvTitle = view.findViewById(R.id.textview_cancellation_title)
        tvContent = view.findViewById(R.id.textview_wait_until_it_is_payed_to_finish_the_sale)

        tvContent.setContentStyle(styleData)
        tvTitle.setHeadStyle(styleData)
    }

    /**
     * Sets text to display in the dialog according to the QR Code transaction type.
     */
    private fun setupTextByQrCodeType() {
        // Any type other than 1, including unknown values, falls back to the payment texts.
        when (qrCodeType) {
            // payment
            0 -> setupTextPaymentQrCodeType()
            // refund
            1 -> setupTextRefundQrCodeType()
            else -> setupTextPaymentQrCodeType()
        }
    }

    /**
     * Sets the dialog text and label for a QR Code return transaction.
     */
    private fun setupTextRefundQrCodeType() {
        tvTitle.setText(R.string.commonui_void_payment_qrcode_cancellation_title)
        tvContent.setText(R.string.commonui_void_payment_qrcode_wait_until_it_is_payed_to_finish_the_operation)
        btCancel.setText(R.string.commonui_void_payment_qrcode_cancel)
    }

    /**
     * Sets the text and labels of the dialog for a QR Code payment transaction.
     */
    private fun setupTextPaymentQrCodeType() {
        tvTitle.setText(R.string.commonui_payment_qrcode_title)
        tvContent.setText(R.string.commonui_payment_qrcode_wait_until_it_is_payed_to_finish_the_sale)
        btCancel.setText(R.string.commonui_payment_qrcode_cancel)
    }

    /**
     * Sets up the button for waiting a QR Code payment.
     *
     * @param view The root view of the dialog.
     */
    private fun setupWaitButton(view: View) {
        btWait = view.findViewById(R.id.button_wait_qr_code)
        btWait.setPositiveButtonStyle(styleData)

        // The callback runs before dismiss, so it executes while the dialog is still showing.
        btWait.setOnClickListener {
            onWait.invoke()
            dismiss()
        }
    }

    /**
     * Sets up the button to cancel a QR Code payment.
     *
     * @param view The root view of the dialog.
     */
    private fun setupCancelButton(view: View) {
        btCancel = view.findViewById(R.id.button_cancel_qr_code)
        btCancel.setNegativeButtonStyle(styleData)

        // The callback runs before dismiss, so it executes while the dialog is still showing.
        btCancel.setOnClickListener {
            onCancel.invoke()
            dismiss()
        }
    }

    /**
     * Sets a callback to be executed when the user confirms the cancellation.
     */
    fun setOnConfirmCancellationListener(onConfirmCancellation: () -> Unit) {
        // Each call replaces the previous listener. The field is read at click time, so setting it
        // after the view is built still takes effect.
        onCancel = onConfirmCancellation
    }

    /**
     * Sets a callback to be executed when the user confirms waiting for the QR Code payment.
     */
    fun setOnWaitForPaymentListener(onConfirmToWait: () -> Unit) {
        onWait = onConfirmToWait
    }
}
