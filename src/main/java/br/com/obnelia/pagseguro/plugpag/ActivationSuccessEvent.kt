package br.com.obnelia.pagseguro.plugpag

/**
 * Evento informando que o progresso da ativação terminou.
 */
public class ActivationSuccessEvent(
    customMessage: String = "ATIVACÃO FINALIZADA",
    foreignMessage: String = "ACTIVATION FINISHED"
) : PlugPagEventData(15, customMessage, foreignMessage)
