package com.pax.dal;

/**
 * Stands in for the PAX terminal SDK's device abstraction layer (not served): only the member
 * PlugPag calls.
 */
public interface IDAL {
    IPaymentDevice getPaymentDevice();
}
