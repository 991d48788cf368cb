/*
 * Marker tying the PlugPag activation metric classes to one metric API type.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpag.data

import br.com.obnelia.pagseguro.lib.metrics.api.common.data.IMetric

interface IPlugPagMetric : IMetric
