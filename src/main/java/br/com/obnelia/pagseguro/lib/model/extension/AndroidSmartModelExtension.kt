package br.com.obnelia.pagseguro.lib.model.extension

import android.content.Context
import android.net.Uri

/**
 * Method that creates a resource uri (image) inside the application
 * based in the resource name.
 *
 * @param context - current application context.
 * @param resourceName - name of resource.
 *
 * @return Uri creates for a resource.
 */
fun getSmartModelResourceUri(context: Context, resourceName: String): Uri {
    return Uri.parse("android.resource://${context.packageName}/drawable/$resourceName")
}

/**
 * Method that returns uri for onboarding introduction image resource.
 *
 * @param context - current application context.
 *
 * @return Uri creates for a resource.
 */
fun getOnboardingIntroductionImageUri(context: Context): Uri {
    // The image name comes from the current device model's assets on every call, so each model can
    // point to a different drawable.
    return getSmartModelResourceUri(
            context,
            getSmartModelAssets().onboardingIntroductionImage
    )
}

/**
 * Method that returns uri for onboarding prepare for activation resource.
 *
 * @param context - current application context.
 *
 * @return Uri creates for a resource.
 */
fun getOnboardingPrepareForActivationImageUri(context: Context): Uri {
    return getSmartModelResourceUri(
            context,
            getSmartModelAssets().onboardingPrepareForActivation
    )
}

/**
 * Method that returns uri for Success resource.
 *
 * @param context - current application context.
 *
 * @return Uri creates for a resource.
 */
fun getSuccessImageUri(context: Context): Uri {
    return getSmartModelResourceUri(
            context,
            getSmartModelAssets().successImage
    )
}

/**
 * Method that returns uri for Error image resource.
 *
 * @param context - current application context.
 *
 * @return Uri creates for a resource.
 */
fun getErrorImageUri(context: Context): Uri {
    return getSmartModelResourceUri(
            context,
            getSmartModelAssets().errorImage
    )
}

/**
 * Method that returns uri for Info sis activation code image resource.
 *
 * @param context - current application context.
 *
 * @return Uri creates for a resource.
 */
fun getInfoSisActivationCodeImageUri(context: Context): Uri {
    return getSmartModelResourceUri(
            context,
            getSmartModelAssets().infoSisActivationCodeImage
    )
}

/**
 * Method that returns uri for Pix NFC Gif resource.
 *
 * @param context - current application context.
 *
 * @return Uri creates for a resource.
 */
fun getPixNFCDrawable(context: Context): Uri {
    // The result is a Uri, not a Drawable; the caller decides how to load the GIF it names.
    return getSmartModelResourceUri(
        context,
        getSmartModelAssets().pixNFCGif
    )
}
