/*
 * Holds a transaction step name and copies it into an Android Bundle under the transactionStep
 * key.
 */
package br.com.obnelia.pagseguro.plugpag

import android.os.Bundle

data class StepsMetric(val transactionStep: String) {

    companion object {
        const val TRANSACTION_STEP = "transactionStep"
    }

    fun toBundle(): Bundle = Bundle().apply {
        putString(TRANSACTION_STEP, transactionStep)
    }
}
