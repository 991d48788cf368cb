/*
 * Writes a string map as text wrapped in "1{" and "}", with pairs joined by ";-;" and each key
 * separated from its value by "=:=", and parses that text back.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.extension

const val HASH_MAP_PREFIX_V1 = "1{"
const val HASH_MAP_SUFFIX_V1 = "}"
const val PAIR_DELIMITER = ";-;"
const val KEY_VALUE_DELIMITER = "=:="

fun String.toHashMap(): HashMap<String, String> {
    if (startsWith(HASH_MAP_PREFIX_V1) && endsWith(HASH_MAP_SUFFIX_V1)) {
        val hashMap: HashMap<String, String> = hashMapOf()
        // Cuts off the two-character prefix and the one-character suffix, so "1{a=:=b}" leaves
        // "a=:=b".
        this.substring(2, length - 1).let { stringValue ->
            if (stringValue.isEmpty()) return hashMap
            stringValue.split(PAIR_DELIMITER).forEach {
                val keyValue = it.split(KEY_VALUE_DELIMITER)
                // Keys and values are trimmed, and a repeated key keeps the last value.
                hashMap[keyValue[0].trim()] = keyValue[1].trim()
            }
        }
        return hashMap
    }
    // Text without the prefix and suffix gives an empty map.
    return hashMapOf()
}

fun HashMap<String, String>.toStringFormatted(): String {
    val pairList = this.map { "${it.key}$KEY_VALUE_DELIMITER${it.value}" }
    return "$HASH_MAP_PREFIX_V1${pairList.joinToString(PAIR_DELIMITER)}$HASH_MAP_SUFFIX_V1"
}
