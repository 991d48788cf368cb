package com.pax.neptunelite.api;

import android.content.Context;

import com.pax.dal.IDAL;
import com.pax.dal.IPaymentDevice;

/**
 * Stands in for the PAX NeptuneLite service entry (not served): hands out the terminal's DAL,
 * whose payment module keeps its power state. Powered on, it is ready after a short start-up;
 * woken from dormancy, at once.
 */
public class NeptuneLiteUser {

    private static final NeptuneLiteUser INSTANCE = new NeptuneLiteUser();
    private static final long START_UP_MS = 300;

    private final PaymentModule module = new PaymentModule();

    public static NeptuneLiteUser getInstance() {
        return INSTANCE;
    }

    public IDAL getDalWithProcessSafe(Context context) {
        return () -> module;
    }

    private static final class PaymentModule implements IPaymentDevice {
        private int status = 4;
        private long poweredAt;

        @Override
        public synchronized int getStatus() {
            if (status == 2 && System.currentTimeMillis() - poweredAt >= START_UP_MS) status = 3;
            return status;
        }

        @Override
        public synchronized void wakeup() {
            if (status == 4) status = 3;
        }

        @Override
        public synchronized void controlPower(boolean on) {
            if (on && status == 1) {
                status = 2;
                poweredAt = System.currentTimeMillis();
            } else if (!on) {
                status = 1;
            }
        }
    }
}
