package com.pax.dal;

/**
 * Stands in for the PAX terminal's payment module power control (not served). Status: 1 no
 * power, 2 powering up (not ready), 3 ready, 4 dormant.
 */
public interface IPaymentDevice {
    int getStatus();

    void wakeup();

    void controlPower(boolean on);
}
