/*
 * Runs payments, voids and activation through a native library. The static block loads that
 * library, and each public method checks its argument and calls the matching native method. The
 * native side calls back into showQRCode, confirmPartialPayment, chooseDccCurrency and
 * confirmDccVoid to put a screen in front of the user. Those up-calls block the calling thread:
 * the static latch tells them whether a screen came up within 30 seconds, and the mOperation
 * semaphore, released once by an Answer, hands back the user's choice. setup must run first, since
 * the link, the permission checks, the broadcasts and the screens all use mContext.
 */
package br.com.obnelia.pagseguro.plugpag;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import br.com.obnelia.pagseguro.lib.commonui.dcc.view.DCCActivity;
import br.com.obnelia.pagseguro.lib.commonui.dcc.view.DccVoidPaymentActivity;
import br.com.obnelia.pagseguro.lib.commonui.dcc.view.UserAcceptanceCallback;
import br.com.obnelia.pagseguro.lib.commonui.qrcode.callback.CommonUICallback;
import br.com.obnelia.pagseguro.lib.commonui.qrcode.common.QrCodeSaleMethod;
import br.com.obnelia.pagseguro.lib.commonui.qrcode.common.QrCodeType;
import br.com.obnelia.pagseguro.lib.log.SmartLog;
import br.com.obnelia.pagseguro.lib.model.extension.SmartModelExtensionKt;
import br.com.obnelia.pagseguro.libswitch.comm.BComp;
import br.com.obnelia.pagseguro.plugpag.error.PlugPagErrorConstants;
import br.com.obnelia.pagseguro.plugpag.exception.input.PlugPagNullParameterException;
import br.com.obnelia.pagseguro.plugpag.extension.ContextExtensionsKt;
import br.com.obnelia.pagseguro.plugpag.listener.PlugPagConfirmationListener;
import br.com.obnelia.pagseguro.plugpag.listener.view.PartialPayConfirmationActivity;
import br.com.obnelia.pagseguro.plugpag.qrcode.view.QrCodeActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SDK's engine. It keeps the SDK's state (context, app identification, the device in use and
 * the listeners), opens the link to the PinPad through BComp, starts the SDK's screens when the
 * native payment core asks for them, and hands the payment core's work to the native library.
 */
public abstract class PlugPagBase {

    /** Action of the sign-in screen, and of the broadcast that carries its PLUGPAG_RESULT. */
    public static final String ACTION_AUTHENTICATION = "br.com.obnelia.pagseguro.plugpag.AUTHENTICATION";
    /**
     * Filter of the receiver that requestAuthentication registers.
     */
    public static final String ACTION_AUTHENTICATION_RESULT = "br.com.obnelia.pagseguro.plugpag.AUTHENTICATION_RESULT";
    /**
     * Extra that carries the calling app's package name in the sign-in intent.
     */
    public static final String EXTRA_PACKAGE = "PLUGPAG_PACKAGE";
    /**
     * Extra that carries the options array of startPlugPagActivity.
     */
    public static final String EXTRA_OPTIONS = "PLUGPAG_OPTIONS";

    // How long a started screen may take to come up
    private static final long SCREEN_TIMEOUT_SECONDS = 30;

    /** Counted down by each SDK screen once it is up. */
    public static CountDownLatch latch;
    public static PartialPayConfirmationActivity mPartialPayConfirmationActivity;

    /**
     * Set by setup. Every permission check, receiver registration and screen start reads it, so
     * setup must come first.
     */
    protected Context mContext;
    /**
     * showQRCode's Pix path reads its name and version, so it must be set before a Pix sale.
     */
    protected PlugPagAppIdentification mAppIdentification;
    protected PlugPagSmartphoneVersionInfo mVersionInfo;
    protected PlugPagEventListener mEventListener;

    /**
     * Set only by setup and read back through getTerminalModel.
     */
    private String mTerminalModel;
    // The device of the last initBTConnection that succeeded
    PlugPagDevice mDevice;
    /**
     * Starts with no permits, so each waitOperation blocks until an operationDone releases one.
     * Permits add up, so a release with no waiter lets the next wait pass at once.
     */
    private final Semaphore mOperation = new Semaphore(0);

    static {
        // Runs once, when the class is first used, so the library is asked for before any native
        // method below is called.
        PlugPagLibraryLoader.loadNativeLibraries();
    }

    protected native int setPlugPagVersions(String model, String libVersion, String applicationCode);

    protected native int setVersionName(String name, String version);

    protected native int setApplicationPackage(String packageName);

    /** Loads what the library keeps for this app (its activation). */
    protected native void initUserProfile(String packageName);

    protected native void setNativeEventListener(PlugPagEventListener listener);

    public native boolean isAuthenticated();

    /** Stops the running operation, which then ends as aborted. */
    public native PlugPagAbortResult abort();

    protected native PlugPagInitializationResult activate(String activationCode, String uniqueId);

    protected native PlugPagTransactionResult payment(PlugPagPaymentData paymentData);

    protected native PlugPagTransactionResult voidTransaction(PlugPagVoidData voidData, boolean qrCode);

    protected abstract String getUniqueID();

    protected abstract Intent getBaseIntent();

    protected abstract Intent setPlugPagActivityFlags(Intent data);

    protected abstract BroadcastReceiver getBroadcastReceiver(PlugPagAuthenticationListener listener);

    protected void setup(Context context, String model) {
        this.mContext = context;
        this.mTerminalModel = model;
    }

    protected String getTerminalModel() {
        return mTerminalModel;
    }

    /** Terminals whose PinPad is on a serial port rather than on Bluetooth. */
    protected boolean isSerialDevice() {
        return SmartModelExtensionKt.isM30();
    }

    /**
     * Opens the link to the device's PinPad by its paired name (or serial path). The mPOS device
     * needs no link. Returns 0, MISSING_PERMISSIONS' result, or the link's negative error code.
     */
    public int initBTConnection(PlugPagDevice device) {
        // A null device ends in an exception, not a result code.
        if (device == null) throw new PlugPagNullParameterException("device");
        // An mPOS device skips both the permission check and BComp, and becomes the current device
        // at once.
        if (!device.isMpos()) {
            if (!hasRequiredPermissions()) {
                SmartLog.log("initBTConnection: missing permissions");
                return PlugPagErrorConstants.MISSING_PERMISSIONS.getResult();
            }
            // The target must be set first, since OpenComm takes no argument.
            BComp.setCommunication(device.getName());
            int res = BComp.OpenComm();
            SmartLog.log("initBTConnection " + device.getName() + ": " + res);
            // A negative code is returned as is, before mDevice is touched: -1 from OpenComm makes
            // this call return -1.
            if (res < 0) return res;
        }
        mDevice = device;
        return 0;
    }

    private boolean hasRequiredPermissions() {
        // All checks must hold. BLUETOOTH_CONNECT is only checked from Build.VERSION_CODES.S on;
        // below that, location and READ_PHONE_STATE are enough.
        return ContextExtensionsKt.hasLocationPermissions(mContext)
                && ContextExtensionsKt.hasPermission(mContext, Manifest.permission.READ_PHONE_STATE)
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || ContextExtensionsKt.hasPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT));
    }

    public PlugPagInitializationResult initializeAndActivatePinpad(PlugPagActivationData activationData) {
        if (activationData == null) throw new PlugPagNullParameterException("activationData");
        // The activation code is paired with the subclass's unique id, and the native result comes
        // back unchanged.
        return activate(activationData.getActivationCode(), getUniqueID());
    }

    public abstract void setEventListener(PlugPagEventListener eventListener);

    public PlugPagTransactionResult doPayment(PlugPagPaymentData paymentData) {
        if (paymentData == null) throw new PlugPagNullParameterException("paymentData");
        PlugPagTransactionResult result = payment(paymentData);
        // The event listener closes the old QR code screen; the Pix screen ends with the sale
        br.com.obnelia.pagseguro.lib.commonui.qrcode.view.QrCodeActivity.close(result.getResult());
        return result;
    }

    public PlugPagTransactionResult voidPayment(PlugPagVoidData voidData) {
        if (voidData == null) throw new PlugPagNullParameterException("voidData");
        // false marks an ordinary void; voidQRCodePayment passes true for a QR code one.
        return voidTransaction(voidData, false);
    }

    public PlugPagTransactionResult voidQRCodePayment(PlugPagVoidData voidData) {
        if (voidData == null) throw new PlugPagNullParameterException("voidData");
        return voidTransaction(voidData, true);
    }

    /**
     * Opens the sign-in screen; its answer comes back as a broadcast to the receiver of
     * getBroadcastReceiver. Returns 0 once the screen is asked for.
     */
    public int requestAuthentication(PlugPagAuthenticationListener listener) {
        // Registered before the screen starts, so an answer sent right away is not missed.
        BroadcastReceiver receiver = getBroadcastReceiver(listener);
        ContextCompat.registerReceiver(mContext, receiver,
                new IntentFilter(ACTION_AUTHENTICATION_RESULT), ContextCompat.RECEIVER_EXPORTED);
        // The subclass's flags are added to the base intent before the action and the package
        // extra.
        Intent intent = setPlugPagActivityFlags(getBaseIntent())
                .setAction(ACTION_AUTHENTICATION)
                .putExtra(EXTRA_PACKAGE, mContext.getPackageName());
        mContext.startActivity(intent);
        return 0;
    }

    protected Intent startPlugPagActivity(String[] options) {
        // Only builds the intent with the options array; the caller must start it.
        return setPlugPagActivityFlags(getBaseIntent()).putExtra(EXTRA_OPTIONS, options);
    }

    /** Blocks until the screen of the current step answers (operationDone). */
    protected void waitOperation() {
        // An interrupt does not end this wait; only an operationDone does.
        mOperation.acquireUninterruptibly();
    }

    protected void operationDone() {
        mOperation.release();
    }

    /**
     * Native up-call: shows the QR code of a Pix payment (qrType 0) or void (1) and returns once
     * the screen is up (0) or -1 if it did not come up. Cancelling there aborts the operation.
     */
    int showQRCode(String qrCode, int value, int qrType) {
        // Each screen gets a fresh latch, since a counted-down latch can't be reused.
        latch = new CountDownLatch(1);
        // Any other qrType, such as 1 for a void, takes the imported screen below, as does a sale
        // when canTapOnPix is false.
        if (qrType == 0 && canTapOnPix()) {
            // A sale's Pix on a device that can also hand it to the customer's phone: the Pix screen
            mContext.startActivity(br.com.obnelia.pagseguro.lib.commonui.qrcode.view.QrCodeActivity.Companion
                    .newInstance(mContext, qrCode, null, QrCodeType.QR_CODE_PAYMENT_TRANSACTION, value, latch,
                            this::abort, null, () -> SmartLog.log("QR code: waiting for the payment"),
                            PIX_SCREEN_LOG, QrCodeSaleMethod.QR_CODE_SALE_PIX, mAppIdentification.getName(),
                            mAppIdentification.getVersion(), ""));
            // The cancel action was handed in at creation, so nothing is attached once this screen
            // is up.
            return awaitScreen() ? 0 : -1;
        }
        mContext.startActivity(QrCodeActivity.newInstance(mContext, qrCode, value, qrType, null));
        // The static instance is read only after the latch shows the screen came up, so the
        // listeners go to the live screen.
        QrCodeActivity screen = awaitScreen() ? QrCodeActivity.instance : null;
        // If the screen did not come up within 30 seconds, no listener is attached and the native
        // side gets -1.
        if (screen == null) return -1;
        screen.setCancelListener(this::abort);
        screen.setWaitForPaymentListener(() -> SmartLog.log("QR code: waiting for the payment"));
        return 0;
    }

    /** As the Pix screen's shouldShowPIXNFC: NFC (a Smart POS's contactless reader), not on an SK800. */
    private boolean canTapOnPix() {
        // On a Smart POS only the terminal's contactless reader counts; elsewhere any NFC adapter
        // does. A phone with NFC that is not an SK800 gives true.
        return !SmartModelExtensionKt.isSK800() && (SmartModelExtensionKt.isSmartpos()
                ? SmartModelExtensionKt.hasContactless() : NfcAdapter.getDefaultAdapter(mContext) != null);
    }

    /** What the Pix screen tells its opener, logged. */
    private static final CommonUICallback PIX_SCREEN_LOG = new CommonUICallback() {
        @Override public void onActivityCreated() { SmartLog.log("Pix screen: created"); }
        @Override public void onActivityClosed() { SmartLog.log("Pix screen: closed"); }
        @Override public void onPlugPagStyleChanged() { SmartLog.log("Pix screen: styled"); }
        @Override public void onError(String message) { SmartLog.log("Pix screen: " + message); }
        @Override public void onCancelClick() { SmartLog.log("Pix screen: cancel"); }
        @Override public void onEnterCodeClick() { SmartLog.log("Pix screen: enter code"); }
    };

    /**
     * Native up-call: asks for the confirmation of a partially approved amount. Only the first
     * answer of the screen counts; the screen is closed afterwards.
     */
    boolean confirmPartialPayment(PlugPagTransactionResult partialResult) {
        // Handed to the screen as its confirmation callback.
        Answer answer = new Answer();
        latch = new CountDownLatch(1);
        mContext.startActivity(PartialPayConfirmationActivity.newInstance(mContext, partialResult, answer, null));
        // If the screen does not come up in time, this returns false at once, without waiting for
        // an answer or closing the screen.
        return awaitScreen() && answer.await(PartialPayConfirmationActivity::close);
    }

    /**
     * Native up-call, after the DCC event of a card issued abroad: the card holder pays in the
     * card's currency (true) or in the origin one (false, also when the time runs out).
     */
    boolean chooseDccCurrency(String markup, String rate, String originLabel, String originAmount,
                              String foreignLabel, String foreignAmount, int timeoutSeconds) {
        // No latch here: the wait is only for the answer, with no 30-second limit on the screen
        // coming up.
        Answer answer = new Answer();
        mContext.startActivity(DCCActivity.Companion.newInstance(mContext, null, answer, markup, rate,
                originLabel, originAmount, foreignLabel, foreignAmount, timeoutSeconds));
        // After the first answer, close runs on the main thread and that answer is returned.
        return answer.await(DCCActivity.Companion::close);
    }

    /** Native up-call: the void of a sale paid in the card's currency goes on (true) or not. */
    boolean confirmDccVoid(String originValue, String originLabel, String foreignValue, String foreignLabel,
                           String date, String time, String paymentMethod) {
        Answer answer = new Answer();
        mContext.startActivity(DccVoidPaymentActivity.Companion.newInstance(mContext, null, answer, originValue,
                originLabel, foreignValue, foreignLabel, date, time, paymentMethod));
        return answer.await(DccVoidPaymentActivity.Companion::close);
    }

    /** The first yes or no of a confirmation screen, which the up-call waits for. */
    private final class Answer implements PlugPagConfirmationListener.PlugPagConfirmationCallback,
            UserAcceptanceCallback {
        /**
         * Turns true on the first answer; later answers find it set and are dropped.
         */
        private final AtomicBoolean answered = new AtomicBoolean();
        /**
         * Written before operationDone releases the semaphore and read after waitOperation
         * acquires it, so that release and acquire make the write visible to the waiting thread.
         */
        private boolean yes;

        @Override
        public void confirm(boolean confirmed) {
            // Both callback types end here, so the first answer from either one wins and releases
            // exactly one permit.
            if (answered.compareAndSet(false, true)) {
                yes = confirmed;
                operationDone();
            }
        }

        @Override
        public void onUserAcceptanceListener(boolean accepted) {
            confirm(accepted);
        }

        /** Waits for the answer, then closes the screen. */
        boolean await(Runnable close) {
            // Blocks the up-call's thread until confirm releases the semaphore.
            waitOperation();
            // The close is posted to the main looper so the screen closes on the UI thread; this
            // thread returns the answer without waiting for the close to run.
            new Handler(Looper.getMainLooper()).post(close);
            return yes;
        }
    }

    private boolean awaitScreen() {
        try {
            // Returns false once 30 seconds pass and the screen has not counted down.
            return latch.await(SCREEN_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the catch cleared, and treats the screen as not up.
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
