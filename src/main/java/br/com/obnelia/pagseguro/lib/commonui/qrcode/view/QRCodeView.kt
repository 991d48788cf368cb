package br.com.obnelia.pagseguro.lib.commonui.qrcode.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter

/**
 * Draws a QR code of the text given to [setQRCode], as large as the view allows, on white with
 * its quiet zone.
 */
open class QRCodeView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private var matrix: BitMatrix? = null
    private val paint = Paint().apply { color = Color.BLACK }

    fun setQRCode(text: String) {
        matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, mapOf(EncodeHintType.MARGIN to 2))
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val qr = matrix ?: return
        canvas.drawColor(Color.WHITE)
        val cell = minOf(width, height) / qr.width.toFloat()
        val left = (width - cell * qr.width) / 2
        val top = (height - cell * qr.height) / 2
        for (y in 0 until qr.height) for (x in 0 until qr.width) {
            if (qr[x, y]) canvas.drawRect(left + x * cell, top + y * cell, left + (x + 1) * cell, top + (y + 1) * cell, paint)
        }
    }
}
