package br.com.obnelia.pagseguro.plugpag.exception.permission

import br.com.obnelia.pagseguro.plugpag.error.PlugPagErrorConstants
import br.com.obnelia.pagseguro.plugpag.extension.toPlugPagError

/**
 * [PlugPagException] used when permissions needed by the SDK are missing.
 */
class PlugPagMissingPermissionsException internal constructor(missingPermissions: Iterable<String>? = null) : PlugPagPermissionException(
    PlugPagErrorConstants.MISSING_PERMISSIONS.toPlugPagError(),
    missingPermissions?.let { "Permissões não concedidas: ${missingPermissions.joinToString()}" }
)
