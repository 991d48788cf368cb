/*
 * Checks GlobalScope, the injection container. Starting androidx.startup's provider registers the
 * application Context. Singleton factories run lazily and only once, keyed by their full generic
 * type. Looking up a type nobody registered throws.
 */
package br.com.obnelia.pagseguro.lib.inject.global

import android.content.Context
import org.robolectric.RuntimeEnvironment
import androidx.startup.InitializationProvider
import br.com.obnelia.pagseguro.lib.inject.factory.InjectFactory
import br.com.obnelia.pagseguro.lib.inject.registry.FullInjectType
import br.com.obnelia.pagseguro.lib.inject.scope.import
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import kotlin.reflect.typeOf

// androidx.startup runs the provider's initializers once per class loader: a sandbox of its own keeps
// this test apart from any other test that started the provider first
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["androidx.startup"])
class GlobalScopeTest {

    @Test
    fun startRegistersTheApplicationContext() {
        // Android installs the manifest's providers at start; Robolectric leaves that to the test
        Robolectric.setupContentProvider(InitializationProvider::class.java, "br.com.valratix.pos.androidx-startup")
        // The cast gives access to getInstance, which takes a KType; the anonymous FullInjectType
        // subclass is there only to carry the full Context type.
        val context: Context = (GlobalScope as InjectFactory).getInstance(
            object : FullInjectType<Context>(typeOf<Context>()) {}.type
        )
        assertSame(RuntimeEnvironment.getApplication(), context)
    }

    @Test
    fun singletonsAreMadeOnceOnFirstLookupByFullType() {
        var made = 0
        // import only registers the factories, which is why made is still 0 right after it.
        GlobalScope.import {
            singleton<List<String>> { made++; listOf("a") }
            singleton(object : FullInjectType<List<Int>>(typeOf<List<Int>>()) {}) { listOf(get<List<String>>().size) }
        }
        assertEquals(0, made)
        // The List<Int> factory looks up List<String> inside it, so this one call builds both: the
        // size 1 gives listOf(1), and made becomes 1.
        val ints: List<Int> = GlobalScope.getInstance(typeOf<List<Int>>())
        assertEquals(listOf(1), ints)
        // Two more lookups return the same list and leave made at 1, so the first build is kept
        // and handed out again.
        assertSame(GlobalScope.get<List<String>>(), GlobalScope.get<List<String>>())
        assertEquals(1, made)
    }

    @Test(expected = IllegalStateException::class)
    fun anUnregisteredTypeFails() {
        GlobalScope.get<Map<String, Long>>()
    }
}
