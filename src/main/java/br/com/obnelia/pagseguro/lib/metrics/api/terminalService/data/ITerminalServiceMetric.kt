/*
 * Marker tying the beep, LED, Mifare and printer command metrics to one API type.
 */
package br.com.obnelia.pagseguro.lib.metrics.api.terminalService.data

import br.com.obnelia.pagseguro.lib.metrics.api.common.data.IMetric

interface ITerminalServiceMetric : IMetric
