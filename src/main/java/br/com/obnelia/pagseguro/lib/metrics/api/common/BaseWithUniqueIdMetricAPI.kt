package br.com.obnelia.pagseguro.lib.metrics.api.common

import br.com.obnelia.pagseguro.lib.metrics.api.common.data.IMetric
import br.com.obnelia.pagseguro.lib.metrics.log.Logger
import br.com.obnelia.pagseguro.lib.metrics.uuid.RandomUUID
import br.com.obnelia.pagseguro.lib.model.DeviceInformation
import br.com.obnelia.pagseguro.lib.model.extension.isSmartpos

import kotlin.reflect.KClass

import kotlinx.coroutines.CoroutineScope

/**
 * Keeps one id per metric class and reuses it for every metric of that class until it is cleared.
 */
abstract class BaseWithUniqueIdMetricAPI<T> : BaseMetricAPI<T> where T : IMetric {

    /**
     * Map to holds the key of the metric and the value of the identificator;
     */
    private var uniqueIdMap = mutableMapOf<KClass<*>, String>()

    private val deviceIdentifierPrefix: String by lazy {
        if (isSmartpos())
            DeviceInformation.serialNumber
        else
            DeviceInformation.id
    }

    /**
     * Default constructor for the API
     */
    constructor() : super()

    /**
     * Secondary constructor to inject a specific scope
     */
    constructor(scope: CoroutineScope) : super(scope)

    /**
     * Clears the unique id stored for [clazz] in [uniqueIdMap]
     */
    internal fun clearUniqueID(clazz: KClass<*>) {
        Logger.log("Clearing unique id for key -> ${clazz.simpleName}")
        // Stores an empty value instead of removing the key. A blank entry counts as absent, so
        // the next call generates a new id.
        uniqueIdMap[clazz] = ""
    }

    /**
     * Check or generate a new UUID id in the [uniqueIdMap].
     *
     * If the UUID is generated, the [uniqueIdCreated] callback is executed.
     */
    internal fun createOrGetUniqueID(
        clazz: KClass<*>,
        uniqueIdCreated: ((String) -> Unit)? = null
    ): String {
        uniqueIdMap[clazz]?.takeIf { it.isNotBlank() }?.let {
            Logger.log("Unique id exists for key -> ${clazz.simpleName}")
            return it
        }

        Logger.log("Generating a new unique id for key -> ${clazz.simpleName}")

        // The callback runs only when a new id is generated, and only after the id is stored in
        // the map.
        return generateUniqueId().also {
            uniqueIdMap[clazz] = it
            uniqueIdCreated?.invoke(it)
        }
    }

    /**
     * Method that generate a new UUID
     */
    private fun generateUniqueId(): String {
        // Produces "<serial number or device id>_<random uuid>".
        return "${deviceIdentifierPrefix}_${RandomUUID.generate()}"
    }
}
