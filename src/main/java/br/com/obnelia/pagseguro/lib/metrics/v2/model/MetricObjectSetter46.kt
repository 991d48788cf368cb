/*
 * Points one object-link property of a stored Metric, chosen by obj and key, at the object carried
 * in a RealmAny. It checks that obj is valid, makes the target managed in obj's realm, then writes
 * its reference through a temporary transport allocator.
 */
package br.com.obnelia.pagseguro.lib.metrics.v2.model

import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.internal.Mediator
import io.realm.kotlin.internal.RealmObjectHelper
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.RealmReference
import io.realm.kotlin.internal.copyToRealm
import io.realm.kotlin.internal.realmObjectReference
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.JvmMemTrackingAllocator
import io.realm.kotlin.internal.interop.MemTrackingAllocator
import io.realm.kotlin.internal.interop.RealmObjectInterop
import io.realm.kotlin.types.BaseRealmObject
import io.realm.kotlin.types.RealmAny

class MetricObjectSetter46(private val obj: RealmObjectReference<Metric>, private val key: Long, private val updatePolicy: UpdatePolicy, private val cache: MutableMap<BaseRealmObject, BaseRealmObject>) : (RealmAny) -> Unit {
    override fun invoke(realmValue: RealmAny) {
        val realmObjectHelper = RealmObjectHelper
        val identityObj = this.obj
        val identityKey = this.key
        // A null here leaves managedValue null, so a null object transport is written for the
        // property.
        val identityValue: BaseRealmObject? = realmValue.asRealmObject(BaseRealmObject::class)
        val identityUpdatePolicy = updatePolicy
        val identityCache = this.cache
        identityObj.checkValid()
        val mediator: Mediator = identityObj.mediator
        val owner: RealmReference = identityObj.owner
        // Managed objects must belong to the same realm version; unmanaged ones are copied in first
        val managedValue = identityValue?.let {
            val existingReference = it.realmObjectReference
            if (existingReference != null) {
                // A managed object from another realm reference fails here with
                // IllegalArgumentException, before anything is written.
                require(existingReference.owner == owner) { "Cannot import an outdated object. Use findLatest(object) to find an\nup-to-date version of the object in the given context before importing\nit." }
                it
            } else {
                // An unmanaged object is inserted first with updatePolicy and cache, so the link
                // written below points at the new managed copy.
                copyToRealm(mediator, owner.asValidLiveRealmReference(), it, identityUpdatePolicy, identityCache)
            }
        }
        val allocator: MemTrackingAllocator = JvmMemTrackingAllocator()
        RealmObjectHelper.setValueTransportByKey(identityObj, PropertyKey(identityKey), allocator.realmObjectTransport(managedValue?.realmObjectReference as RealmObjectInterop?))
        // The transport lives in the allocator's memory, so it is freed only after
        // setValueTransportByKey has used it.
        allocator.free()
    }
}
