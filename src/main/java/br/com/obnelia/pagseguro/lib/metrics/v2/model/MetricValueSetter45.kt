/*
 * Stores a ready-made RealmValue transport into the Metric property whose key was captured at
 * construction, with no clearing or object copying.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.model

import io.realm.kotlin.internal.RealmObjectHelper
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmValue

class MetricValueSetter45(private val obj: RealmObjectReference<Metric>, private val key: Long) : (RealmValue) -> Unit {
    override fun invoke(realmValue: RealmValue) {
        RealmObjectHelper.setValueTransportByKey(this.obj, PropertyKey(this.key), realmValue)
    }
}
