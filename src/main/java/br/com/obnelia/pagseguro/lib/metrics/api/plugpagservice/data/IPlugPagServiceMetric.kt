/*
 * Marker tying the payment metric classes to one metric API type.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.plugpagservice.data

import br.com.obnelia.pagseguro.lib.metrics.api.common.data.IMetric

interface IPlugPagServiceMetric : IMetric
