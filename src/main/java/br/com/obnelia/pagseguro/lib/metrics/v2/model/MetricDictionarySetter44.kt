/*
 * Replaces one dictionary property of a stored Metric, chosen by obj and key, with the entries of
 * the RealmAny dictionary held in value.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.model

import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.realmAnyMapOperator
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmInterop
import io.realm.kotlin.types.BaseRealmObject
import io.realm.kotlin.types.RealmAny

class MetricDictionarySetter44(private val obj: RealmObjectReference<Metric>, private val key: Long, private val value: Any?, private val updatePolicy: UpdatePolicy, private val cache: MutableMap<BaseRealmObject, BaseRealmObject>) : (RealmAny) -> Unit {
    override fun invoke(realmValue: RealmAny) {
        val identityKey = RealmInterop.realm_set_dictionary(obj.objectPointer, PropertyKey(this.key))
        // Clearing first leaves exactly value's entries: a stored {a=1, b=2} given {b=3} becomes
        // {b=3}, not {a=1, b=3}.
        RealmInterop.realm_dictionary_clear(identityKey)
        realmAnyMapOperator(this.obj.mediator, this.obj.owner, identityKey, false, false).putAll((this.value as RealmAny).asDictionary(), this.updatePolicy, this.cache)
    }
}
