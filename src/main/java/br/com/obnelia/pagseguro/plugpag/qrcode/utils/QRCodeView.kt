package br.com.obnelia.pagseguro.plugpag.qrcode.utils

import android.content.Context
import android.util.AttributeSet

/**
 * The old QR screen's view: the shared QR code view under the name its layout uses.
 */
class QRCodeView(context: Context, attrs: AttributeSet?) :
    br.com.obnelia.pagseguro.lib.commonui.qrcode.view.QRCodeView(context, attrs)
