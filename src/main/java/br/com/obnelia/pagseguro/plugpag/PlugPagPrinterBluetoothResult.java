/*
 * Immutable print outcome with the same shape as PlugPagInitializationResult: a result code, 0 on
 * success, plus an error code and a message stored exactly as the constructor receives them.
 */
package br.com.obnelia.pagseguro.plugpag;

/**
 * Outcome of printing on the PinPad's printer: result 0 is success.
 */
public class PlugPagPrinterBluetoothResult {

    private final int mResult;
    private final String mErrorCode;
    private final String mErrorMessage;

    public PlugPagPrinterBluetoothResult(int result, String errorCode, String errorMessage) {
        this.mResult = result;
        this.mErrorCode = errorCode;
        this.mErrorMessage = errorMessage;
    }

    public int getResult() {
        return mResult;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
