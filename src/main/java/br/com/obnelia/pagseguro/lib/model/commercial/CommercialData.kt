package br.com.obnelia.pagseguro.lib.model.commercial

/** What a model shows to the customer. */
class CommercialData(val assets: SmartAssets = SmartAssets())
