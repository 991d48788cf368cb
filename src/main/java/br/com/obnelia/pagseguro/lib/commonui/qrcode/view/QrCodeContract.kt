/*
 * Nests the View role of the QR code screen, which only receives style data.
 */
package br.com.obnelia.pagseguro.lib.commonui.qrcode.view

import br.com.obnelia.pagseguro.lib.commonui.common.model.PlugPagStyleData

interface QrCodeContract {
    interface View {
        fun setStyle(styleData: PlugPagStyleData)
    }
}
