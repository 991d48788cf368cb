/*
 * Immutable outcome that initializeAndActivatePinpad returns from the native activate call;
 * callers check getResult against 0 before reading the error fields.
 */
package br.com.obnelia.pagseguro.plugpag;

/**
 * Outcome of an activation or configuration: result 0 is success; otherwise the error code and
 * message tell why (both null on success).
 */
public class PlugPagInitializationResult {

    private final int mResult;
    private final String mErrorCode;
    private final String mErrorMessage;

    /**
     * Values are stored as given; nothing ties a nonzero result to a present error code.
     */
    public PlugPagInitializationResult(int result, String errorCode, String errorMessage) {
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
