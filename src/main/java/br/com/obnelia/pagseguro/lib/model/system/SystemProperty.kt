package br.com.obnelia.pagseguro.lib.model.system

/**
 * Class that contains system properties information
 */
object SystemProperty {

    /** System property for get number of cameras on POS */
    const val SYSTEM_CAMERA_PROPERTY: String = "ro.fac.cfg.CAMERA_NUMBER"

    /** System property for get the IMEI of the POS */
    const val SYSTEM_IMEI_PROPERTY: String = "ro.fac.cfg.IMEI"

    /** Const value for empty strings */
    private const val EMPTY = ""

    /**
     * This class is not public SDK API, so it is reached by reflection.
     */
    private const val SYSTEM_PROPERTIES = "android.os.SystemProperties"

    private const val SYSTEM_METHOD = "get"

    /**
     * Method that retrieve the system property of a key
     *
     * @return system property of a key
     */
    fun getSystemProperty(property: String): String = runCatching {

        // The static get is invoked with the Class as receiver, which static calls ignore. A
        // missing class, a failed call or a null result all yield an empty string.
        Class.forName(SYSTEM_PROPERTIES).let { value ->

            value.getMethod(SYSTEM_METHOD, String::class.java).invoke(value, property) as String
        }
    }.getOrDefault(EMPTY)
}
