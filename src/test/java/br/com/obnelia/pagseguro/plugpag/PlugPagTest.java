/*
 * Each test starts from PlugPagNativeStandIn.reset(), granted permissions, an enabled adapter and
 * one bonded pinpad. It then opens a PlugPag with initBTConnection, which must return 0 before any
 * other call. The tests cover printing an image and its printer errors, the lock that refuses
 * payment and configuration, events turned into LED commands and listener texts, and the payment
 * module's power on M30. The model is emptied after each test because DeviceInformation is shared
 * by all of them.
 */
package br.com.obnelia.pagseguro.plugpag;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.pax.dal.IPaymentDevice;
import com.pax.neptunelite.api.NeptuneLiteUser;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import br.com.obnelia.pagseguro.lib.model.DeviceInformation;
import br.com.obnelia.pagseguro.plugpag.listener.PlugPagNativeListener;
import br.com.valratix.substitutos.PinpadSubstituto;
import br.com.valratix.substitutos.SombraAparelhoBt;

/** PlugPag's own calls on a paired PinPad stand-in, with the native-library and PAX stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlugPagNativeStandIn.class, PlugPagNativeStandIn.Smartphone.class, SombraAparelhoBt.class})
public class PlugPagTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private PinpadSubstituto pinpad;
    private PlugPag plugPag;

    @Before
    public void pair() {
        PlugPagNativeStandIn.reset();
        shadowOf(app).grantPermissions(BLUETOOTH_CONNECT, ACCESS_FINE_LOCATION, READ_PHONE_STATE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        pinpad = new PinpadSubstituto("PAX-D195", "00:11:22:33:44:70");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(pinpad.aparelho()));
        plugPag = new PlugPag(app);
        // The device is found by the name it was bonded under.
        assertEquals(0, plugPag.initBTConnection(new PlugPagDevice("PAX-D195")));
    }

    @After
    public void phoneModel() {
        DeviceInformation.INSTANCE.setModel("");
    }

    @Test
    public void printsAnImageFileOnThePinpadPrinter() throws Exception {
        // the image does not compress, so its gzip goes in two 2048-byte parts
        File image = new File(app.getFilesDir(), "recibo.png");
        byte[] bytes = new byte[3000];
        // Seed 3 gives the same bytes on every run.
        new Random(3).nextBytes(bytes);
        Files.write(image.toPath(), bytes);

        assertEquals(0, plugPag.printImageBluetooth(image.getPath()).getResult());
        // The first print holds exactly the file's bytes, so the two parts were joined back whole.
        assertArrayEquals(bytes, pinpad.impressora().impressos().get(0));

        // With papel(false) the same file fails with I002, a non-zero result and a message.
        pinpad.impressora().papel(false);
        PlugPagPrinterBluetoothResult semPapel = plugPag.printImageBluetooth(image.getPath());
        assertEquals("I002", semPapel.getErrorCode());
        assertTrue(semPapel.getResult() != 0 && !semPapel.getErrorMessage().isEmpty());
        assertEquals("I011", plugPag.printImageBluetooth(new File(app.getFilesDir(), "none.png").getPath()).getErrorCode());
        // Still one print: neither the paperless call nor the missing file (I011) printed
        // anything.
        assertEquals(1, pinpad.impressora().impressos().size());
    }

    @Test
    public void aLockedPinpadRefusesSalesAndConfigurationUntilUnlocked() {
        PlugPagPaymentData sale = new PlugPagPaymentData(2, 500, 1, 1, "PED1", false);
        assertEquals(0, plugPag.initializeAndActivatePinpad(new PlugPagActivationData("123456")).getResult());

        assertEquals(0, plugPag.lockPinpad("t0k3n"));
        // While locked, both doPayment and configure return PP1013.
        assertEquals("PP1013", plugPag.doPayment(sale).getErrorCode());
        assertEquals("PP1013", plugPag.configure(new PlugPagConfigurationData()).getErrorCode());

        // Unlocking takes no token; afterwards the same calls succeed.
        assertEquals(0, plugPag.unlockPinpad());
        assertEquals(0, plugPag.configure(new PlugPagConfigurationData()).getResult());
        assertEquals(0, plugPag.doPayment(sale).getResult());
    }

    @Test
    public void eachVoiceEventLightsThePinpadLedAndTheAppGetsTheCleanedText() {
        List<String> texts = new CopyOnWriteArrayList<>();
        // The callback returns 1, yet each onEvent below is expected to return 0, so the two
        // values are separate.
        PlugPagNativeListener listener = new PlugPagNativeListener(e -> {
            texts.add(e.getEventCode() + ":" + e.getCustomMessage());
            return 1;
        });
        for (PlugPagEventData e : Arrays.asList(new VoiceWaitEvent(), new VoiceSaleNotApprovedEvent(),
                new VoiceErrorEvent(), new VoiceCancelEvent(), new VoiceSaleApprovedEvent(),
                new JniEvent(31, " AGUARDANDO\r\n  PAGAMENTO\t"))) {
            assertEquals(0, listener.onEvent(e));
        }

        // Texts and LED commands arrive after onEvent returns, so the test polls until there are
        // six texts and five LEDs.
        await(() -> texts.size() == 6 && leds().size() == 5);
        // One LED per voice event, in order: wait gives Y; not approved, error and cancel give R;
        // approved gives G. The JniEvent lights none.
        assertEquals(Arrays.asList("Y", "R", "R", "R", "G"), leds());
        assertTrue(texts.toString(), texts.contains("31:AGUARDANDO PAGAMENTO"));
    }

    @Test
    public void onAnM30ThePaymentModuleSleepsAndWakesUp() {
        IPaymentDevice module = NeptuneLiteUser.getInstance().getDalWithProcessSafe(app).getPaymentDevice();
        DeviceInformation.INSTANCE.setModel("M30");
        PlugPag m30 = new PlugPag(app);

        m30.sleepPinpad();
        // Status is 1 after sleepPinpad and 3 after wakeupPinpad.
        assertEquals(1, module.getStatus());
        m30.wakeupPinpad();
        assertEquals(3, module.getStatus());

        // a PinPad phone has no payment module to power
        DeviceInformation.INSTANCE.setModel("");
        plugPag.sleepPinpad();
        // The status stays 3: plugPag, built with an empty model, left the module alone.
        assertEquals(3, module.getStatus());
    }

    /** The colour of each LED command the PinPad got ({@code <on><colour><seconds>} at the end). */
    private List<String> leds() {
        // Takes the fourth character from the end, so in every LED command the colour must be
        // followed by exactly three characters.
        return pinpad.comandos().stream().filter(c -> c.startsWith("LED"))
                .map(c -> c.substring(c.length() - 4, c.length() - 3)).collect(Collectors.toList());
    }

    private static void await(BooleanSupplier condition) {
        // Gives up after 10 seconds, checking every 20 ms.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("did not happen in time");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling until the condition holds or the
                // time runs out.
                Thread.currentThread().interrupt();
            }
        }
    }
}
