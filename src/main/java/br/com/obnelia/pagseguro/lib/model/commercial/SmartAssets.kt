package br.com.obnelia.pagseguro.lib.model.commercial

/** Names of a model's drawables (res/drawable/<name>). */
class SmartAssets(
    val onboardingIntroductionImage: String = "smart_onboarding_introduction",
    val onboardingPrepareForActivation: String = "smart_onboarding_prepare_for_activation",
    val successImage: String = "smart_success",
    val errorImage: String = "smart_error",
    val infoSisActivationCodeImage: String = "smart_info_activation_code",
    val pixNFCGif: String = "smart_pix_nfc"
)
