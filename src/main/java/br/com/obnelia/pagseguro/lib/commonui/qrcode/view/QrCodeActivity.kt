/*
 * Shows a QR code for one of four QrCodeType flows (refund, technical activation, PagBank
 * activation or payment) and handles cancelling or closing that screen. Callers build the launch
 * Intent with newInstance. That call stores the listeners, UI callback, latch and style in
 * companion statics, and puts the QR string, type, sale method, amount in cents and transaction
 * data into extras. initComponents reads the extras, fills the matching QR view, sets texts and
 * switches among the common, payment, NFC Pix and small NFC Pix layouts, then counts down the
 * latch. The static close(status) reaches the live screen through instance, records status in
 * returnStatus and finishes. onPause reports a cancel to cancelListener while returnStatus is
 * still -1.
 */
package br.com.obnelia.pagseguro.lib.commonui.qrcode.view

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import br.com.obnelia.pagseguro.feature.taponpix.view.TapOnPixBaseActivity
import br.com.obnelia.pagseguro.lib.commonui.common.model.PlugPagStyleData
import br.com.obnelia.pagseguro.lib.commonui.databinding.ActivityQrCodeBinding
import br.com.obnelia.pagseguro.lib.commonui.qrcode.callback.CommonUICallback
import br.com.obnelia.pagseguro.lib.commonui.qrcode.common.FormatCurrency
import br.com.obnelia.pagseguro.lib.commonui.qrcode.common.QrCodeSaleMethod
import br.com.obnelia.pagseguro.lib.commonui.qrcode.common.QrCodeType
import br.com.obnelia.pagseguro.lib.log.SmartLog
import br.com.obnelia.pagseguro.lib.model.extension.getPixNFCDrawable
import br.com.obnelia.pagseguro.lib.model.extension.hasPhysicalKeyboard
import br.com.obnelia.pagseguro.lib.model.extension.isSmallLayout
import br.com.obnelia.pagseguro.plugpag.R
import com.bumptech.glide.Glide
import java.util.concurrent.CountDownLatch
import kotlin.jvm.JvmStatic

/**
 * Also serves as the QrCodeContract.View that receives setStyle.
 */
class QrCodeActivity : TapOnPixBaseActivity(), QrCodeContract.View {

    private val binding by lazy { ActivityQrCodeBinding.inflate(layoutInflater) }

    private var cancelDialog: QRCodeCancelDialog? = null
    /**
     * Amount in cents. It is divided by CENTS_PER_REAL before formatting, so 1550 is shown as 15.5
     * through formatMonetaryValue. It stays 0 when there are no extras or the key is missing,
     * because getInt returns 0 for a missing key.
     */
    private var value: Int = DEFAULT_NO_AMOUNT
    private var qrCodeType: QrCodeType = QrCodeType.QR_CODE_TECH_ACTIVATION
    private var qrCodeSaleMethod: QrCodeSaleMethod = QrCodeSaleMethod.QR_CODE_SALE_ELO
    /**
     * -1 means no result has been recorded, and onPause then calls cancelListener.onCancel().
     * close(status) and the NFC Pix path (which sets 0) change it, so pausing afterwards does not
     * report a cancel.
     */
    private var returnStatus = -1
    /**
     * Both flags are computed from the field defaults at construction and so start as false.
     * initComponents recomputes them only when the Intent carries extras.
     */
    private var isPaymentQrCode = (qrCodeType == QrCodeType.QR_CODE_PAYMENT_TRANSACTION)
    private var isQrCodeSaleMethodPix = qrCodeSaleMethod == QrCodeSaleMethod.QR_CODE_SALE_PIX

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SmartLog.log("CommonUI onCreate")
        initComponents()
        // Runs after initComponents so that it receives the flag recomputed from the extras, not
        // the construction-time false.
        setIsQrCodeSalePix(isQrCodeSaleMethodPix)
        uiCallback?.onActivityCreated()
        // Switches the regular NFC layout to its error group. The retry button wired in
        // setupButtons switches it back.
        setQRCodeErrorListener { showNFCErrorMessage() }
        // A cancel dialog that the framework re-created (after a rotation) gets this screen's
        // listeners.
        (supportFragmentManager.findFragmentByTag("QrCodeCancelDialog") as QRCodeCancelDialog?)?.let {
            cancelDialog = createCancelDialog(it)
        }
    }

    /**
     * Shows the normal NFC content and hides the error group. Only the regular nfcPaymentLayout is
     * touched, not the small one.
     */
    private fun showNFCContent() {
        binding.nfcPaymentLayout.nfcSuccessContentGroup.visibility = View.VISIBLE
        binding.nfcPaymentLayout.nfcErrorContentGroup.visibility = View.GONE
    }

    private fun showNFCErrorMessage() {
        binding.nfcPaymentLayout.nfcSuccessContentGroup.visibility = View.GONE
        binding.nfcPaymentLayout.nfcErrorContentGroup.visibility = View.VISIBLE
    }

    /**
     * Each colour is applied only when it is non-null, so a partial style keeps the layout
     * defaults for the rest. Only views of the common layout are styled. The callback is notified
     * after the colours are set.
     */
    override fun setStyle(styleData: PlugPagStyleData) {
        styleData.headTextColor?.let { binding.commonLayout.tvTitle.setTextColor(it) }
        styleData.headBackgroundColor?.let { binding.commonLayout.tvTitle.setBackgroundColor(it) }
        styleData.contentTextValue1Color?.let { binding.commonLayout.tvValue.setTextColor(it) }
        styleData.contentTextColor?.let { binding.commonLayout.tvLoadingMessage.setTextColor(it) }
        styleData.positiveButtonTextColor?.let { binding.commonLayout.btnEnterCode.setTextColor(it) }
        styleData.positiveButtonBackground?.let { binding.commonLayout.btnEnterCode.setBackgroundColor(it) }
        styleData.negativeButtonTextColor?.let { binding.commonLayout.btnCancel.setTextColor(it) }
        styleData.negativeButtonBackground?.let { binding.commonLayout.btnCancel.setBackgroundColor(it) }
        uiCallback?.onPlugPagStyleChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Tells the UI callback after the framework teardown has run.
        uiCallback?.onActivityClosed()
    }

    private fun initComponents() {
        try {
            // Set before anything that can throw, so that close() can still reach and finish this
            // screen if a later step fails.
            instance = this
            // The screen stays on while the QR code waits to be read.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            setContentView(binding.root)

            // Without extras everything keeps its defaults: technical activation, the common
            // layout, no QR string and an amount of 0.
            intent.extras?.let { extras ->

                qrCodeType = (extras.getSerializable(EXTRA_QR_CODE_TYPE) as QrCodeType?)
                    ?: QrCodeType.QR_CODE_TECH_ACTIVATION

                qrCodeSaleMethod = (extras.getSerializable(EXTRA_QR_CODE_SALE_METHOD) as QrCodeSaleMethod?)
                    ?: QrCodeSaleMethod.QR_CODE_SALE_ELO

                isPaymentQrCode = qrCodeType == QrCodeType.QR_CODE_PAYMENT_TRANSACTION
                // The Pix flag also requires shouldShowPIXNFC(). A payment without it (not Pix, or
                // NFC display off) shows the plain payment layout.
                isQrCodeSaleMethodPix = qrCodeSaleMethod == QrCodeSaleMethod.QR_CODE_SALE_PIX && shouldShowPIXNFC()

                // The QR string goes to the view of the flow it belongs to, chosen by the flags
                // computed just above. It is also handed to setQrCode. With no string, no QR view
                // is filled.
                extras.getString(EXTRA_DATA_QR_CODE_STRING)?.let { qrCodeStr ->
                    if (isPaymentQrCode) {
                        handleNfcQRCode(qrCodeStr)
                    } else {
                        handleCommonQRCode(qrCodeStr)
                    }
                    setQrCode(qrCodeStr)
                }

                extras.getString(EXTRA_APP_BINDED_NAME)?.let { name ->
                    setAppBindedName(name)
                }

                extras.getString(EXTRA_APP_BINDED_VERSION)?.let { version ->
                    setAppBindedVersion(version)
                }

                extras.getSerializable(EXTRA_STYLE_DATA)?.let { styleData ->
                    setStyle(styleData as PlugPagStyleData)
                }

                extras.getString(EXTRA_ID_TRANSACTION)?.let { idTransaction ->
                    setIdTransaction(idTransaction)
                }

                // Read last. customizeQrCodeActivity, which runs after this block, uses it for
                // value visibility and the formatted amount.
                value = extras.getInt(EXTRA_DATA_VALUE)
            }

            // Order matters. customizeQrCodeActivity sets texts and some visibility first, and
            // handleQRCodeWithPixLayout then sets the final visibility of each layout and wires
            // its cancel buttons.
            setupButtons()
            customizeQrCodeActivity()
            handleQRCodeWithPixLayout()

        } catch (ex: RuntimeException) {
            // A RuntimeException with a null message is swallowed without a log entry or an
            // onError call.
            ex.message?.let {
                SmartLog.tag(TAG)
                SmartLog.level(Log.ERROR)
                SmartLog.log(it)
                uiCallback?.onError(it)
            }
        } finally {
            // Runs on success and on failure, so a thread waiting on the latch from newInstance is
            // released in both cases.
            countDownLatch?.countDown()
        }
    }

    /**
     * Pix payments draw the code on an NFC view, sized by isSmallLayout. Other payments use the
     * plain payment QR view.
     */
    private fun handleNfcQRCode(qrCode: String) {
        if (isQrCodeSaleMethodPix) {
            setNfcQRCode(qrCode)
        } else {
            binding.paymentLayout.paymentQrCodeView.setQRCode(qrCode)
        }
    }

    private fun setNfcQRCode(qrCode: String) {
        if (isSmallLayout()) {
            binding.nfcPaymentSmallLayout.qrCodeViewNfc.setQRCode(qrCode)
        } else {
            binding.nfcPaymentLayout.qrCodeViewNfc.setQRCode(qrCode)
        }
    }

    private fun handleCommonQRCode(qrCode: String) {
        binding.commonLayout.qrCodeView.setQRCode(qrCode)
    }

    /**
     * Chooses the visible layout. A flow that is not a payment gets the common layout. A Pix
     * payment gets the NFC layout, small or regular. Any other payment gets the plain payment
     * layout. The matching cancel listeners are wired in each case.
     */
    private fun handleQRCodeWithPixLayout() {
        if (isPaymentQrCode) {
            configureNFCComponents()
        } else {
            handleVisibilityCommonLayout()
            setCommonCancelListeners()
        }
    }

    private fun configureNFCComponents() {
        if (isQrCodeSaleMethodPix) {
            // Reported only for Pix payments, just before the NFC layout is chosen.
            trackOnTapOnPixScreenIsCreated()
            configureLayoutForSize()
        } else {
            handleVisibilityQRCodeLayout()
            setQRCodeCancelListeners()
        }
    }

    private fun configureLayoutForSize() {
        if (isSmallLayout()) {
            handleVisibilityNFCSmallLayout()
            setSmallNFCCancelListeners()
        } else {
            handleVisibilityNFCLayout()
            setNFCCancelListeners()
        }
    }

    /**
     * Hides the other three layouts so that only the compact NFC Pix screen remains.
     */
    private fun handleVisibilityNFCSmallLayout() {
        binding.commonLayout.root.visibility = View.GONE
        binding.nfcPaymentLayout.root.visibility = View.GONE
        binding.paymentLayout.root.visibility = View.GONE
        binding.nfcPaymentSmallLayout.root.visibility = View.VISIBLE
    }

    /**
     * Leaves nfcPaymentSmallLayout's visibility as it already is.
     */
    private fun handleVisibilityNFCLayout() {
        binding.commonLayout.root.visibility = View.GONE
        binding.nfcPaymentLayout.root.visibility = View.VISIBLE
        binding.paymentLayout.root.visibility = View.GONE
    }

    private fun handleVisibilityQRCodeLayout() {
        binding.commonLayout.root.visibility = View.GONE
        binding.nfcPaymentLayout.root.visibility = View.GONE
        binding.paymentLayout.root.visibility = View.VISIBLE
    }

    private fun handleVisibilityCommonLayout() {
        binding.commonLayout.root.visibility = View.VISIBLE
        binding.nfcPaymentLayout.root.visibility = View.GONE
        binding.paymentLayout.root.visibility = View.GONE
    }

    /**
     * The cancel and close buttons both go through cancel(), so they behave the same as the back
     * key.
     */
    private fun setSmallNFCCancelListeners() {
        binding.nfcPaymentSmallLayout.btnCancelNfc.setOnClickListener { cancel() }
        binding.nfcPaymentSmallLayout.btnClose.setOnClickListener { cancel() }
    }

    private fun setNFCCancelListeners() {
        binding.nfcPaymentLayout.btnCancelNfc.setOnClickListener { cancel() }
        binding.nfcPaymentLayout.btnClose.setOnClickListener { cancel() }
    }

    private fun setQRCodeCancelListeners() {
        binding.paymentLayout.btnPaymentCancel.setOnClickListener { cancel() }
        binding.paymentLayout.btnPaymentClose.setOnClickListener { cancel() }
    }

    private fun setCommonCancelListeners() {
        binding.commonLayout.btnCancel.setOnClickListener { cancel() }
        // The manual-activation button exists only here. customizeQrCodeActivity makes it visible
        // only for QR_CODE_PAGBANK.
        binding.commonLayout.btnEnterCode.setOnClickListener { manualActivation() }
    }

    private fun customizeQrCodeActivity() {
        // For the three non-payment types, isPaymentQrCode is false, so customizeView writes to
        // the common layout.
        when (qrCodeType) {
            QrCodeType.QR_CODE_REFUND_TRANSACTION -> {
                customizeView(
                    title = R.string.commonui_refund_transaction_title,
                    valueVisibility = View.GONE,
                    subtitleVisibility = View.GONE
                )

                binding.commonLayout.tvLoadingMessage
                    .setText(R.string.commonui_wait_refund_confirmation)
                binding.commonLayout.btnCancel
                    .setText(R.string.commonui_cancel_sale)
            }

            QrCodeType.QR_CODE_TECH_ACTIVATION -> {
                customizeView(
                    title = R.string.commonui_qrcode_title,
                    valueVisibility = View.GONE,
                    subtitleVisibility = View.GONE
                )

                binding.commonLayout.tvLoadingMessage
                    .setText(R.string.commonui_wait_qr_code_confirmation)
                binding.commonLayout.btnCancel
                    .setText(R.string.commonui_cancel)
            }

            QrCodeType.QR_CODE_PAGBANK -> {
                customizeView(
                    title = R.string.commonui_pagbank_activation_title,
                    valueVisibility = View.GONE,
                    subtitleVisibility = View.VISIBLE
                )

                binding.commonLayout.tvLoadingMessage
                    .setText(R.string.commonui_press_enter_code_to_manual_activation)
                // Drops the loading style and hides the spinner, because this screen waits for the
                // user to scan the code or enter it by hand.
                binding.commonLayout.tvLoadingMessage.typeface = Typeface.DEFAULT
                binding.commonLayout.progressQrCode.visibility = View.GONE
                binding.commonLayout.btnCancel
                    .setText(R.string.commonui_back)
                binding.commonLayout.btnEnterCode.visibility = View.VISIBLE
            }

            QrCodeType.QR_CODE_PAYMENT_TRANSACTION -> {
                // The common layout is hidden because a payment shows one of the payment or NFC
                // layouts instead.
                binding.commonLayout.root.visibility = View.GONE
                customizeView(
                    title = if (isQrCodeSaleMethodPix) {
                        R.string.commonui_pix
                    } else {
                        R.string.commonui_request_the_reading_of_the_code_below
                    },
                    valueVisibility = if (value > 0) View.VISIBLE else View.GONE,
                    subtitleVisibility = if (isQrCodeSaleMethodPix) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                )
                handlePaymentQRCode()
            }
        }
    }

    private fun handlePaymentQRCode() {
        if (isPaymentQrCode) {
            setQRCodeCustomization()
        } else {
            configureCommonLayoutCustomization()
        }
    }

    private fun setQRCodeCustomization() {
        if (shouldShowPIXNFC() && isQrCodeSaleMethodPix) {
            // Setting 0 here means a later onPause no longer reports a cancel for an NFC Pix
            // payment.
            returnStatus = 0
            configureNFCPixQRCode()
        } else {
            configureDefaultQRCode()
        }
    }

    private fun configureNFCPixQRCode() {
        if (isSmallLayout()) {
            configureSmallNFCLayout()
        } else {
            configureNFCLayout()
        }
    }

    private fun configureSmallNFCLayout() {
        binding.paymentLayout.root.visibility = View.GONE
        binding.nfcPaymentSmallLayout.root.visibility = View.VISIBLE
        // With a physical keyboard, the on-screen cancel is hidden and the back key cancels
        // through dispatchKeyEvent.
        if (hasPhysicalKeyboard()) {
            binding.nfcPaymentSmallLayout.btnCancelNfc.visibility = View.GONE
        } else {
            binding.nfcPaymentSmallLayout.btnCancelNfc
                .setText(R.string.commonui_cancel_sale)
        }
        // Example: 2599 cents becomes 25.99 before formatting.
        binding.nfcPaymentSmallLayout.tvValueNfc.text = FormatCurrency
            .formatMonetaryValue(value / CENTS_PER_REAL)
        // Loads the NFC animation drawable into the layout's image view, tied to this activity's
        // lifecycle.
        Glide.with(this)
            .load(getPixNFCDrawable(applicationContext))
            .into(binding.nfcPaymentSmallLayout.nfcGif)
    }

    private fun configureNFCLayout() {
        binding.paymentLayout.root.visibility = View.GONE
        binding.nfcPaymentLayout.root.visibility = View.VISIBLE
        binding.nfcPaymentLayout.btnCancelNfc
            .setText(R.string.commonui_cancel_sale)
        binding.nfcPaymentLayout.tvValueNfc.text = FormatCurrency
            .formatMonetaryValue(value / CENTS_PER_REAL)
        Glide.with(this)
            .load(getPixNFCDrawable(applicationContext))
            .into(binding.nfcPaymentLayout.nfcGif)
    }

    private fun configureDefaultQRCode() {
        binding.nfcPaymentLayout.root.visibility = View.GONE
        binding.paymentLayout.root.visibility = View.VISIBLE
        binding.paymentLayout.btnPaymentCancel.setText(R.string.commonui_cancel_sale)
        binding.paymentLayout.tvPaymentValue.text = FormatCurrency
            .formatMonetaryValue(value / CENTS_PER_REAL)
    }

    private fun configureCommonLayoutCustomization() {
        binding.commonLayout.root.visibility = View.VISIBLE
        binding.commonLayout.tvLoadingMessage
            .setText(R.string.commonui_wait_payment_confirmation)
        binding.commonLayout.btnCancel.setText(R.string.commonui_cancel_sale)
        binding.commonLayout.tvValue.text = FormatCurrency
            .formatMonetaryValue(value / CENTS_PER_REAL)
    }

    /**
     * Sends the title and visibility to the layout in use. subtitleVisibility takes effect only on
     * the common layout, because the payment and NFC setters always show their subtitle.
     */
    private fun customizeView(title: Int, valueVisibility: Int, subtitleVisibility: Int) {
        if (isPaymentQrCode) {
            handlePaymentQrCode(title, valueVisibility)
        } else {
            setQRCodeCommonLayout(title, valueVisibility, subtitleVisibility)
        }
    }

    private fun handlePaymentQrCode(title: Int, valueVisibility: Int) {
        // Uses the same Pix and NFC condition as setQRCodeCustomization, so the title lands in the
        // layout that was made visible.
        if (shouldShowPIXNFC() && isQrCodeSaleMethodPix) {
            handleNFCPixLayout(title, valueVisibility)
        } else {
            setQRCodePaymentLayout(title, valueVisibility)
        }
    }

    private fun handleNFCPixLayout(title: Int, valueVisibility: Int) {
        if (isSmallLayout()) {
            setSmallNFCPaymentLayout(title, valueVisibility)
        } else {
            setNFCPaymentLayout(title, valueVisibility)
        }
    }

    private fun setSmallNFCPaymentLayout(title: Int, valueVisibility: Int) {
        binding.nfcPaymentSmallLayout.tvTitleNfc.setText(title)
        binding.nfcPaymentSmallLayout.tvValueNfc.visibility = valueVisibility
        binding.nfcPaymentSmallLayout.tvSubtitleNfc.visibility = View.VISIBLE
    }

    private fun setNFCPaymentLayout(title: Int, valueVisibility: Int) {
        binding.nfcPaymentLayout.tvTitleNfc.setText(title)
        binding.nfcPaymentLayout.tvValueNfc.visibility = valueVisibility
        binding.nfcPaymentLayout.tvSubtitleNfc.visibility = View.VISIBLE
    }

    private fun setQRCodePaymentLayout(title: Int, valueVisibility: Int) {
        binding.paymentLayout.tvPaymentTitle.setText(title)
        binding.paymentLayout.tvPaymentValue.visibility = valueVisibility
        binding.paymentLayout.tvPaymentSubtitle.visibility = View.VISIBLE
    }

    private fun setQRCodeCommonLayout(title: Int, valueVisibility: Int, subtitleVisibility: Int) {
        binding.commonLayout.tvTitle.setText(title)
        binding.commonLayout.tvValue.visibility = valueVisibility
        binding.commonLayout.tvSubtitle.visibility = subtitleVisibility
    }

    private fun cancel() {
        // The UI callback hears every cancel request before it is acted on.
        uiCallback?.onCancelClick()
        // Activation flows cancel at once. Refund and payment flows first ask for confirmation in
        // a dialog.
        if (qrCodeType == QrCodeType.QR_CODE_TECH_ACTIVATION
            || qrCodeType == QrCodeType.QR_CODE_PAGBANK
        ) {
            cancelListener.onCancel()

        } else {
            // While a dialog reference is held, further taps or back presses do nothing. The
            // reference is cleared by the dialog's two listeners or by dismissCancelDialog.
            if (cancelDialog == null) {
                cancelDialog = createCancelDialog()

                cancelDialog?.let {
                    // The tag lookup stops a second dialog from being shown over one the fragment
                    // manager already holds.
                    if (supportFragmentManager.findFragmentByTag("QrCodeCancelDialog") == null && !it.isAdded && !it.isVisible) {
                        it.show(supportFragmentManager, "QrCodeCancelDialog")
                    }
                }
            }
        }
    }

    private fun manualActivation() {
        uiCallback?.onEnterCodeClick()
        // Skipped silently when newInstance received no manual listener.
        manualActivationListener?.onManualActivation()
    }

    /**
     * Uses the style stored in the companion by newInstance, not the copy read from the extras. A
     * dialog passed in (one the framework re-created) only gets the listeners.
     */
    private fun createCancelDialog(dialog: QRCodeCancelDialog = QRCodeCancelDialog(styleData, qrCodeType)) = dialog.apply {
        // The dialog can only be left through one of its two buttons.
        isCancelable = false
        setOnConfirmCancellationListener {
            // For Pix payments the base class is told about the cancellation before cancelListener
            // is.
            if (isPaymentQrCode && isQrCodeSaleMethodPix) {
                SmartLog.log("On cancel dialog clicked")
                onCancelButtonClicked()
            }
            cancelListener.onCancel()
            // Clearing the reference lets a later cancel() build a new dialog.
            cancelDialog = null
        }
        setOnWaitForPaymentListener {
            // The screen stays open. Only the listener, which may be null, is told to keep
            // waiting.
            waitForPaymentListener?.onWaitForPayment()
            cancelDialog = null
        }
    }

    private fun dismissCancelDialog() {
        // Dismisses only a resumed dialog on a screen that is not finishing. The reference is
        // cleared in every case, so the next cancel() creates a fresh dialog.
        if (!isFinishing && cancelDialog?.isResumed == true) {
            cancelDialog?.dismiss()
        }
        cancelDialog = null
    }

    private fun setupButtons() {
        // Retry exists only in the regular NFC layout. It restores the normal content before the
        // base class retries.
        binding.nfcPaymentLayout.btnNfcErrorRetry.setOnClickListener {
            showNFCContent()
            onRetryButtonClicked()
        }
    }

    override fun onBackPressed() {
        // Back never finishes the screen directly. It follows the same path as the cancel buttons.
        cancel()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen removes any open confirmation dialog.
        dismissCancelDialog()
        // Any pause while no result is recorded reports a cancel, not only a finish. For example,
        // close(3) sets 3 first, so no cancel is reported, but close() keeps -1, so onCancel runs.
        if (returnStatus == -1) {
            cancelListener.onCancel()
        }
    }

    override fun onResume() {
        super.onResume()
        SmartLog.log("onResume QrCodeActivity")
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // With a physical keyboard, every key-up is consumed: back cancels and all other keys are
        // swallowed. Key-down events, and all keys on devices without one, use normal dispatch.
        return if (hasPhysicalKeyboard() && event?.action == KeyEvent.ACTION_UP) {
            SmartLog.tag(TAG)
            SmartLog.log("Physical keyboard detected")
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                SmartLog.tag(TAG)
                SmartLog.log("Cancel keyboard pressed. Canceling QR Code.")
                cancel()
                true
            } else {
                SmartLog.tag(TAG)
                SmartLog.log("Keyboard event handled")
                true
            }
        } else {
            super.dispatchKeyEvent(event)
        }
    }

    companion object {
        private const val TAG = "QrCodeActivity"
        private const val EXTRA_DATA_QR_CODE_STRING: String = "EXTRA_DATA_QR_CODE_STRING"
        private const val EXTRA_STYLE_DATA: String = "EXTRA_STYLE_DATA"
        private const val EXTRA_QR_CODE_TYPE: String = "EXTRA_QR_CODE_TYPE"
        private const val EXTRA_QR_CODE_SALE_METHOD: String = "EXTRA_QR_CODE_SALE_METHOD"
        private const val EXTRA_DATA_VALUE: String = "EXTRA_DATA_VALUE"
        private const val EXTRA_APP_BINDED_NAME: String = "EXTRA_BINDED_NAME"
        private const val EXTRA_APP_BINDED_VERSION: String = "EXTRA_BINDED_VERSION"
        private const val EXTRA_ID_TRANSACTION: String = "EXTRA_ID_TRANSACTION"
        private const val DEFAULT_NO_AMOUNT = 0
        private const val CENTS_PER_REAL = 100.0
        /**
         * Set only by newInstance. Reading it before newInstance has run throws
         * UninitializedPropertyAccessException.
         */
        lateinit var cancelListener: CancelListener
        var manualActivationListener: ManualActivationListener? = null
        var waitForPaymentListener: WaitForPaymentListener? = null
        var uiCallback: CommonUICallback? = null
        /**
         * Supplied by newInstance and released in initComponents' finally block.
         */
        private var countDownLatch: CountDownLatch? = null
        @JvmStatic
        var instance: QrCodeActivity? = null
        /**
         * Kept only for the cancel dialog. The screen itself is styled from the extras copy.
         */
        private var styleData: PlugPagStyleData? = null

        @JvmStatic
        fun close(status: Int) {
            // A no-op when no screen is live, so repeated calls are harmless.
            instance?.run {
                // The slide transition is applied only below Android O.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    this.overridePendingTransition(R.anim.slide_up, R.anim.slide_down)
                }
                // Recorded before finish() so that onPause, which runs during finishing, sees the
                // status.
                returnStatus = status
                finish()
                instance = null
            }
        }

        fun close() {
            // Keeps returnStatus at -1, so onPause still reports a cancel.
            close(-1)
        }

        fun newInstance(
            context: Context,
            qrCodeData: String,
            plugPagStyleData: PlugPagStyleData? = null,
            type: QrCodeType? = null,
            value: Int = DEFAULT_NO_AMOUNT,
            latch: CountDownLatch? = null,
            onCancelListener: CancelListener,
            manualListener: ManualActivationListener? = null,
            waitForPayment: WaitForPaymentListener? = null,
            commonUICallback: CommonUICallback,
            qrCodeSaleMethod: QrCodeSaleMethod = QrCodeSaleMethod.QR_CODE_SALE_ELO,
            appBindedName: String = "",
            appBindedVersion: String = "",
            transactionId: String = "",
        ): Intent {
            // These are shared statics, so each call replaces the listeners and latch of any
            // earlier screen.
            countDownLatch = latch
            cancelListener = onCancelListener
            manualActivationListener = manualListener
            waitForPaymentListener = waitForPayment
            uiCallback = commonUICallback
            styleData = plugPagStyleData
            return Intent(context, QrCodeActivity::class.java).apply {
                // NEW_TASK lets a non-Activity context start the screen. CLEAR_TASK, which needs
                // NEW_TASK, removes the other activities in that task first.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                putExtra(EXTRA_DATA_QR_CODE_STRING, qrCodeData)
                putExtra(EXTRA_STYLE_DATA, plugPagStyleData)
                // A null type is stored as given and read back as technical activation.
                putExtra(EXTRA_QR_CODE_TYPE, type)
                putExtra(EXTRA_QR_CODE_SALE_METHOD, qrCodeSaleMethod)
                putExtra(EXTRA_DATA_VALUE, value)
                putExtra(EXTRA_APP_BINDED_NAME, appBindedName)
                putExtra(EXTRA_APP_BINDED_VERSION, appBindedVersion)
                putExtra(EXTRA_ID_TRANSACTION, transactionId)
            }
        }
    }
}
