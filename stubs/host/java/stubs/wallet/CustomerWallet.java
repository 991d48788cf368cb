// Stand-in for the customer's phone held against the reader: its wallet apps (card emulation) and,
// for a reading phone, the part of Android's NFC service that reaches the tag (INfcTag), which
// Robolectric lacks. It answers the APDUs it receives as an ISO 7816-4 card would and keeps what
// was written to it.
package stubs.wallet;

import android.net.Uri;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.com.obnelia.pagseguro.plugpag.libterminal.nfc.NFCManager;

public class CustomerWallet implements NFCManager.Card {
    private static final byte[] OK = {(byte) 0x90, 0x00};
    private static final byte[] NOT_FOUND = {0x6A, (byte) 0x82};
    private static final byte[] NOT_ALLOWED = {0x69, (byte) 0x86};
    private static final byte[] WRONG_LENGTH = {0x67, 0x00};
    private static final byte[] UNKNOWN_INS = {0x6D, 0x00};

    private final byte[] ndefAid;
    private final byte[] pixAid;
    private byte[] selected;
    private byte[] file = new byte[0];
    private final List<byte[]> received = new ArrayList<>();

    /**
     * @param ndefAid the id of a wallet that takes the Pix code as an NDEF message, or null
     * @param pixAid  the id of a wallet that takes the Pix code as is, or null
     */
    public CustomerWallet(byte[] ndefAid, byte[] pixAid) {
        this.ndefAid = ndefAid;
        this.pixAid = pixAid;
    }

    @Override
    public synchronized byte[] transceive(byte[] apdu) {
        received.add(apdu.clone());
        if (apdu.length < 4) {
            return WRONG_LENGTH;
        }
        // Only INS and P1 are checked, so any CLA, any P2 and any trailing Le byte are accepted,
        // where ISO 7816-4 cards reject a class or parameters they don't support.
        if (apdu[1] == (byte) 0xA4 && apdu[2] == 0x04) {
            return select(apdu);
        }
        if (apdu[1] == (byte) 0xD6) {
            return update(apdu);
        }
        return UNKNOWN_INS;
    }

    private byte[] select(byte[] apdu) {
        int lc = apdu.length > 4 ? apdu[4] & 0xFF : 0;
        if (apdu.length < 5 + lc) {
            return WRONG_LENGTH;
        }
        byte[] aid = Arrays.copyOfRange(apdu, 5, 5 + lc);
        if (Arrays.equals(aid, ndefAid) || Arrays.equals(aid, pixAid)) {
            selected = aid;
            file = new byte[0];
            return OK;
        }
        selected = null;
        return NOT_FOUND;
    }

    private byte[] update(byte[] apdu) {
        if (selected == null) {
            return NOT_ALLOWED;
        }
        // P1 and P2 are read together as one 16-bit offset, so a P1 with its top bit set only
        // moves the offset here, whereas ISO 7816-4 takes such a P1 as naming a short file
        // identifier with P2 alone as the offset.
        int offset = ((apdu[2] & 0xFF) << 8) | (apdu[3] & 0xFF);
        int start;
        int lc;
        if (apdu.length > 6 && apdu[4] == 0x00) { // extended length: 00 Lc1 Lc2
            lc = ((apdu[5] & 0xFF) << 8) | (apdu[6] & 0xFF);
            start = 7;
        } else if (apdu.length > 4) {
            lc = apdu[4] & 0xFF;
            start = 5;
        } else {
            return WRONG_LENGTH;
        }
        if (apdu.length < start + lc) {
            return WRONG_LENGTH;
        }
        if (file.length < offset + lc) {
            file = Arrays.copyOf(file, offset + lc);
        }
        System.arraycopy(apdu, start, file, offset, lc);
        return OK;
    }

    /** The command APDUs received so far, in order. */
    public synchronized List<byte[]> received() {
        return new ArrayList<>(received);
    }

    /** The Pix code the selected wallet holds now, or null when none has arrived whole. */
    public synchronized String pixCode() {
        if (selected == null || file.length == 0) {
            return null;
        }
        if (Arrays.equals(selected, pixAid)) {
            int end = file.length;
            while (end > 0 && file[end - 1] == 0x00) {
                end--;
            }
            return new String(file, 0, end, StandardCharsets.UTF_8);
        }
        try {
            Uri uri = new NdefMessage(file).getRecords()[0].toUri();
            return uri == null || !"pix".equals(uri.getScheme()) ? null : uri.getQueryParameter("qr");
        } catch (Exception notWhole) {
            return null;
        }
    }

    /**
     * This phone as Android's reader sees it: an ISO-DEP tag whose service sends each APDU here.
     *
     * @param extendedLength whether the reading phone's controller takes extended-length APDUs
     */
    public Tag asTag(boolean extendedLength) {
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(),
                new Class<?>[]{INfcTag.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "transceive":
                            return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, transceive((byte[]) args[1]));
                        case "getExtendedLengthApdusSupported":
                            return extendedLength;
                        case "isTagUpToDate":
                        // These always give true, whereas Android's NFC service checks that the
                        // handle still names the same tag and that the tag is still in the field.
                        case "isPresent":
                            return true;
                        case "getMaxTransceiveLength":
                            return extendedLength ? 65546 : 261;
                        default: // connect, reconnect, setTimeout... succeed
                            Class<?> type = method.getReturnType();
                            // connect, reconnect and the other int calls give 0, which is
                            // ErrorCodes.SUCCESS, so connecting never fails here as it can in
                            // Android when the tag has left the field.
                            return type == int.class ? 0 : type == boolean.class ? Boolean.FALSE : null;
                    }
                });
        return new Tag(new byte[]{0x08, 0x01, 0x02, 0x03}, new int[]{TagTechnology.ISO_DEP},
                new Bundle[]{new Bundle()}, 1, 0L, service);
    }
}
