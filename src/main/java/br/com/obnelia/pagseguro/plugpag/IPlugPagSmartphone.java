/*
 * PlugPag implements it: power calls use the DAL on M30 only, printing goes through BComp, and
 * lock, unlock and configure are native.
 */
package br.com.obnelia.pagseguro.plugpag;

/**
 * Calls of the smartphone flavour: PinPad power, its printer, lock and configuration.
 */
public interface IPlugPagSmartphone {
    void wakeupPinpad();

    void sleepPinpad();

    PlugPagPrinterBluetoothResult printImageBluetooth(String data);

    int lockPinpad(String token);

    int unlockPinpad();

    PlugPagInitializationResult configure(PlugPagConfigurationData data);
}
