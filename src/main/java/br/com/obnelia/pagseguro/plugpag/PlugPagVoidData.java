/*
 * Immutable void request taken by both voidPayment and voidQRCodePayment. The method chosen, not a
 * field, tells the native side whether the void is of a QR code sale.
 */
package br.com.obnelia.pagseguro.plugpag;

/**
 * A void request for the transaction with this code and id.
 */
public class PlugPagVoidData {

    private final String mTransactionCode;
    private final String mTransactionId;
    private final boolean mPrintReceipt;

    public PlugPagVoidData(String transactionCode, String transactionId, boolean printReceipt) {
        this.mTransactionCode = transactionCode;
        this.mTransactionId = transactionId;
        this.mPrintReceipt = printReceipt;
    }

    public String getTransactionCode() {
        return mTransactionCode;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public boolean isPrintReceipt() {
        return mPrintReceipt;
    }
}
