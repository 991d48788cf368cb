/*
 * Overwrites the list property of a stored Metric picked by obj and key with the elements of the
 * RealmAny list in value, keeping their order.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.model

import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.realmAnyListOperator
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmInterop
import io.realm.kotlin.types.BaseRealmObject
import io.realm.kotlin.types.RealmAny

class MetricListSetter7(private val obj: RealmObjectReference<Metric>, private val key: Long, private val value: Any?, private val updatePolicy: UpdatePolicy, private val cache: MutableMap<BaseRealmObject, BaseRealmObject>) : (RealmAny) -> Any {
    override fun invoke(realmValue: RealmAny): Any {
        val identityKey = RealmInterop.realm_set_list(obj.objectPointer, PropertyKey(this.key))
        // Clearing first stops old elements from surviving after the inserted ones: a stored [x,
        // y] given [z] ends as [z].
        RealmInterop.realm_list_clear(identityKey)
        return realmAnyListOperator(this.obj.mediator, this.obj.owner, identityKey, false, false).insertAll(0, (this.value as RealmAny).asList(), this.updatePolicy, this.cache)
    }
}
