// Stand-in for the link Android's NFC service keeps with an ISO-DEP tag in the field. Robolectric's
// own IsoDep shadow only replays answers set beforehand; this one connects through the tag's
// service (a CustomerWallet, see CustomerWallet.asTag), sends each APDU to it and returns its answer.
package stubs.wallet;

import android.nfc.ErrorCodes;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.RemoteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import java.io.IOException;

@Implements(IsoDep.class)
public class ShadowWalletIsoDep extends ShadowIsoDep {
    private Tag tag;

    @Override
    @Implementation
    protected void __constructor__(Tag tag) {
        this.tag = tag;
    }

    @Override
    @Implementation
    protected void connect() throws IOException {
        try {
            if (tag.getTagService().connect(tag.getServiceHandle(), TagTechnology.ISO_DEP) != ErrorCodes.SUCCESS) {
                throw new TagLostException();
            }
        } catch (RemoteException e) {
            throw new IOException(e);
        }
        super.connect();
    }

    @Override
    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        // Unlike Android's IsoDep, this doesn't check that connect was called first, so an APDU
        // sent before connecting reaches the wallet instead of throwing IllegalStateException.
        try {
            return tag.getTagService().transceive(tag.getServiceHandle(), data, true).getResponseOrThrow();
        } catch (RemoteException e) {
            throw new IOException(e);
        }
    }

    @Override
    @Implementation
    protected boolean isExtendedLengthApduSupported() {
        try {
            return tag.getTagService().getExtendedLengthApdusSupported();
        } catch (RemoteException e) {
            return false;
        }
    }
}
