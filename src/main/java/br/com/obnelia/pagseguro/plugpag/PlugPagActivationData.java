package br.com.obnelia.pagseguro.plugpag;

import android.os.Bundle;

public class PlugPagActivationData {

    private String mActivationCode;
    /**
     * Stays null unless the deprecated two-argument constructor is used.
     */
    private String mSerialNumber = null;

    /**
     * Constructor da classe.
     *
     * @param activationCode código de ativação
     */
    public PlugPagActivationData(String activationCode){
        this.mActivationCode = activationCode;
    }

    /**
     * @deprecated
     * @param activationCode código de ativação.
     * @param serialNumber número de série do dispositivo
     */
    @Deprecated
    public PlugPagActivationData(String activationCode, String serialNumber){
        this.mActivationCode = activationCode;
        this.mSerialNumber = serialNumber;
    }

    public Bundle toBundle()
    {
        Bundle params = new Bundle();
        params.putString("PP_ACTIVATION_CODE", mActivationCode);
        // May put a null value under this key when no serial number was given.
        params.putString("PP_SERIAL_NUMBER", mSerialNumber);
        return params;
    }

    public String getActivationCode() {
        return mActivationCode;
    }
}
