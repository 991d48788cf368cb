/*
 * Holds optional Int? values for each named style slot and converts them to the commonui model
 * PlugPagStyleData that shares its name. Every field is private and read back through a matching
 * getter, and a null field means that slot was left unset. The class implements Serializable, so
 * an instance can be stored or passed as a whole.
 */
package br.com.obnelia.pagseguro.plugpag

import java.io.Serializable

/**
 * Every parameter defaults to null, so callers can set any subset by name and leave the rest
 * unset.
 */
data class PlugPagStyleData(
    private val mHeadTextColor: Int? = null,
    private val mHeadBackgroundColor: Int? = null,
    private val mContentTextColor: Int? = null,
    private val mContentTextValue1Color: Int? = null,
    private val mContentTextValue2Color: Int? = null,
    private val mPositiveButtonTextColor: Int? = null,
    private val mPositiveButtonBackground: Int? = null,
    private val mNegativeButtonTextColor: Int? = null,
    private val mNegativeButtonBackground: Int? = null,
    private val mGenericButtonBackground: Int? = null,
    private val mGenericButtonTextColor: Int? = null,
    private val mGenericSmsEditTextBackground: Int? = null,
    private val mGenericSmsEditTextTextColor: Int? = null,
    private val mLineColor: Int? = null
) : Serializable {

    fun getHeadTextColor(): Int? = mHeadTextColor

    fun getHeadBackgroundColor(): Int? = mHeadBackgroundColor

    fun getContentTextColor(): Int? = mContentTextColor

    fun getContentTextValue1Color(): Int? = mContentTextValue1Color

    fun getContentTextValue2Color(): Int? = mContentTextValue2Color

    fun getPositiveButtonTextColor(): Int? = mPositiveButtonTextColor

    fun getPositiveButtonBackground(): Int? = mPositiveButtonBackground

    fun getNegativeButtonTextColor(): Int? = mNegativeButtonTextColor

    fun getNegativeButtonBackground(): Int? = mNegativeButtonBackground

    fun getGenericButtonBackground(): Int? = mGenericButtonBackground

    fun getGenericButtonTextColor(): Int? = mGenericButtonTextColor

    fun getGenericSmsEditTextBackground(): Int? = mGenericSmsEditTextBackground

    fun getGenericSmsEditTextTextColor(): Int? = mGenericSmsEditTextTextColor

    fun getLineColor(): Int? = mLineColor

    /**
     * Arguments are passed by position in declaration order. Because all fourteen are Int?,
     * reordering either constructor swaps values without a compile error. Null values are passed
     * through unchanged.
     */
    fun toCommonUIPlugPagStyleData(): br.com.obnelia.pagseguro.lib.commonui.common.model.PlugPagStyleData =
        br.com.obnelia.pagseguro.lib.commonui.common.model.PlugPagStyleData(
            mHeadTextColor,
            mHeadBackgroundColor,
            mContentTextColor,
            mContentTextValue1Color,
            mContentTextValue2Color,
            mPositiveButtonTextColor,
            mPositiveButtonBackground,
            mNegativeButtonTextColor,
            mNegativeButtonBackground,
            mGenericButtonBackground,
            mGenericButtonTextColor,
            mGenericSmsEditTextBackground,
            mGenericSmsEditTextTextColor,
            mLineColor
        )

    /**
     * A fixed serialVersionUID pins the stream version instead of letting the JVM compute one from
     * the class shape. Kotlin emits a private const in a companion as a static field on the outer
     * class, where Java serialization looks for it.
     */
    private companion object {
        private const val serialVersionUID: Long = 1
    }

}  //end plugpagStyle entity
