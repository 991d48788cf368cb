// Stand-in for the Smart POS terminal's NFC library (a device library that can't be had here).
// The RF field is simulated: a card (e.g. the customer's phone wallet stand-in) is brought into it
// with putCardInField, and the reader talks to it only while the field is on.
package br.com.obnelia.pagseguro.plugpag.libterminal.nfc;

import android.content.Context;

import br.com.obnelia.pagseguro.plugpag.libterminal.nfc.results.CardInfoResult;

public final class NFCManager implements INFCManager {

    /** A contactless card (ISO 14443-4): answers each command APDU with a response APDU. */
    public interface Card {
        byte[] transceive(byte[] command);
    }

    private static NFCManager instance;

    private boolean fieldOn;
    private Card cardInField;
    private Card activeCard;
    private byte activeCid;
    private byte nextCid;
    private int fieldSession;

    private NFCManager() {
    }

    public static synchronized INFCManager getInstance(Context context) {
        if (instance == null) {
            instance = new NFCManager();
        }
        return instance;
    }

    /** Brings a card into the reader's field (null takes it away). */
    public static void putCardInField(Card card) {
        NFCManager reader = (NFCManager) getInstance(null);
        synchronized (reader) {
            reader.cardInField = card;
            if (card == null) {
                reader.activeCard = null;
            }
            reader.notifyAll();
        }
    }

    @Override
    public synchronized void start() {
        fieldOn = true;
        notifyAll();
    }

    @Override
    public synchronized void close() {
        fieldOn = false;
        fieldSession++;
        activeCard = null;
        notifyAll();
    }

    @Override
    public synchronized CardInfoResult detectCardDirectly(NFCCardType type, int timeout) {
        long end = System.currentTimeMillis() + timeout;
        int session = fieldSession;
        try {
            while (!fieldOn || cardInField == null) {
                long left = end - System.currentTimeMillis();
                if (left <= 0 || session != fieldSession) {
                    // timed out, or the field was turned off while waiting
                    throw new IllegalStateException("No card detected");
                }
                wait(left);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Card detection interrupted", e);
        }
        // ISO 14443-4 gives each activated card a CID from 0 to 14
        activeCid = nextCid;
        nextCid = (byte) ((nextCid + 1) % 15);
        activeCard = cardInField;
        return new CardInfoResult(activeCid);
    }

    @Override
    public byte[] sendAPDUCommand(byte cid, byte[] command) {
        Card card;
        synchronized (this) {
            if (!fieldOn || activeCard == null || cid != activeCid) {
                throw new IllegalStateException("No active card with cid " + cid);
            }
            card = activeCard;
        }
        return card.transceive(command);
    }
}
