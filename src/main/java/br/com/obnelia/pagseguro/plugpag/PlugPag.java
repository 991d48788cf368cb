/*
 * Adapts the shared PlugPagBase payment flow to smartphone-class terminals. The constructor sets
 * up the BComp link and registers library and app identity with native code, stopping with a
 * PlugPagException on any non-zero code. It then copies keymap.dat and every asset into the files
 * directory and tries to load the DAL. On M30 models the DAL powers the payment device on and off,
 * and authentication wakes it and opens the /dev/ttyS4 link, which a successful authentication
 * broadcast opens once more before the listener hears of it. Printing drives a PrinterBluetoothAPI
 * through BComp's static calls, and locking, unlocking and configuration are native methods.
 */
package br.com.obnelia.pagseguro.plugpag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.nfc.NfcAdapter;
import android.os.Build;

import br.com.obnelia.pagseguro.lib.log.SmartLog;
import br.com.obnelia.pagseguro.lib.model.DeviceInformation;
import br.com.obnelia.pagseguro.lib.model.extension.SmartModelExtensionKt;
import br.com.obnelia.pagseguro.lib.printerbluetooth.IBluetooth;
import br.com.obnelia.pagseguro.lib.printerbluetooth.PrinterBluetoothAPI;
import br.com.obnelia.pagseguro.lib.printerbluetooth.PrinterBluetoothResult;
import br.com.obnelia.pagseguro.libswitch.comm.BComp;
import br.com.obnelia.pagseguro.plugpag.exception.PlugPagException;
import br.com.obnelia.pagseguro.plugpag.extension.PlugPagErrorExtensionsKt;
import br.com.obnelia.pagseguro.plugpag.libswitch.LibSwitchReturn;
import br.com.obnelia.pagseguro.plugpag.libswitch.LibSwitchReturnOption;
import br.com.obnelia.pagseguro.plugpag.listener.PlugPagNativeListener;

import com.pax.dal.IDAL;
import com.pax.neptunelite.api.NeptuneLiteUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * mContext, mAppIdentification, mVersionInfo and mEventListener are not declared here; they come
 * from the base class chain.
 */
public class PlugPag extends PlugPagBase implements IPlugPagSmartphone {
    /**
     * In milliseconds, compared with currentTimeMillis differences, so the wake loop gives up
     * after 20 s.
     */
    private static final int PAYMENT_DEVICE_POWER_TIMEOUT = 20000;
    /**
     * The four status values are what getPaymentDevice().getStatus() is compared against in
     * wakeupPinpad's switch.
     */
    private static final int PAYMENT_DEVICE_POWER_STATUS_NO_POWER = 0x00000001;
    private static final int PAYMENT_DEVICE_POWER_STATUS_NOT_READY = 0x00000002;
    private static final int PAYMENT_DEVICE_POWER_STATUS_READY = 0x00000003;
    private static final int PAYMENT_DEVICE_POWER_STATUS_DORMANCY = 0x00000004;

    PlugPagEventListener mNativeEventListener = null;
    public static int SELECTED_ITEM_IDX;

    /**
     * Null until loadIDal succeeds; every method that touches the DAL calls loadIDal first and
     * stops when it returns false.
     */
    private IDAL idal = null;

    // this is used to turn the nfc off when calling plugpag
    // and on again when it ends
    private boolean mayTurnNFCOn = false;

    /**
     * Each checked native call below returns 0 on success. Any other code aborts construction with
     * a PlugPagException carrying that code and the given message, so a half-configured instance
     * is never returned.
     */
    public PlugPag(final Context context) {
        // The context is kept as given, whereas BComp keeps the application context.
        this.mContext = context;
        mAppIdentification = PlugPagAppIdentification.of(context);
        this.mVersionInfo = new PlugPagSmartphoneVersionInfo();

        // Runs before the native calls, and only the first PlugPag in the process creates the
        // link; later instances reuse it.
        BComp.initCommunication(context);

        // This model goes to native code and to setup; doPayment later overwrites
        // DeviceInformation's model with getTerminalModel().
        String model = DeviceInformation.INSTANCE.getModel();
        int res = setPlugPagVersions(
                model,
                this.mVersionInfo.getLibVersion(),
                this.mVersionInfo.getApplicationCode()
        );

        if (res != 0)
            throw new PlugPagException(
                    PlugPagErrorExtensionsKt.toPlugPagErrorOr(
                            res,
                            "As versões da PlugPag são inválidas"
                    )
            );

        // Runs only after the versions were accepted, and before the app's identity is sent.
        setup(context, model);

        res = setVersionName(this.mAppIdentification.getName(), this.mAppIdentification.getVersion());
        if (res != 0)
            throw new PlugPagException(
                    PlugPagErrorExtensionsKt.toPlugPagErrorOr(
                            res,
                            "Identificação do app inválido"
                    )
            );

        // The package name is also what initUserProfile receives below.
        res = setApplicationPackage(context.getPackageName());
        if (res != 0)
            throw new PlugPagException(
                    PlugPagErrorExtensionsKt.toPlugPagErrorOr(
                            res,
                            "Identificação do app inválido"
                    )
            );

        // Reached only when all three native checks returned 0.
        this.initUserProfile(context.getPackageName());

        // keymap.dat is rewritten from the asset on every construction. A failure is only logged,
        // and construction continues.
        try {
            // A missing asset throws here and is caught below, so construction still succeeds
            // without keymap.dat.
            InputStream in = context.getAssets().open("keymap.dat");
            // FileOutputStream truncates an existing file, so the old copy is fully replaced.
            FileOutputStream fileout = new FileOutputStream(new File(context.getFilesDir(), "keymap.dat"));
            byte[] buf = new byte[4096];
            int len;
            // read returns -1 at the end of the stream, which ends the loop; each pass writes only
            // the len bytes read.
            while ((len = in.read(buf)) > 0) {
                fileout.write(buf, 0, len);
            }
            fileout.flush();
            fileout.close();
            in.close();
        } catch (Exception e) {
            SmartLog.log("Error while copying keymap.dat");
            SmartLog.throwable(e);
        }

        // Its boolean is ignored; on a non-serial device the DAL simply stays null.
        this.loadIDal();
        // This walk starts at the asset root, where keymap.dat was opened above, so that file is
        // written a second time.
        copyResources();
    }

    /**
     * Mirrors the whole asset tree into the app's files directory, overwriting files of the same
     * name. An error while listing the root is logged and stops the copy.
     */
    protected void copyResources() {
        try {
            AssetManager assetManager = this.mContext.getAssets();
            // Only top-level names are listed here; copy recurses into each one.
            String[] files = assetManager.list("");
            File filesDir = this.mContext.getFilesDir();

            for (int i = 0; i < files.length; i++) {
                // copy catches its own errors, so a failing entry does not stop this loop.
                copy(assetManager, filesDir, files[i]);
            }
        } catch (Exception e) {
            SmartLog.log("Error while copying assets");
            SmartLog.throwable(e);
        }
    }

    /**
     * Recursive. The path is relative to the asset root and is reused relative to filesDir. Null
     * arguments are ignored. Errors are caught per entry, so one failed asset does not stop its
     * siblings.
     */
    private void copy(AssetManager assetManager, File filesDir, String path) {
        if (assetManager == null || filesDir == null || path == null) {
            return;
        }
        // Allocated on each call, so every level of recursion reads with its own 1024-byte buffer.
        byte[] buffer = new byte[1024];

        // The asset path a/b.dat maps to filesDir/a/b.dat, so the tree keeps its shape.
        String newPath = new File(filesDir, path).getAbsolutePath();

        String[] assets = null;

        try {
            assets = assetManager.list(path);
            File file = new File(newPath);
            // A path with no children is treated as a file. An empty asset directory also lands
            // here; opening it fails, and that failure is only logged.
            if (assets == null || assets.length <= 0) {
                // createNewFile only makes sure the file exists; the FileOutputStream below
                // truncates any old content.
                if (!file.exists())
                    file.createNewFile();
                InputStream in = assetManager.open(path);
                OutputStream out = new FileOutputStream(file);

                // Logs the target path first, then the asset path.
                SmartLog.log("Copying resource: " + newPath + " " + path);
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }

                out.flush();
                out.close();
                in.close();
            } else {
                // mkdir makes a single level; its parent already exists because a directory is
                // handled before its children.
                if (!file.exists())
                    file.mkdir();
                for (int i = 0; i < assets.length; ++i) {
                    // Children are joined with "/", so fonts and a.ttf give fonts/a.ttf.
                    copy(assetManager, filesDir, path + "/" + assets[i]);
                }
            }
        } catch (Exception e) {
            SmartLog.log("Error while copying assets");
            SmartLog.throwable(e);
        }
    }

    /**
     * Stores the current terminal model in DeviceInformation before the base payment flow runs.
     */
    @Override
    public PlugPagTransactionResult doPayment(PlugPagPaymentData paymentData) {
        String model = getTerminalModel();

        // Set on every payment, before the base flow starts.
        DeviceInformation.INSTANCE.setModel(model);

        return super.doPayment(paymentData);
    }

    /**
     * Only serial devices get a DAL; other devices always return false. The object is cached once
     * loaded. A failed load leaves it null, so the next call tries again.
     */
    private boolean loadIDal() {
        // Checked before the cache, so on non-serial devices this returns false without touching
        // NeptuneLiteUser.
        if (!isSerialDevice()) {
            return false;
        }

        if (this.idal != null) {
            return true;
        }

        try {
            // getDalWithProcessSafe gets the stored context, which may be the Activity passed to
            // the constructor.
            this.idal = NeptuneLiteUser.getInstance().getDalWithProcessSafe(this.mContext);
        } catch (Exception e) {
            SmartLog.log("Error while loading neptune dal object");
            SmartLog.throwable(e);
        }

        // Any caller that gets false skips its DAL work.
        return this.idal != null;
    }

    /**
     * Only acts on M30 terminals with a DAL. Polls the payment device until it reports READY or
     * PAYMENT_DEVICE_POWER_TIMEOUT (20000 ms) passes. A timeout is not reported; only the elapsed
     * time is logged.
     */
    @Override
    public void wakeupPinpad() {
        // Non-serial devices and failed DAL loads return here, before the model check.
        if (!loadIDal())
            return;

        // make sure power is enabled
        if (SmartModelExtensionKt.isM30()) {
            try {
                // One start time serves both the timeout test and the logged duration.
                long timeStartSmartPoint = System.currentTimeMillis();

                // Bounded by the timeout: with NOT_READY on every pass, the 100 ms sleeps allow at
                // most about 200 passes before 20000 ms elapse.
                while (this.idal.getPaymentDevice().getStatus() != PAYMENT_DEVICE_POWER_STATUS_READY) {
                    if (System.currentTimeMillis() - timeStartSmartPoint >= PAYMENT_DEVICE_POWER_TIMEOUT) {
                        break;
                    }

                    // Status is read again here, so it may differ from the loop condition. A READY
                    // value just ends the loop on the next check.
                    int status = this.idal.getPaymentDevice().getStatus();
                    switch (status) {
                        case PAYMENT_DEVICE_POWER_STATUS_READY:
                            break;
                        case PAYMENT_DEVICE_POWER_STATUS_NOT_READY:
                            // Wait device to be ready
                            Thread.sleep(100);
                            break;
                        // Dormancy and any unknown status are answered with a wakeup request.
                        case PAYMENT_DEVICE_POWER_STATUS_DORMANCY:
                        default:
                            // No sleep follows wakeup or controlPower, so the status is polled
                            // again at once.
                            this.idal.getPaymentDevice().wakeup();
                            break;
                        case PAYMENT_DEVICE_POWER_STATUS_NO_POWER:
                            // Power is switched on when there is none, and the next pass then sees
                            // the new status.
                            this.idal.getPaymentDevice().controlPower(true);
                            break;

                    }
                }

                // Logged both on success and after a timeout.
                SmartLog.log("Time to wake pinpad up: " + (System.currentTimeMillis() - timeStartSmartPoint));
            } catch (Exception e) {
                // An exception, including an interrupt during the 100 ms sleep, ends the wait and
                // is only logged, so the caller returns normally.
                SmartLog.log("Error while waking up pinpad");
                SmartLog.throwable(e);
            }
        }
    }

    /**
     * Only on M30 terminals: cuts payment device power. wakeupPinpad restores it through
     * controlPower(true).
     */
    @Override
    public void sleepPinpad() {
        if (!loadIDal())
            return;

        if (SmartModelExtensionKt.isM30()) {
            try {
                // A failure is only logged, so the caller cannot tell whether power was cut.
                this.idal.getPaymentDevice().controlPower(false);
            } catch (Exception e) {
                SmartLog.log("Error while sleeping pinpad");
                SmartLog.throwable(e);
            }
        }
    }

    /**
     * The adapter forwards open, close, send and receive to BComp and returns its codes unchanged.
     * The printer result is copied field by field.
     */
    @Override
    public PlugPagPrinterBluetoothResult printImageBluetooth(String data) {
        // data goes into the log and on to PrinterBluetoothAPI unchanged.
        SmartLog.log("Iniciando a impressao do arquivo: " + data);
        // The app's name and version from mAppIdentification travel with the print job.
        PrinterBluetoothAPI printerBluetoothAPI = new PrinterBluetoothAPI("4.15.1.2",
                mAppIdentification.getName(), mAppIdentification.getVersion(), data, new IBluetooth() {
            @Override
            public int closeConnection() {
                SmartLog.log("Fechando conexao.");
                // These four calls use the process-wide BComp link, the same instance every BComp
                // user shares.
                return BComp.CloseComm();
            }

            @Override
            public int openConnection() {
                SmartLog.log("Abrindo conexao.");
                return BComp.OpenComm();
            }

            @Override
            public int writeBuffer(byte[] data, int length) {
                SmartLog.log("Enviando dados:");
                int res = BComp.SendBlock(data, length);
                SmartLog.log("writeBuffer bytes enviados :" + res);
                return res;
            }

            @Override
            public int readBuffer(byte[] buffer, int[] length, int timeout) {
                SmartLog.log("Recebendo dados.");
                return BComp.GetBuffer(buffer, length, timeout);
            }
        });

        // print hands back a finished result, so this method blocks until the exchange ends.
        PrinterBluetoothResult result = printerBluetoothAPI.print();

        return new PlugPagPrinterBluetoothResult(result.getResult(), result.getErrorCode(), result.getErrorMessage());
    }

    /**
     * Only on serial devices, and disable is called by reflection. The flag records that NFC was
     * on, so turnNFCOn re-enables only NFC this class switched off. On a device without NFC,
     * getDefaultAdapter returns null, and the resulting exception is only logged.
     */
    private void turnNFCOff() {
        try {
            if (!isSerialDevice()) {
                return;
            }
            if (NfcAdapter.getDefaultAdapter(this.mContext).isEnabled()) {
                this.mayTurnNFCOn = true;
                NfcAdapter.getDefaultAdapter(this.mContext).getClass().getDeclaredMethod("disable")
                        .invoke(NfcAdapter.getDefaultAdapter(this.mContext));
            }
        } catch (Exception e) {
            SmartLog.log("Error while turning NFC off");
            SmartLog.throwable(e);
        }
    }

    private void turnNFCOn() {
        try {
            if (!isSerialDevice()) {
                return;
            }
            if (!NfcAdapter.getDefaultAdapter(this.mContext).isEnabled()) {
                if (this.mayTurnNFCOn)
                    NfcAdapter.getDefaultAdapter(this.mContext).getClass().getDeclaredMethod("enable")
                            .invoke(NfcAdapter.getDefaultAdapter(this.mContext));
            }
            // Cleared whether or not NFC was re-enabled, so one off/on pair re-enables at most
            // once.
            this.mayTurnNFCOn = false;
        } catch (Exception e) {
            SmartLog.log("Error while turning NFC on");
            SmartLog.throwable(e);
        }
    }

    /**
     * Blocks the caller: it starts the menu activity, then waits in waitOperation before reading
     * SELECTED_ITEM_IDX. The result is always PSC_OK with that index. Because the index is static,
     * all instances share it.
     */
    private LibSwitchReturnOption requestMenuInput(String[] options, int menuType) {
        SmartLog.log("requestMenuInput");
        SmartLog.log(Integer.toString(menuType));
        LibSwitchReturnOption returnSwitch = new LibSwitchReturnOption(LibSwitchReturn.LibSwitchValue.PSC_OK, 0);
        SmartLog.log("requestMenuInput Padrão");
        this.mContext.startActivity(this.startPlugPagActivity(options));
        waitOperation();
        returnSwitch.setOption(SELECTED_ITEM_IDX);
        return returnSwitch;
    }

    @Override
    public void setEventListener(PlugPagEventListener eventListener) {
        // Each call wraps the given listener in a new PlugPagNativeListener for the native side.
        this.mEventListener = eventListener;
        setNativeEventListener(new PlugPagNativeListener(this.mEventListener));
    }

    /**
     * The pinpad is woken and, on M30, the serial link is opened before the base authentication
     * starts.
     */
    @Override
    public int requestAuthentication(final PlugPagAuthenticationListener listener) {
        // Wake comes first, so on M30 the payment device is powered before initBTConnection opens
        // its port; both steps do nothing on other models.
        this.wakeupPinpad();
        this.initBtConnectionWhenM30();

        // The base call's return code is passed back unchanged.
        return super.requestAuthentication(listener);
    }

    @Override
    protected String getUniqueID() {
        return Build.ID;
    }

    /**
     * On M30 the connection goes over the serial port /dev/ttyS4.
     */
    private void initBtConnectionWhenM30() {
        if (SmartModelExtensionKt.isM30()) {
            // A new PlugPagDevice is built on each call, always for the same port.
            initBTConnection(new PlugPagDevice("/dev/ttyS4"));
        }
    }

    @Override
    protected Intent getBaseIntent() {
        // A blank Intent with no action, component or extras.
        return new Intent();
    }

    /**
     * Starting an activity from a non-Activity Context requires FLAG_ACTIVITY_NEW_TASK. setFlags
     * replaces any flags already on the intent.
     */
    @Override
    protected Intent setPlugPagActivityFlags(Intent data) {
        data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return data;
    }

    @Override
    protected BroadcastReceiver getBroadcastReceiver (
            final PlugPagAuthenticationListener listener
    ) {
        // Each call makes a fresh receiver, tied to the listener it was built with.
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing PLUGPAG_RESULT extra reads as -1 and counts as an error; only 0 is
                // success.
                int result = intent.getIntExtra("PLUGPAG_RESULT", -1);

                if (result == 0) {
                    // On success the M30 serial link is opened before the listener is told.
                    initBtConnectionWhenM30();
                    listener.onSuccess();
                } else {
                    // A failure and a missing extra both reach onError with no code attached.
                    listener.onError();
                }

                // Unregisters after the first broadcast, so each receiver handles exactly one
                // result.
                context.unregisterReceiver(this);
            }
        };
    }

    /**
     * Implemented in native code; the token is passed across and the native return code comes back
     * as is.
     */
    @Override
    public native int lockPinpad(String token);

    /**
     * Native, with no argument; its int code comes straight from native code.
     */
    @Override
    public native int unlockPinpad();

    /**
     * Native as well: the result object is built on the native side.
     */
    @Override
    public native PlugPagInitializationResult configure(PlugPagConfigurationData data);
}
