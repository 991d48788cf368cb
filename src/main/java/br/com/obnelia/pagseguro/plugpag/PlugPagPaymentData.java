/*
 * Immutable sale request that doPayment checks for null and hands to the native payment call; no
 * field is validated here.
 */
package br.com.obnelia.pagseguro.plugpag;

/**
 * A sale request. Type: 1 credit, 2 debit, 3 voucher, 5 Pix (QR code). Amount in cents.
 */
public class PlugPagPaymentData {

    private final int mType;
    private final int mAmount;
    private final int mInstallmentType;
    private final int mInstallments;
    private final String mUserReference;
    private final boolean mPrintReceipt;

    /**
     * Values are stored as given: a zero or negative amount, or an unknown type, reaches the
     * native side unchanged.
     */
    public PlugPagPaymentData(int type, int amount, int installmentType, int installments,
                              String userReference, boolean printReceipt) {
        this.mType = type;
        // In cents, so 10.50 becomes 1050; as an int it can reach at most 2,147,483,647 cents.
        this.mAmount = amount;
        this.mInstallmentType = installmentType;
        this.mInstallments = installments;
        this.mUserReference = userReference;
        this.mPrintReceipt = printReceipt;
    }

    public int getType() {
        return mType;
    }

    public int getAmount() {
        return mAmount;
    }

    public int getInstallmentType() {
        return mInstallmentType;
    }

    public int getInstallments() {
        return mInstallments;
    }

    public String getUserReference() {
        return mUserReference;
    }

    public boolean isPrintReceipt() {
        return mPrintReceipt;
    }
}
