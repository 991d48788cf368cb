package br.com.obnelia.pagseguro.plugpag.capabilities;

import android.annotation.SuppressLint;

import java.lang.reflect.Method;

import br.com.obnelia.pagseguro.lib.model.extension.SmartModelExtensionKt;

/**
 * Auxiliary class to access device properties.
 */
public class SmartProperties {

    /**
     * Compared with equals, so only the exact text "02" counts as two cameras; "2" or "02 " does
     * not match.
     */
    private static String CAMERAS_QUANTITY = "02";
    private static String SYSTEM_PROPERTIE = "android.os.SystemProperties";
    private static String SYSTEM_CAMERA_PROPERTIER = "ro.fac.cfg.CAMERA_NUMBER";
    private static String SYSTEM_METHOD = "get";

    /**
     * Returns true if the device has a camera.
     *
     * @return Boolean
     */
    public static boolean hasCamera() {
        // isSK800() is checked first and short-circuits, so on that model the property is never
        // read. A failed read returns "", which never equals "02", so the device is reported as
        // having no camera.
        return SmartModelExtensionKt.isSK800() || CAMERAS_QUANTITY.equals(getSystemProperty(SYSTEM_CAMERA_PROPERTIER));
    }

    /**
     * Reads a system property through reflection on android.os.SystemProperties.
     * Returns an empty string if the lookup fails.
     */
    @SuppressLint("PrivateApi")
    private static String getSystemProperty(String property) {
        try {
            Class<?> c = Class.forName(SYSTEM_PROPERTIE);
            Class<?>[] param = new Class<?>[1];
            param[0] = String.class;
            Method method = c.getMethod(SYSTEM_METHOD, param);
            // get is static, so the receiver passed to invoke is ignored.
            return (String) method.invoke(c, property);
        } catch (Exception e) {
            return "";
        }
    }
}
