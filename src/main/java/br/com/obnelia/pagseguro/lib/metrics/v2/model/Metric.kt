/*
 * Stores a v2 metric as a Realm object whose persistence members are written by hand, and turns it
 * into the event the tools receive. Each persisted property needs three matching parts: its
 * accessor pair, an entry in the companion's properties list, and a KClass the schema's when can
 * map. The field map, the column count and the schema are all derived from that list.
 * generateMetricEvent sends the decoded attributes plus the fixed columns, but it leaves out the
 * stored connectionType and sendToNewRelic.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.model

import br.com.obnelia.pagseguro.lib.metrics.v2.extension.toHashMap
import io.realm.kotlin.internal.RealmObjectCompanion
import io.realm.kotlin.internal.RealmObjectHelper
import io.realm.kotlin.internal.RealmObjectInternal
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.interop.ClassInfo
import io.realm.kotlin.internal.interop.CollectionType
import io.realm.kotlin.internal.interop.PropertyInfo
import io.realm.kotlin.internal.interop.PropertyType
import io.realm.kotlin.internal.schema.RealmClassImpl
import io.realm.kotlin.schema.RealmClassKind
import io.realm.kotlin.types.BaseRealmObject
import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.PrimaryKey
import java.util.UUID
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty1

/**
 * Realm model of a stored metric. The Realm compiler plugin doesn't run in this build, so the
 * members it would generate are written here: each accessor reads the field while the object is
 * unmanaged and goes through the realm once it is managed, and the companion gives the schema.
 */
class Metric : RealmObject, RealmObjectInternal {
    /**
     * Primary key. Each new instance draws a random UUID into its backing field, which is read
     * only while the object is unmanaged. The string passed to RealmObjectHelper must equal the
     * Kotlin property name, because the schema and the field map take their names from
     * Metric::id.name; the same rule holds for every accessor below. A managed read asserts
     * non-null with !!, which matches isNullable = false in the schema.
     */
    @PrimaryKey
    var id: String = UUID.randomUUID().toString()
        get() = io_realm_kotlin_objectReference?.let { RealmObjectHelper.getString(it, "id")!! } ?: field
        set(value) = io_realm_kotlin_objectReference?.let { RealmObjectHelper.setValue(it, "id", value) } ?: run { field = value }
    /**
     * Becomes the eventName of the generated event.
     */
    var name: String = ""
        get() = io_realm_kotlin_objectReference?.let { RealmObjectHelper.getString(it, "name")!! } ?: field
        set(value) = io_realm_kotlin_objectReference?.let { RealmObjectHelper.setValue(it, "name", value) } ?: run { field = value }
    /**
     * Stored as Realm's INT type, which is what the schema maps Long to; getLong's result is
     * asserted non-null the same way.
     */
    var timeStamp: Long = 0
        get() = io_realm_kotlin_objectReference?.let { RealmObjectHelper.getLong(it, "timeStamp")!! } ?: field
        set(value) = io_realm_kotlin_objectReference?.let { RealmObjectHelper.setValue(it, "timeStamp", value) } ?: run { field = value }
    var timeStampFormat: String = ""
        get() = io_realm_kotlin_objectReference?.let { RealmObjectHelper.getString(it, "timeStampFormat")!! } ?: field
        set(value) = io_realm_kotlin_objectReference?.let { RealmObjectHelper.setValue(it, "timeStampFormat", value) } ?: run { field = value }
    var appName: String = ""
        get() = io_realm_kotlin_objectReference?.let { RealmObjectHelper.getString(it, "appName")!! } ?: field
        set(value) = io_realm_kotlin_objectReference?.let { RealmObjectHelper.setValue(it, "appName", value) } ?: run { field = value }
    var appVersion: String = ""
        get() = io_realm_kotlin_objectReference?.let { RealmObjectHelper.getString(it, "appVersion")!! } ?: field
        set(value) = io_realm_kotlin_objectReference?.let { RealmObjectHelper.setValue(it, "appVersion", value) } ?: run { field = value }
    var serialUUID: String = ""
        get() = io_realm_kotlin_objectReference?.let { RealmObjectHelper.getString(it, "serialUUID")!! } ?: field
        set(value) = io_realm_kotlin_objectReference?.let { RealmObjectHelper.setValue(it, "serialUUID", value) } ?: run { field = value }
    var model: String = ""
        get() = io_realm_kotlin_objectReference?.let { RealmObjectHelper.getString(it, "model")!! } ?: field
        set(value) = io_realm_kotlin_objectReference?.let { RealmObjectHelper.setValue(it, "model", value) } ?: run { field = value }
    var sessionId: String = ""
        get() = io_realm_kotlin_objectReference?.let { RealmObjectHelper.getString(it, "sessionId")!! } ?: field
        set(value) = io_realm_kotlin_objectReference?.let { RealmObjectHelper.setValue(it, "sessionId", value) } ?: run { field = value }
    /**
     * Kept in storage, but generateMetricEvent sends the connection type passed in at sending
     * time, not this column.
     */
    var connectionType: String = ""
        get() = io_realm_kotlin_objectReference?.let { RealmObjectHelper.getString(it, "connectionType")!! } ?: field
        set(value) = io_realm_kotlin_objectReference?.let { RealmObjectHelper.setValue(it, "connectionType", value) } ?: run { field = value }
    /**
     * Holds the event's extra attributes as one string that toHashMap decodes when the event is
     * built. Map plus pairs lets the later pairs win, so a stored key such as METRIC_ID is
     * replaced by the column's value.
     */
    var attributes: String = ""
        get() = io_realm_kotlin_objectReference?.let { RealmObjectHelper.getString(it, "attributes")!! } ?: field
        set(value) = io_realm_kotlin_objectReference?.let { RealmObjectHelper.setValue(it, "attributes", value) } ?: run { field = value }
    /**
     * Starts as true on a newly built metric and is not part of the generated event.
     */
    var sendToNewRelic: Boolean = true
        get() = io_realm_kotlin_objectReference?.let { RealmObjectHelper.getBoolean(it, "sendToNewRelic")!! } ?: field
        set(value) = io_realm_kotlin_objectReference?.let { RealmObjectHelper.setValue(it, "sendToNewRelic", value) } ?: run { field = value }

    /**
     * Null until Realm attaches this object to a realm; every accessor above tests it to choose
     * between the backing field and the stored value.
     */
    override var io_realm_kotlin_objectReference: RealmObjectReference<out BaseRealmObject>? = null

    /**
     * The event sent to the tools: the stored attributes plus the metric's own columns, with the
     * connection of the moment of sending. The network type is left out when it is null.
     */
    internal fun generateMetricEvent(connectionType: String, networkType: String?): MetricEvent =
        MetricEvent(
            eventName = name,
            attributes = attributes.toHashMap() + listOfNotNull(
                "METRIC_ID" to id,
                "TIMESTAMP" to timeStamp,
                "TIMESTAMP_FORMAT" to timeStampFormat,
                "APP_NAME" to appName,
                "APP_VERSION" to appVersion,
                "SERIAL_UUID" to serialUUID,
                "MODEL" to model,
                "SESSION_ID" to sessionId,
                "CONNECTION_TYPE" to connectionType,
                networkType?.let { "NETWORK_TYPE" to it }
            )
        )

    /**
     * The suppression covers the unchecked cast in io_realm_kotlin_fields; this companion is the
     * RealmObjectCompanion that describes the class for Realm.
     */
    @Suppress("UNCHECKED_CAST")
    companion object : RealmObjectCompanion {
        // The single list of persisted columns, each pairing a property with the KClass that
        // decides its Realm type. It holds 12 entries today, and that size is also the property
        // count passed to ClassInfo.create.
        private val properties: List<Pair<KMutableProperty1<Metric, *>, KClass<*>>> = listOf(
            Metric::id to String::class, Metric::name to String::class, Metric::timeStamp to Long::class,
            Metric::timeStampFormat to String::class, Metric::appName to String::class,
            Metric::appVersion to String::class, Metric::serialUUID to String::class,
            Metric::model to String::class, Metric::sessionId to String::class,
            Metric::connectionType to String::class, Metric::attributes to String::class,
            Metric::sendToNewRelic to Boolean::class
        )
        override val io_realm_kotlin_class: KClass<Metric> = Metric::class
        // The name the schema registers this class under.
        override val io_realm_kotlin_className: String = "Metric"
        // Maps each property name, such as timeStamp, to its KClass and to the property cast to a
        // reader over BaseRealmObject, so a value can be read through the base type.
        override val io_realm_kotlin_fields: Map<String, Pair<KClass<*>, KProperty1<BaseRealmObject, Any?>>> =
            properties.associate { (property, type) ->
                property.name to (type to property as KProperty1<BaseRealmObject, Any?>)
            }
        // Must be the same property as the "id" given to ClassInfo.create and the one flagged
        // isPrimaryKey below.
        override val io_realm_kotlin_primaryKey: KMutableProperty1<*, *> = Metric::id
        override val io_realm_kotlin_classKind: RealmClassKind = RealmClassKind.STANDARD

        // Builds the class info with "id" as the primary key and 12 as the property count, then
        // one non-nullable, non-indexed, non-collection PropertyInfo for each list entry, in list
        // order.
        override fun io_realm_kotlin_schema(): RealmClassImpl = RealmClassImpl(
            ClassInfo.create(io_realm_kotlin_className, "id", properties.size.toLong()),
            properties.map { (property, type) ->
                PropertyInfo.create(
                    property.name, null,
                    when (type) {
                        // Long maps to INT and Boolean to BOOL; every other KClass falls through
                        // to STRING, so a column of any other type needs its own branch here.
                        Long::class -> PropertyType.RLM_PROPERTY_TYPE_INT
                        Boolean::class -> PropertyType.RLM_PROPERTY_TYPE_BOOL
                        else -> PropertyType.RLM_PROPERTY_TYPE_STRING
                    },
                    CollectionType.RLM_COLLECTION_TYPE_NONE, null, null,
                    isNullable = false, isPrimaryKey = property == Metric::id, isIndexed = false,
                    isFullTextIndexed = false
                )
            }
        )

        // The instance created here gets a fresh random id in its field; that field is ignored
        // once Realm manages the object.
        override fun io_realm_kotlin_newInstance(): Any = Metric()
    }
}
