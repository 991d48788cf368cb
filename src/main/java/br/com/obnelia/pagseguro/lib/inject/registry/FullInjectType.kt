package br.com.obnelia.pagseguro.lib.inject.registry

import kotlin.reflect.KType

/** Key of an instance of [T], built with `typeOf<T>()`. */
abstract class FullInjectType<T>(override val type: KType) : InjectType
